package GardaDex;

import java.util.Properties;

/** The connection properties, and whether names are shown localized. */
class ConnectionSettings
{
    public final Properties properties;
    public boolean localized;

    ConnectionSettings()
    {
        this(new Properties());
    }

    ConnectionSettings(Properties properties)
    {
        this.properties = properties;
    }

    public String get(String name)
    {
        return properties.getProperty(name);
    }
}
