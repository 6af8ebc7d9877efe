/*
 * Registers itself with DriverManager when the class loads, and opens connections for URLs
 * starting with jdbc:actcrm:. Name=Value pairs after the prefix, separated by semicolons, are laid
 * over the properties the caller passes. connect returns a pfc connection only when the merged URL
 * property is non-blank.
 */
package cdata.jdbc.actcrm;

import GardaDex.pfc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver's start: takes "jdbc:actcrm:Name=Value;..." URLs and opens a connection.
 */
public class ActCRMDriver implements Driver {
    private static final String PREFIX = "jdbc:actcrm:";

    static {
        try {
            // Runs once at class load; a registration failure becomes ExceptionInInitializerError,
            // so the class cannot be used.
            DriverManager.registerDriver(new ActCRMDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a foreign URL follows the Driver contract and lets DriverManager try
        // other drivers.
        if (!acceptsURL(url))
            return null;
        Properties properties = parse(url, info);
        if (properties.getProperty("URL", "").trim().isEmpty())
            throw new SQLException("The URL connection property, the service's base URL, is required.");
        return new pfc(properties);
    }

    /** The URL's Name=Value pairs over the properties handed in. */
    private static Properties parse(String url, Properties info) {
        Properties properties = new Properties();
        if (info != null)
            properties.putAll(info);
        for (String pair : url.substring(PREFIX.length()).split(";")) {
            int pos = pair.indexOf('=');
            if (pos > 0)
                properties.setProperty(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
        }
        return properties;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        Properties properties = acceptsURL(url) ? parse(url, info) : new Properties();
        // Only the URL property is described, filled from the URL when the prefix matches.
        DriverPropertyInfo required = new DriverPropertyInfo("URL", properties.getProperty("URL"));
        required.required = true;
        required.description = "The service's base URL.";
        return new DriverPropertyInfo[]{ required };
    }

    public int getMajorVersion() { return 1; }

    public int getMinorVersion() { return 0; }

    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver does not use java.util.logging.");
    }
}
