package GardaDex;

import java.util.Hashtable;
import java.util.Properties;

/** What a batch reader works with, taken from the shared ProcessContext. */
public abstract class BaseProcessor {
    protected Endpoint endpoint;
    protected Properties properties;
    protected Hashtable<String, String> sessionStore;
    protected String baseUrl;
    protected Connector connector;
    /** Rows a batch reads at most: the Pagesize setting, 100 when unset. */
    protected Integer batchSize;
    /** Column name to the value the WHERE clause pins for it. */
    protected Hashtable outputFields;
    protected OutputSettings outputSettings;
    protected OutputSettings columnSource;

    @SuppressWarnings("unchecked")
    protected void initialize(ProcessContext context) {
        endpoint = (Endpoint) context.getObject("endpoint");
        properties = (Properties) context.getObject("properties");
        sessionStore = (Hashtable<String, String>) context.getObject("sessionstore");
        connector = (Connector) context.getObject("connector");
        outputFields = (Hashtable) context.getObject("outputfields");
        outputSettings = (OutputSettings) context.getObject("outputsettings");
        columnSource = outputSettings;
        baseUrl = properties.getProperty("URL");
        batchSize = MessageFormatter.toInt(properties.getProperty("Pagesize"), 100);
    }
}
