/*
 * Lists one row per column of each entity table, with fixed catalog and schema names, plus one
 * extra value per column configured in the CustomizedSysTableOrViewColumns setting. The
 * constructor parses that setting and lays out eight fixed columns followed by the configured
 * ones. fetchRows resolves CatalogName, SchemaName and TableName from the WHERE clause and walks
 * every combination of them. For each table it asks CrmTable for its columns and builds one row
 * per column. It then lets fillValues complete the configured columns from the fixed values
 * already set in the row.
 */
package GardaDex;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The metadata table: a row per column of every entity table, plus the columns the
 * CustomizedSysTableOrViewColumns setting adds.
 */
class sys_tablecolumns extends CrmTableBase
{
    /**
     * Initializes the table for a connection's settings.
     *
     * @param settings The connection settings.
     * @throws Exception If the configured columns are invalid.
     */
    sys_tablecolumns(ConnectionSettings settings)
        throws Exception
    {
        super("sys_tablecolumns");
        setSettings(settings);
        definitions = parseDefinitions(new ConfigEntry("CustomizedSysTableOrViewColumns",
            settings.get("CustomizedSysTableOrViewColumns")));
        // The eight fixed columns take indexes 0 to 7, so configured definitions start at 8; two
        // definitions give an array of 10. Adding a fixed column means raising this offset too.
        columnOffset = 8;
        columns = new CrmColumn[columnOffset + definitions.length];
        columns[0] = createVarcharColumn(0, "CatalogName", 255);
        columns[1] = createVarcharColumn(1, "SchemaName", 255);
        columns[2] = createVarcharColumn(2, "TableName", 255);
        columns[3] = createVarcharColumn(3, "ColumnName", 255);
        columns[4] = createVarcharColumn(4, "TypeName", 255);
        columns[5] = createIntColumn(5, "DataType");
        columns[6] = createIntColumn(6, "Length");
        columns[7] = createBooleanColumn(7, "IsNullable", false);
        initColumns();
    }

    @Override
    public List<DataRow> fetchRows(RequestContext rc, SelectStatement stmt, ParameterCollection parameters)
        throws Exception
    {
        // A LIKE pattern on TableName pins no name: every table is read and the rows are filtered.
        ClauseResult name = resolveClause(stmt, "TableName", parameters);
        // A null array here leaves key[2] null in every combination, which makes the loop below
        // read all of CrmTable.ENTITIES.
        String[] tables = (name.clause != null && name.value == null) ? null
            : resolveListValues(stmt, "TableName", parameters);
        List<DataRow> rows = new ArrayList<DataRow>();

        for (String[] key : crossProduct(resolveParamValues(stmt, "CatalogName", parameters),
            resolveParamValues(stmt, "SchemaName", parameters), tables))
        {
            // A null key part means the WHERE clause left it open; any other catalog or schema
            // than the fixed pair, compared without case, yields no rows for that combination, so
            // CatalogName = 'Other' returns nothing.
            if ((key[0] != null && !key[0].equalsIgnoreCase("CData")) ||
                (key[1] != null && !key[1].equalsIgnoreCase("ActCRM")))
                continue;
            String[] names = (key[2] == null) ? CrmTable.ENTITIES : new String[]{ key[2] };
            for (int t = 0; t < names.length; t++)
            {
                CrmColumn[] cols;
                try
                {
                    cols = new CrmTable(names[t]).getColumns(rc);
                }
                catch (Exception ex)
                {
                    // When handleException returns false, only this table is skipped and the other
                    // tables still list their columns.
                    if (handleException(rc, ex))
                        throw ex;
                    continue;
                }
                for (int i = 0; i < cols.length; i++)
                {
                    Vector row = new Vector();
                    // Sizing the row to the full column count leaves the configured slots present
                    // as nulls, ready for fillValues.
                    row.setSize(columns.length);
                    row.set(0, "CData");
                    row.set(1, "ActCRM");
                    row.set(2, names[t]);
                    row.set(3, cols[i].getName());
                    // TypeName is the JDBC name of the raw type code, for example 93 gives
                    // TIMESTAMP, while DataType below goes through mapJdbcType.
                    row.set(4, JDBCType.valueOf(cols[i].getDataType()).getName());
                    row.set(5, mapJdbcType(cols[i].getDataType()));
                    row.set(6, cols[i].getLength());
                    row.set(7, cols[i].isNullable());
                    // This runs after the fixed values are set, so a configured value can draw on
                    // them, such as {TableName}.{ColumnName}.
                    fillValues(row, new ValueMapper(columnIndex, row));
                    rows.add(new DataRow(columnIndex, row));
                }
            }
        }
        return rows;
    }
}
