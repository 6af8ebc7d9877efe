package GardaDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Base class for object table functionality.
 */
abstract class CrmTableBase
{
    /**
     * Name of the object table; used as both catalog table names of every column built here and as
     * the column owner in initColumns.
     */
    public final String tableName;

    /**
     * initColumns fills entries from columnOffset on, so the array must already hold at least
     * columnOffset + definitions.length slots, and the slots below the offset must be filled by
     * the subclass first.
     */
    protected CrmColumn[] columns;
    /**
     * Maps each lowercased column name to its position in columns; rebuilt by initColumns.
     */
    protected HashMap columnIndex;

    //
    // Connection and table settings.
    //
    protected ConnectionSettings settings;

    protected ColumnDefinition[] definitions;

    /**
     * First position taken by the configured definitions, both in columns and in each row vector
     * passed to fillValues, which keeps the two aligned.
     */
    protected int columnOffset;

    /**
     * Characters escaped before the wildcard test in resolveClause; the backslash is also the
     * escape character.
     */
    private static final char[] LIKE_CHARS =
        new char[]{ '%', '_', '^', '[', ']', '\\' };

    /**
     * Initializes a new instance of the <code>CrmTableBase</code> class.
     *
     * @param tableName The name of the object table.
     */
    protected CrmTableBase(String tableName)
    {
        this.tableName = tableName;
        // Default settings so the column factories can read settings.localized before setSettings
        // is called.
        settings = new ConnectionSettings();
    }

    /**
     * Gets the columns available for this table.
     *
     * @param rc The current request context.
     *
     * @return The columns available for this table.
     */
    public CrmColumn[] getColumns(RequestContext rc)
    {
        return columns;
    }

    /**
     * Fetch records from an object table.  The main entry for query.
     *
     * @param rc The current request context.
     * @param stmt The parsed statement.
     * @param parameters The parameters used in the statement.
     *
     * @return A list of matching rows.
     * @throws Exception If an error occurs.
     */
    public abstract List<DataRow> fetchRows(RequestContext rc, SelectStatement stmt, ParameterCollection parameters)
        throws Exception;

    /**
     * Sets the connection and table settings for this table.
     *
     * @param settings The connection and table settings.
     */
    public void setSettings(ConnectionSettings settings)
    {
        this.settings = settings;
    }

    /**
     * Initialize the column array based on the column definitions.
     *
     * @throws Exception If an error occurs.
     */
    public void initColumns()
        throws Exception
    {
        // With columnOffset 3 and two definitions, columns[3] and columns[4] are created, each
        // receiving its array position as its index. The index is built after the loop because
        // buildColumnIndex reads the name of every slot, so no entry may still be null at that
        // point.
        //
        // create the columns
        //
        for (int i = 0; i < definitions.length; i++)
            columns[columnOffset + i] = definitions[i].toColumn(columnOffset + i, tableName);

        //
        // create the column index after all columns are added
        //
        columnIndex = buildColumnIndex(columns);
    }

    /**
     * Parses the column definitions from the configuration entry.
     *
     * @param entry The configuration entry.
     *
     * @return An array of column definitions.
     * @throws Exception If an error occurs.
     */
    protected ColumnDefinition[] parseDefinitions(ConfigEntry entry)
        throws Exception
    {
        // A null result yields no definitions rather than an error.
        String[] lines = ConfigParser.instance.parseLines(entry);
        if (lines == null)
            return new ColumnDefinition[0];
        ColumnDefinition[] cols = new ColumnDefinition[lines.length];

        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            // Only the first '=' splits the line, so the value may itself contain '='; "Region =
            // a=b" gives name "Region" and value "a=b". A line without '=' aborts the whole parse.
            int pos = line.indexOf('=');
            if (pos > -1)
            {
                String colName = line.substring(0, pos).trim();
                String colValue = line.substring(pos + 1).trim();
                cols[i] = new ColumnDefinition(colName, colValue);
                // Definitions copy the table's current settings, so setSettings must run before
                // parsing for them to see it.
                cols[i].setSettings(settings);
            }
            else
            {
                throw new ParseException("ParseReference", Messages.get("CustomizedSysTableOrViewColumns value is invalid."));
            }
        }

        return cols;
    }

    /**
     * Applies the values defined for the column definitions to the specified row.
     *
     * @param row The row whose values should be modified.
     * @param mapper The mapper for variable values.
     */
    protected void fillValues(Vector row, ValueMapper mapper)
    {
        // Values land at the same positions initColumns used; the vector must already be long
        // enough, since Vector.set throws ArrayIndexOutOfBoundsException past its size. Without
        // definitions the row is left unchanged.
        if (definitions != null)
        {
            for (int i = 0; i < definitions.length; i++)
            {
                ColumnDefinition definition = definitions[i];
                // Without a mapper the configured value is stored as written.
                if (mapper != null)
                    row.set(columnOffset + i, mapper.map(definition.value));
                else
                    row.set(columnOffset + i, definition.value);
            }
        }
    }

    /**
     * Creates a pseudo column.
     *
     * @param colIndex The col index.
     * @param colName The col name.
     * @param length The length.
     *
     * @return The pseudo column.
     */
    protected CrmColumn createPseudoColumn(
        int colIndex,
        String colName,
        int length)
    {
        // Attributes are a flat name/value list; this pair marks the column as a pseudo column.
        List attrs = new ArrayList(2);

        attrs.add("IsPseudoColumn");
        attrs.add("true");

        // The length is used for both size and precision.
        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.VARCHAR,
            0,
            length,
            length,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            attrs);
    }

    /**
     * Create a varchar column.
     *
     * @param colIndex The col index.
     * @param colName The col name.
     * @param length The length.
     *
     * @return The new column.
     */
    protected CrmColumn createVarcharColumn(
        int colIndex,
        String colName,
        int length)
    {
        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.VARCHAR,
            0,
            length,
            length,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            null);
    }

    /**
     * Create a integer column.
     *
     * @param colIndex The col index.
     * @param colName The col name.
     *
     * @return The new column.
     */
    protected CrmColumn createIntColumn(
        int colIndex,
        String colName)
    {
        // Size 4 bytes and precision 10 digits, the width of a 32-bit int.
        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.INTEGER,
            0,
            4,
            10,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            null);
    }

    /**
     * Creates a column of type small int.
     *
     * @param colIndex The column index.
     * @param colName The column name.
     *
     * @return The column
     */
    protected CrmColumn createSmallIntColumn(
        int colIndex,
        String colName)
    {
        // Size 2 bytes and precision 5 digits, the width of a 16-bit int.
        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.SMALLINT,
            0,
            2,
            5,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            null);
    }

    /**
     * Creates a column of type big int.
     *
     * @param colIndex The column index.
     * @param colName The column name.
     *
     * @return The column
     */
    protected CrmColumn createBigIntColumn(
        int colIndex,
        String colName)
    {
        // Size 8 bytes and precision 19 digits, the width of a 64-bit long.
        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.BIGINT,
            0,
            8,
            19,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            null);
    }

    /**
     * Create a boolean column that is not a pseudo column.
     *
     * @param colIndex The col index.
     * @param colName The col name.
     *
     * @return The new column.
     */
    protected CrmColumn createStringColumn(
        int colIndex,
        String colName)
    {
        return createBooleanColumn(colIndex, colName, false);
    }

    /**
     * Create a boolean column.
     *
     * @param colIndex The col index.
     * @param colName The col name.
     * @param pseudo Whether the column is a pseudo column.
     *
     * @return The new column.
     */
    protected CrmColumn createBooleanColumn(
        int colIndex,
        String colName,
        boolean pseudo)
    {
        List attrs = null;

        // Non-pseudo columns pass a null attribute list, unlike createPseudoColumn which always
        // passes the marker.
        if (pseudo)
        {
            attrs = new ArrayList();
            attrs.add("IsPseudoColumn");
            attrs.add("true");
        }

        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.BOOLEAN,
            0,
            1,
            1,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            attrs);
    }

    /**
     * Create a date column.
     *
     * @param colIndex The col index.
     * @param colName The col name.
     *
     * @return The new column.
     */
    protected CrmColumn createDateColumn(
        int colIndex,
        String colName)
    {
        return new CrmColumnImpl(
            colIndex,
            (settings.localized) ? MessageFormatter.localize("CData") : "CData",
            (settings.localized) ? MessageFormatter.localize("ActCRM") : "ActCRM",
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(tableName) : tableName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            (settings.localized) ? MessageFormatter.localize(colName) : colName,
            Types.TIMESTAMP,
            0,
            8,
            0,
            7,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            null);
    }

    /**
     * Builds a hash map to map column names to indexes.
     *
     * @param cols The columns to add.
     *
     * @return The hash map from column names to indexes.
     */
    protected HashMap buildColumnIndex(CrmColumn[] cols)
    {
        HashMap index = new HashMap();
        // Keys are lowercased, so lookups must lowercase too; a duplicate name keeps the later
        // index.
        for (int i = 0; i < cols.length; i++)
            index.put(cols[i].getName().toLowerCase(), i);
        return index;
    }

    /**
     * Gets the column of the specified name, ignoring case.
     *
     * @param colName The column name.
     *
     * @return The column.
     * @throws ParseException If the table has no such column.
     */
    public CrmColumn getColumn(String colName)
        throws ParseException
    {
        Integer pos = (Integer)columnIndex.get(colName.toLowerCase());
        if (pos == null)
            throw new ParseException(tableName, Messages.get("Column {0} was not found in table {1}.", new Object[]{ colName, tableName }));
        return columns[pos.intValue()];
    }

    /**
     * Resolves the specified column value against the where clause in the select statement.
     *
     * @param stmt The statement.
     * @param colName The column name.
     * @param parameters The parameters.
     *
     * @return The mapped column value.
     * @throws Exception If an error occurs.
     */
    protected ClauseResult resolveClause(SelectStatement stmt, String colName, ParameterCollection parameters)
        throws Exception
    {
        ClauseResult clause = new ClauseResult();
        // First search includes LIKE comparisons; if it finds nothing, clause stays null and value
        // comes from the plain lookup.
        clause.clause = resolveFieldValue(stmt, colName, parameters, true);

        if (clause.clause == null)
        {
            clause.value = resolveValue(stmt, colName, parameters);
        }
        else
        {
            StringBuilder literal = new StringBuilder();
            // The text is escaped before the wildcard test; a pattern with wildcards leaves value
            // null so it is never used as an exact value, otherwise value is what the test wrote
            // into literal.
            if (MessageFormatter.hasLikeWildcards(MessageFormatter.escapeLike(clause.clause, LIKE_CHARS, '\\'), literal))
                clause.value = null;
            else
                clause.value = literal.toString();
        }
        return clause;
    }

    /**
     * Resolves the specified column value against the where clause in the select statement.
     *
     * @param stmt The statement.
     * @param colName The column name.
     * @param parameters The parameters.
     *
     * @return The mapped column value.
     * @throws Exception If an error occurs.
     */
    protected String resolveValue(SelectStatement stmt, String colName, ParameterCollection parameters)
        throws Exception
    {
        return resolveFieldValue(stmt, colName, parameters, false);
    }

    /**
     * Resolves the specified column value against the where clause in the select statement, using the column
     * name and alias as necessary.
     *
     * @param stmt The statement.
     * @param colName The column name.
     * @param parameters The parameters.
     * @param includeLike Whether to include Like values.
     *
     * @return The mapped column value.
     * @throws Exception If an error occurs.
     */
    protected String resolveFieldValue(SelectStatement stmt, String colName, ParameterCollection parameters, boolean includeLike)
        throws Exception
    {
        // A value can only be pinned from the WHERE clause when every logical operator in it is
        // AND; a single OR makes the result null.
        if (!allOperatorsMatch(stmt.getWhere(), LogicalOperator.And))
            return null;

        String name = colName;
        String alias = colName;

        // colName may match either a select item's name or its alias; the first match supplies
        // both, so the lookup can try the real name and then the alias. With no match both stay
        // colName.
        for (SelectItem item: stmt.getItems())
        {
            if (colName.equalsIgnoreCase(item.getAlias()) ||
                colName.equalsIgnoreCase(item.getName()))
            {
                name = item.getName();
                alias = item.getAlias();
                break;
            }
        }

        String text = resolveSingleValue(stmt, name, parameters, includeLike);

        // The second lookup is skipped when alias and name are the same, so it never repeats the
        // first.
        if ((text == null) && (!name.equalsIgnoreCase(alias)))
            text = resolveSingleValue(stmt, alias, parameters, includeLike);

        return text;
    }

    /**
     * Resolves the specified column value against the where clause in the select statement.
     *
     * @param stmt The statement.
     * @param colName The column name.
     * @param parameters The parameters.
     *
     * @return The mapped column value.
     * @throws Exception If an error occurs.
     */
    protected String[] resolveParamValues(SelectStatement stmt, String colName, ParameterCollection parameters)
        throws Exception
    {
        // Each argument found for the column becomes one entry; no arguments gives null, not an
        // empty array.
        Expression[] where = RecordUtils.findArgs(stmt.getWhere(), colName);

        if ((where == null) || (where.length == 0))
            return null;

        String[] vals = new String[where.length];


        for (int i = 0; i < where.length; i++)
        {
            // A parameter reference missing from the collection fails with 400 instead of
            // resolving to null.
            if (Expressions.isParameter(where[i]))
            {
                Parameter param = RecordUtils.getParameter(parameters,
                        ((ParameterRef)where[i]).getName());

                if (param == null)
                {
                    throw ServiceException.create(400,
                    Messages.get("Parameter {0} was not found in the parameter collection.",
                    new Object[]{ ((ParameterRef)where[i]).getName() }));
                }
                vals[i] = param.getValue();
            }
            else
            {
                LiteralValue val = (where[i]).getValue();
                if (val.getType() == ValueType.NULL)
                    vals[i] = null;
                vals[i] = val.asString(null);
            }
        }

        return vals;
    }

    /**
     * Resolves the specified column value against the where clause in the select statement.
     *
     * @param stmt The statement.
     * @param colName The column name.
     * @param parameters The parameters.
     *
     * @return The mapped column value.
     * @throws Exception If an error occurs.
     */
    protected String[] resolveListValues(SelectStatement stmt, String colName, ParameterCollection parameters)
        throws Exception
    {
        List<Expression> where = null;

        // Under all-AND the first comparison found on the column supplies the values; under all-OR
        // the whole clause must compare only this column, so "Id IN (1,2) OR Id = 3" yields three
        // values. Mixed AND and OR, or a missing WHERE clause, yields null. A clause without
        // logical operators passes the AND check.
        if (allOperatorsMatch(stmt.getWhere(), LogicalOperator.And))
            where = findFieldArgs(stmt.getWhere(), colName);
        else if (allOperatorsMatch(stmt.getWhere(), LogicalOperator.Or))
            where = findFieldArgsStrict(stmt.getWhere(), colName);

        if ((where == null) || (where.size() == 0))
            return null;

        String[] vals = new String[where.size()];


        for (int i = 0; i < where.size(); i++)
        {
            if (Expressions.isParameter(where.get(i)))
            {
                Parameter param = RecordUtils.getParameter(parameters,
                        ((ParameterRef)where.get(i)).getName());

                // Same 400 rule for unknown parameters as in resolveParamValues.
                if (param == null)
                {
                    throw ServiceException.create(400,
                    Messages.get("Parameter {0} was not found in the parameter collection.",
                    new Object[]{ ((ParameterRef)where.get(i)).getName() }));
                }
                vals[i] = param.getValue();
            }
            else
            {
                LiteralValue val = (where.get(i)).getValue();
                if (val.getType() == ValueType.NULL)
                    vals[i] = null;
                vals[i] = val.asString(null);
            }
        }

        return vals;
    }

    /**
     * Builds a cross product of the specified paramaters.
     *
     * @param xVals The x parameter values.
     * @param yVals The y parameter values.
     * @param zVals The z parameter values.
     *
     * @return The full cross product; a null or empty parameter array counts
     * as a single null value.
     */
    protected List<String[]> crossProduct(String[] xVals, String[] yVals, String[] zVals)
    {
        // Each null or empty input is padded to one null so the product is never empty; x = {a,b},
        // y = null, z = {c} gives [a,null,c] and [b,null,c]. x varies slowest and z fastest, and
        // the size is the product of the three lengths.
        if ((xVals == null) || (xVals.length == 0))
            xVals = new String[]{ null };
        if ((yVals == null) || (yVals.length == 0))
            yVals = new String[]{ null };
        if ((zVals == null) || (zVals.length == 0))
            zVals = new String[]{ null };

        ArrayList product = new ArrayList();

        for (int i = 0; i < xVals.length; i++)
        {
            for (int j = 0; j < yVals.length; j++)
            {
                for (int k = 0; k < zVals.length; k++)
                {
                    product.add(new String[]{ xVals[i], yVals[j], zVals[k] });
                }
            }
        }

        return product;
    }

    /**
     * Reports an exception error.
     *
     * @param rc The current request context.
     * @param ex The exception.
     *
     * @return false if the exception was logged; otherwise true.
     */
    protected boolean handleException(RequestContext rc, Exception ex)
    {
        // get logger settings and trace category
        if (ex instanceof ExpectedException)
            return true;
        // The request context must implement ContextHolder, or the cast throws ClassCastException.
        Logger l = ((ContextHolder)rc).getLogger();

        // Returns without logging when this logger setting is on.
        if (l.getBoolean("ReportMetadataExceptions", false))
            return true;

        l.log(1, LogCategory.ERROR, Exceptions.toStackTrace(ex));
        return false;
    }

    /**
     * Maps SQL type constants to the column type constants used by this driver.
     *
     * @param sqlType The type to map.
     *
     * @return The mapped type.
     */
    protected int mapJdbcType(int sqlType)
    {
        // Unlisted types fall back to VARCHAR; BINARY and BLOB both become VARBINARY, FLOAT
        // becomes REAL and BOOLEAN becomes BIT.
        int cdataType = Types.VARCHAR;
        switch (sqlType)
        {
            case -99:
                cdataType = Types.VARCHAR;
                break;
            case Types.TINYINT:
                cdataType = Types.TINYINT;
                break;
            case Types.BIGINT:
                cdataType = Types.BIGINT;
                break;
            case Types.LONGVARBINARY:
                cdataType = Types.LONGVARBINARY;
                break;
            case Types.VARBINARY:
                cdataType = Types.VARBINARY;
                break;
            case Types.BINARY:
                cdataType = Types.VARBINARY;
                break;
            case Types.NUMERIC:
                cdataType = Types.NUMERIC;
                break;
            case Types.DECIMAL:
                cdataType = Types.DECIMAL;
                break;
            case Types.INTEGER:
                cdataType = Types.INTEGER;
                break;
            case Types.SMALLINT:
                cdataType = Types.SMALLINT;
                break;
            case Types.FLOAT:
                cdataType = Types.REAL;
                break;
            case Types.DOUBLE:
                cdataType = Types.DOUBLE;
                break;
            case Types.VARCHAR:
                cdataType = Types.VARCHAR;
                break;
            case Types.BOOLEAN:
                cdataType = Types.BIT;
                break;
            case Types.DATE:
                cdataType = Types.DATE;
                break;
            case Types.TIME:
                cdataType = Types.TIME;
                break;
            case Types.TIMESTAMP:
                cdataType = Types.TIMESTAMP;
                break;
            case Types.JAVA_OBJECT:
                cdataType = Types.VARCHAR;
                break;
            case Types.BLOB:
                cdataType = Types.VARBINARY;
                break;
            case 66647:
                cdataType = -11;
                break;
        }

        return cdataType;
    }

    /**
     * Resolves the specified column value against the where clause in the select statement.
     *
     * @param stmt The statement.
     * @param colName The column name.
     * @param parameters The parameters.
     * @param includeLike Whether to include Like values.
     *
     * @return The mapped column value.
     * @throws Exception If an error occurs.
     */
    private String resolveSingleValue(SelectStatement stmt, String colName, ParameterCollection parameters, boolean includeLike)
        throws Exception
    {
        // Finds one argument compared with the column; includeLike decides whether LIKE
        // comparisons count.
        Expression where = RecordUtils.findArg(stmt.getWhere(), colName, includeLike);

        if (where == null)
            return null;

        if (Expressions.isParameter(where))
        {
            Parameter param = RecordUtils.getParameter(parameters, ((ParameterRef)where).getName());
            if (param == null)
            {
                throw ServiceException.create(400,
                Messages.get("Parameter {0} was not found in the parameter collection.",
                new Object[]{ ((ParameterRef)where).getName() }));
            }
            return param.getValue();
        }

        // A literal SQL NULL returns null, the same as no match, so callers cannot tell the two
        // apart.
        LiteralValue val = where.getValue();
        if (val.getType() == ValueType.NULL)
            return null;
        return val.asString(null);
    }

    /**
     * Finds the values compared with the specified field in the expression.
     *
     * @param where The where clause.
     * @param fieldName The column name.
     *
     * @return The values compared with the field, or null if none is found.
     */
    private List<Expression> findFieldArgs(WhereClause where, String fieldName)
    {
        // Breadth-first walk; the first comparison on the field in that order returns at once, so
        // only one comparison ever contributes. IN expands its list, which must be a
        // ListExpression; other operators on the field are skipped.
        Vector queue = new Vector();
        queue.add(where);
        ArrayList list = new ArrayList();

        while (queue.size() > 0)
        {
            Expression expr = (Expression)queue.remove(0);

            if (expr instanceof ComparisonExpression)
            {
                ComparisonExpression ce = (ComparisonExpression)expr;

                if ((ce.getLeft() instanceof ColumnRef) &&
                    MessageFormatter.equalsIgnoreCase(fieldName, ((ColumnRef)ce.getLeft()).getName()))
                {
                    if (ce.getOperator() == Operator.IN)
                    {
                        Expression[] exprs = ((ListExpression)ce.getRight()).getItems();
                        for (int i = 0; i < exprs.length; i++)
                            list.add(exprs[i]);
                        return list;
                    }
                    else if ((ce.getOperator() == Operator.EQUAL) ||
                        (ce.getOperator() == Operator.LIKE))
                    {
                        list.add(ce.getRight());
                        return list;
                    }
                }
            }
            else if (expr instanceof LogicalExpression)
            {
                LogicalExpression le = (LogicalExpression)expr;
                queue.add(le.getLeft());
                queue.add(le.getRight());
                continue;
            }
        }
        return null;
    }

    /**
     * Finds the values compared with the specified field in the expression,
     * validating that the expression consists only of logical expressions
     * and comparisons on the specified field.
     *
     * @param where The where clause.
     * @param fieldName The column name.
     *
     * @return The values compared with the field, or null if the expression does not qualify.
     */
    private List<Expression> findFieldArgsStrict(WhereClause where, String fieldName)
    {
        // Collects from every comparison, but any comparison on another column, any operator other
        // than IN, EQUAL or LIKE, or any node that is neither logical nor a comparison makes the
        // whole result null; "Id = 1 OR Name = 'x'" gives null.
        Vector queue = new Vector();
        queue.add(where);
        ArrayList list = new ArrayList();

        while (queue.size() > 0)
        {
            Expression expr = (Expression)queue.remove(0);

            if (expr instanceof ComparisonExpression)
            {
                ComparisonExpression ce = (ComparisonExpression)expr;

                if ((ce.getLeft() instanceof ColumnRef) &&
                    MessageFormatter.equalsIgnoreCase(fieldName, ((ColumnRef)ce.getLeft()).getName()))
                {
                    if (ce.getOperator() == Operator.IN)
                    {
                        Expression[] exprs = ((ListExpression)ce.getRight()).getItems();
                        for (int i = 0; i < exprs.length; i++)
                            list.add(exprs[i]);
                    }
                    else if ((ce.getOperator() == Operator.EQUAL) ||
                        (ce.getOperator() == Operator.LIKE))
                    {
                        list.add(ce.getRight());
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    return null;
                }
            }
            else if (expr instanceof LogicalExpression)
            {
                LogicalExpression le = (LogicalExpression)expr;
                queue.add(le.getLeft());
                queue.add(le.getRight());
            }
            else
            {
                return null;
            }
        }

        return list;
    }

    /**
     * Check if all the logical operators in the where clause are the same opertor.
     *
     * @param where The where clause.
     * @param op the logical operator.
     *
     * @return true if all matched.
     */
    private boolean allOperatorsMatch(WhereClause where, LogicalOperator op)
    {
        // Only logical nodes are checked and descended into; anything else, groups included, is
        // not, so a clause with no logical operators matches either operator.
        Vector queue = new Vector();
        queue.add(where);
        while (queue.size() > 0)
        {
            Expression expr = (Expression)queue.remove(0);

            if (expr instanceof LogicalExpression)
            {
                LogicalExpression le = (LogicalExpression)expr;
                if (le.getOperator() != op)
                    return false;

                queue.add(le.getLeft());
                queue.add(le.getRight());
            }
        }

        return true;
    }

    /**
     * Represents a resolved clause expression.
     */
    class ClauseResult
    {
        /**
         * The resolved value for the clause.
         */
        public String clause;

        /**
         * The resolved value for the expression.
         */
        public String value;
    }
}
