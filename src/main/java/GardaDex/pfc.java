/*
 * Acts as the driver's JDBC connection. The constructor builds settings and a logger from the
 * given properties, then registers one CrmTable per name in CrmTable.ENTITIES plus a
 * sys_tablecolumns table, all keyed by lower-cased name for getTable. createStatement hands this
 * connection to each new ActCRMStatement. The remaining Connection methods either give fixed
 * read-only, auto-commit answers or throw, mainly SQLFeatureNotSupportedException.
 */
package GardaDex;

import cdata.jdbc.actcrm.ActCRMStatement;

import java.sql.*;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The driver's connection: its settings, logger, session store and tables. The driver only reads,
 * so what needs writing, transactions or other objects is not supported.
 */
public class pfc implements Connection {
    /**
     * Built from the constructor's properties; the logger is made from these settings, so the
     * settings must be built first.
     */
    final ConnectionSettings settings;
    final Logger logger;
    /** Session values, such as "_session", the service's sign-in token. */
    final Hashtable<String, String> sessionStore = new Hashtable<String, String>();
    /** Tables by lower-cased name. */
    private final Hashtable<String, CrmTableBase> tables = new Hashtable<String, CrmTableBase>();
    /**
     * Set by close; only the three-argument createStatement checks it, and the other two overloads
     * reach it through that method.
     */
    private boolean closed;

    public pfc(Properties properties) throws SQLException {
        settings = new ConnectionSettings(properties);
        logger = new Logger(settings);
        // Any failure while building the tables fails the whole constructor with an SQLException
        // that carries the cause.
        try {
            for (String entity : CrmTable.ENTITIES) {
                CrmTable table = new CrmTable(entity);
                table.setSettings(settings);
                // If two entity names differ only in case, only the later table is kept.
                tables.put(entity.toLowerCase(), table);
            }
            // Registered last, so it replaces any entity that is also named sys_tablecolumns.
            tables.put("sys_tablecolumns", new sys_tablecolumns(settings));
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    CrmTableBase getTable(String name) throws SQLException {
        // Lookup ignores case, so "ABC" and "abc" find the same table; an unknown name throws
        // instead of returning null.
        CrmTableBase table = tables.get(name.toLowerCase());
        if (table == null)
            throw new SQLException("Table " + name + " was not found.");
        return table;
    }

    private void checkOpen() throws SQLException {
        if (closed)
            throw new SQLException("The connection is closed.");
    }

    private static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("The driver only reads; this is not supported.");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        // Passes this connection and the three result-set settings on to the statement.
        return new ActCRMStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Defaults holdability to CLOSE_CURSORS_AT_COMMIT, the same value that getHoldability
        // reports.
        return createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Only sets the flag; calling it again changes nothing.
     */
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
    /**
     * Ignores the timeout and reports only whether close has been called.
     */
    public boolean isValid(int timeout) { return !closed; }
    /**
     * These fixed answers match the setters below: auto-commit is on, the connection is read-only,
     * and there are no transactions.
     */
    public boolean getAutoCommit() { return true; }
    public boolean isReadOnly() { return true; }
    public int getTransactionIsolation() { return TRANSACTION_NONE; }
    public int getHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    /**
     * No warnings are kept, so there is never anything to return or clear.
     */
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    /**
     * Fixed names; setCatalog and setSchema refuse to change them.
     */
    public String getCatalog() { return "CData"; }
    public String getSchema() { return "ActCRM"; }
    public String nativeSQL(String sql) { return sql; }
    /**
     * Returns a new empty Properties on each call; setting client info always fails.
     */
    public Properties getClientInfo() { return new Properties(); }
    public String getClientInfo(String name) { return null; }
    /**
     * True only for types this object itself is, such as Connection; there is no wrapped object to
     * reach.
     */
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

    /**
     * Returns this connection cast to iface, or throws SQLException when it is not an instance of
     * that type.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this))
            throw new SQLException("Not a wrapper for " + iface.getName());
        return iface.cast(this);
    }

    /**
     * Turning auto-commit on, or read-only on, is accepted and does nothing; turning either off
     * throws.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException { if (!autoCommit) throw unsupported(); }
    public void setReadOnly(boolean readOnly) throws SQLException { if (!readOnly) throw unsupported(); }
    /**
     * These throw a plain SQLException, not SQLFeatureNotSupportedException, whose message says
     * auto-commit is on.
     */
    public void commit() throws SQLException { throw new SQLException("Auto-commit is on; there is nothing to commit."); }
    public void rollback() throws SQLException { throw new SQLException("Auto-commit is on; there is nothing to roll back."); }
    /**
     * Prepared and callable statements are refused, so createStatement is the only way to run SQL
     * on this connection.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
    public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
    public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
    public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public Clob createClob() throws SQLException { throw unsupported(); }
    public Blob createBlob() throws SQLException { throw unsupported(); }
    public NClob createNClob() throws SQLException { throw unsupported(); }
    public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
    /**
     * Both setClientInfo forms throw an SQLClientInfoException that carries no detail about the
     * failed properties.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
    public void setSchema(String schema) throws SQLException { throw unsupported(); }
    /**
     * Aborting and network timeouts are refused too, including reading the timeout with
     * getNetworkTimeout.
     */
    public void abort(Executor executor) throws SQLException { throw unsupported(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
    public int getNetworkTimeout() throws SQLException { throw unsupported(); }
}
