/*
 * Runs SELECT statements for the driver over a single table, and keeps only the rows for which the
 * WHERE clause holds. executeQuery parses the SQL and resolves the selected and WHERE columns
 * against the table. It then fetches the table's rows, tests each one with holds, and copies the
 * selected values into a CachedRowSet that becomes the current result. holds walks the expression
 * tree; value turns columns, literals and parameters into strings, and compare orders those
 * strings as dates, numbers or text by the column's type. A statement keeps at most one open
 * result at a time: a new query, getMoreResults or close closes it first. Update, batch and
 * timeout calls throw SQLFeatureNotSupportedException.
 */
package GardaDex;

import java.sql.*;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * The driver's statement: runs a SELECT over one table and keeps the rows for which the WHERE
 * clause holds, checking it on every row the table returns.
 */
public class yfc implements Statement {
    /**
     * Supplies table lookup and the request context for each query, and is what getConnection
     * returns.
     */
    private final pfc connection;
    /** The kind of statement, as the subclass gives it. */
    final int kind;
    private final int resultSetType;
    private final int concurrency;
    private final int holdability;
    /**
     * The last result set returned. getMoreResults closes it and sets it to null.
     */
    private ResultSet resultSet;
    /**
     * Zero means no limit; setMaxRows rejects negative values.
     */
    private int maxRows;
    /**
     * Only stored and reported back; fetching never reads it.
     */
    private int fetchSize;
    private boolean closed;

    public yfc(pfc connection, int kind, int resultSetType, int concurrency, int holdability) throws SQLException {
        this.connection = connection;
        this.kind = kind;
        this.resultSetType = resultSetType;
        this.concurrency = concurrency;
        this.holdability = holdability;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        if (closed)
            throw new SQLException("The statement is closed.");
        // Closes the previous result before the new query runs, so only one result set is open per
        // statement.
        getMoreResults();
        try {
            SelectStatement stmt = SelectStatement.parse(sql);
            CrmTableBase table = connection.getTable(stmt.getTable());
            RequestContext rc = new RequestContext(connection);
            ArrayList<CrmColumn> selected = new ArrayList<CrmColumn>();
            ArrayList<String> labels = new ArrayList<String>();
            for (SelectItem item : stmt.getItems()) {
                // A star expands to every table column in table order, each labeled by its own
                // name. A named item yields its one column, labeled by the item's alias.
                for (CrmColumn column : item instanceof StarItem ? table.getColumns(rc) : new CrmColumn[]{ table.getColumn(item.getName()) }) {
                    selected.add(column);
                    labels.add(item instanceof StarItem ? column.getName() : item.getAlias());
                }
            }
            // The looked-up column is discarded; the call only makes any lookup error for a WHERE
            // column come before any rows are fetched.
            for (String name : stmt.whereColumns)
                table.getColumn(name);

            // Nothing is ever bound to this collection, so value raises for any parameter
            // reference in the WHERE clause.
            ParameterCollection parameters = new ParameterCollection();
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
            meta.setColumnCount(selected.size());
            for (int i = 0; i < selected.size(); i++) {
                meta.setColumnName(i + 1, labels.get(i));
                meta.setColumnLabel(i + 1, labels.get(i));
                meta.setColumnType(i + 1, selected.get(i).getDataType());
            }
            rows.setMetaData(meta);
            int count = 0;
            // Rows come back from the table and are still tested against the full WHERE clause
            // here, whatever the table did with the statement.
            for (DataRow row : table.fetchRows(rc, stmt, parameters)) {
                // Counts kept rows only: with maxRows 2, the loop breaks at the first row fetched
                // after two rows were inserted.
                if (maxRows > 0 && count == maxRows)
                    break;
                if (stmt.getWhere() != null && !holds(stmt.getWhere(), row, table, parameters))
                    continue;
                // CachedRowSet insert cycle: move to the insert row, set values by 1-based index,
                // then insert the row.
                rows.moveToInsertRow();
                for (int i = 0; i < selected.size(); i++)
                    rows.updateObject(i + 1, row.get(selected.get(i).getName()));
                rows.insertRow();
                count++;
            }
            // Leaving the insert row and rewinding means the caller's first next() lands on the
            // first kept row.
            rows.moveToCurrentRow();
            rows.beforeFirst();
            resultSet = rows;
            return rows;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /** Whether the condition holds for the row. */
    private boolean holds(Expression e, DataRow row, CrmTableBase table, ParameterCollection parameters) throws Exception {
        if (e instanceof LogicalExpression) {
            LogicalExpression le = (LogicalExpression) e;
            boolean left = holds(le.getLeft(), row, table, parameters);
            // Short-circuits: AND stops on a false left side and OR on a true one, and in both
            // cases the left value is the answer. For A OR B with A true, B is never evaluated.
            if (le.getOperator() == LogicalOperator.And ? !left : left)
                return left;
            return holds(le.getRight(), row, table, parameters);
        }
        if (e instanceof GroupExpression)
            return holds(((GroupExpression) e).getInner(), row, table, parameters);
        // Every other kind of expression is treated as a comparison. Any other node type fails the
        // cast, and executeQuery reports that as an SQLException.
        ComparisonExpression ce = (ComparisonExpression) e;
        if (ce.getLeft() instanceof FunctionRef) {
            Expression[] args = ((FunctionRef) ce.getLeft()).getArgs();
            // Only the operator name CONTAINS with exactly two arguments is accepted. The match is
            // a case-sensitive substring test, and a null on either side makes it false.
            if (!ce.getOperatorName().equalsIgnoreCase("CONTAINS") || args.length != 2)
                throw new SQLException("The function " + ce.getOperatorName() + " is not supported in WHERE.");
            String text = value(args[0], row, parameters);
            String part = value(args[1], row, parameters);
            return text != null && part != null && text.contains(part);
        }
        String left = value(ce.getLeft(), row, parameters);
        Operator op = ce.getOperator();
        // Only null-ness is tested and the right side is never read: IS holds when left is null,
        // and IS NOT holds when it is not.
        if (op == Operator.IS || op == Operator.IS_NOT)
            return (left == null) == (op == Operator.IS);
        // The left column's type decides how values are compared; a literal or parameter on the
        // left is compared as text.
        int type = ce.getLeft() instanceof ColumnRef ? table.getColumn(((ColumnRef) ce.getLeft()).getName()).getDataType() : Types.VARCHAR;
        // A null left side makes both IN and NOT IN false. Null list items never match. For Id NOT
        // IN ('c-1') with Id 'c-4', found stays false, and false == false gives true.
        if (op == Operator.IN || op == Operator.NOT_IN) {
            boolean found = false;
            for (Expression item : ((ListExpression) ce.getRight()).getItems()) {
                String v = value(item, row, parameters);
                found |= left != null && v != null && compare(left, v, type) == 0;
            }
            return left != null && found == (op == Operator.IN);
        }
        String right = value(ce.getRight(), row, parameters);
        // From here on, a null on either side makes every operator false, NOT_EQUAL included.
        if (left == null || right == null)
            return false;
        if (op == Operator.LIKE) {
            // Builds a regex from the pattern: % becomes .*, _ becomes ., and every other
            // character is quoted. DOTALL lets the wildcards cross line breaks. matches() needs
            // the whole value to fit, case-sensitively, so 'S%' matches Smith but not Mr Smith.
            StringBuilder regex = new StringBuilder();
            for (char c : right.toCharArray())
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(left).matches();
        }
        int c = compare(left, right, type);
        switch (op) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case SMALLER: return c < 0;
            case BIGGER: return c > 0;
            case SMALLER_EQUAL: return c <= 0;
            // Also covers the greater-or-equal operator and any other operator that reaches this
            // point.
            default: return c >= 0;
        }
    }

    /** Compares as dates, numbers or text, as the column's type says. */
    private static int compare(String a, String b, int type) throws ParseException {
        switch (type) {
            case Types.TIMESTAMP: case Types.DATE:
                String pattern = "yyyy-MM-dd HH:mm:ss";
                // Both sides are parsed by DateUtils and printed in one zero-padded pattern that
                // sorts as text in time order. So '2020-01-01T09:59:59Z' sorts before '2020-01-01
                // 10:00:00'.
                return DateUtils.toDate(a, false, true).format(pattern).compareTo(DateUtils.toDate(b, false, true).format(pattern));
            case Types.INTEGER: case Types.SMALLINT: case Types.BIGINT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                // Numeric columns compare as doubles, so '10' is bigger than '9'. Text that does
                // not parse throws NumberFormatException, which executeQuery wraps.
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            default:
                // Other types compare as case-sensitive text, so 'a' sorts after 'Z'.
                return a.compareTo(b);
        }
    }

    /**
     * Turns a column, parameter or literal into a string for comparison; a null column value stays
     * null.
     */
    private static String value(Expression e, DataRow row, ParameterCollection parameters) throws SQLException {
        if (e instanceof ColumnRef) {
            Object v = row.get(((ColumnRef) e).getName());
            return v == null ? null : v.toString();
        }
        if (e instanceof ParameterRef) {
            Parameter param = RecordUtils.getParameter(parameters, ((ParameterRef) e).getName());
            if (param == null)
                throw new SQLException(Messages.get("Parameter {0} was not found in the parameter collection.",
                    new Object[]{ ((ParameterRef) e).getName() }));
            return param.getValue();
        }
        if (e instanceof LiteralValue)
            return ((LiteralValue) e).asString(null);
        throw new SQLException("Only columns, literals and parameters can be compared in WHERE.");
    }

    /**
     * Shared by every unsupported Statement method below, so all of them fail with the same
     * message.
     */
    private static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException("The driver only runs SELECT queries; this is not supported.");
    }

    public boolean execute(String sql) throws SQLException {
        // Always reports a result set, since executeQuery is the only path and it either returns
        // one or throws.
        executeQuery(sql);
        return true;
    }

    public ResultSet getResultSet() { return resultSet; }
    /**
     * Minus one is the JDBC value for a result that is a result set rather than an update count.
     */
    public int getUpdateCount() { return -1; }
    public Connection getConnection() { return connection; }
    public int getResultSetType() { return resultSetType; }
    public int getResultSetConcurrency() { return concurrency; }
    public int getResultSetHoldability() { return holdability; }
    public int getMaxRows() { return maxRows; }
    public int getFetchSize() { return fetchSize; }
    public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
    public boolean isClosed() { return closed; }
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

    /**
     * Closing twice is harmless because the first close leaves resultSet null; after closing,
     * executeQuery throws.
     */
    public void close() throws SQLException {
        getMoreResults();
        closed = true;
    }

    public boolean getMoreResults() throws SQLException {
        if (resultSet != null)
            resultSet.close();
        resultSet = null;
        // There is never a second result, so this always returns false after closing the current
        // one.
        return false;
    }

    public void setMaxRows(int max) throws SQLException {
        if (max < 0)
            throw new SQLException("Max rows must be 0 or more.");
        maxRows = max;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0)
            throw new SQLException("The fetch size must be 0 or more.");
        fetchSize = rows;
    }

    /**
     * Unwraps only to a type this object already is; no inner object is exposed.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this))
            throw new SQLException("Not a wrapper for " + iface.getName());
        return iface.cast(this);
    }

    public int executeUpdate(String sql) throws SQLException { throw unsupported(); }
    public int getMaxFieldSize() throws SQLException { throw unsupported(); }
    public void setMaxFieldSize(int max) throws SQLException { throw unsupported(); }
    public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported(); }
    public int getQueryTimeout() throws SQLException { throw unsupported(); }
    public void setQueryTimeout(int seconds) throws SQLException { throw unsupported(); }
    public void cancel() throws SQLException { throw unsupported(); }
    public void setCursorName(String name) throws SQLException { throw unsupported(); }
    public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
    public void addBatch(String sql) throws SQLException { throw unsupported(); }
    public void clearBatch() throws SQLException { throw unsupported(); }
    public int[] executeBatch() throws SQLException { throw unsupported(); }
    public boolean getMoreResults(int current) throws SQLException { throw unsupported(); }
    public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public void setPoolable(boolean poolable) throws SQLException { throw unsupported(); }
    public boolean isPoolable() throws SQLException { throw unsupported(); }
    public void closeOnCompletion() throws SQLException { throw unsupported(); }
    public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
}
