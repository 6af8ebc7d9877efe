/*
 * Builds an entity's columns from its schema lines, then answers a SELECT. It prepares a query
 * builder, shares it and copied settings with a field fetcher through a ProcessContext, and reads
 * batches until no rows@next token remains. It then reshapes the rows the connector collected into
 * the table's column order. fetchRows relies on the columns and index that the constructor sets.
 */
package GardaDex;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A CRM entity as a table: its columns and SELECT paths come from the entity's schema resource,
 * its rows from the service, read batch by batch.
 */
class CrmTable extends CrmTableBase
{
    /** The entities the service serves. */
    static final String[] ENTITIES = { "Contacts", "Notes", "OpportunityNotes" };

    /**
     * Initializes the table of an entity.
     *
     * @param entity The entity's name.
     * @throws Exception If no schema names the entity.
     */
    CrmTable(String entity)
        throws Exception
    {
        super(entity);
        // Column lines have the form Name TYPE length attr=value..., and an entity without a
        // schema resource has none.
        List<String[]> lines = OperationMap.get(entity).columns;
        // No column lines means the entity is unknown, which is reported as a 404 service error.
        if (lines.isEmpty())
            throw ServiceException.create(404, Messages.get("Table {0} was not found.", new Object[]{ entity }));
        columns = new CrmColumn[lines.size()];
        for (int i = 0; i < columns.length; i++)
        {
            String[] parts = lines.get(i);
            List attrs = new ArrayList();
            // Fields from index 3 on are attributes, each split at its first '=', so Path=a=b
            // gives the name Path and the value a=b.
            for (int j = 3; j < parts.length; j++)
            {
                attrs.add(parts[j].substring(0, parts[j].indexOf('=')));
                attrs.add(parts[j].substring(parts[j].indexOf('=') + 1));
            }
            int length = Integer.parseInt(parts[2]);
            // The type text must name a java.sql.JDBCType constant such as VARCHAR, and the length
            // fills both length and precision.
            columns[i] = new CrmColumnImpl(i, "CData", "ActCRM", entity, entity, parts[0], parts[0],
                JDBCType.valueOf(parts[1]).getVendorTypeNumber(), 0, length, length, 0, false, false, true, true,
                true, false, false, null, null, attrs);
        }
        columnIndex = buildColumnIndex(columns);
    }

    @Override
    public List<DataRow> fetchRows(RequestContext rc, SelectStatement stmt, ParameterCollection parameters)
        throws Exception
    {
        ODataQueryBuilder builder = new ODataQueryBuilder();
        builder.statement = stmt;
        builder.table = this;
        builder.entity = tableName;
        builder.operation = stmt;
        for (SelectItem item : stmt.getItems())
            builder.addSelectItem(item);
        // The WHERE clause is checked on every row, so the fields it names are read too.
        for (String name : stmt.whereColumns)
            builder.addSelectItem(new SelectItem(name, null));

        Hashtable outputFields = new Hashtable();
        for (CrmColumn column : columns)
        {
            // Only columns flagged OTHER:MIRRORTOOUTPUT get a value resolved from the statement or
            // parameters. A null result is left out, because a Hashtable refuses null values.
            String value = MessageFormatter.parseBoolean(column.getAttribute("OTHER:MIRRORTOOUTPUT"), false)
                ? resolveValue(stmt, column.getName(), parameters) : null;
            if (value != null)
                outputFields.put(column.getName(), value);
        }

        // A copy, so the rows@next values set below never reach the connection's own settings.
        Properties properties = new Properties();
        properties.putAll(settings.properties);
        Connector connector = new Connector();
        StateStore stateStore = new StateStore();
        // Every key below except statestore is one that BaseProcessor.initialize reads back.
        ProcessContext context = new ProcessContext();
        context.putObject("endpoint", new Endpoint(builder));
        context.putObject("properties", properties);
        context.putObject("sessionstore", rc.connection.sessionStore);
        context.putObject("connector", connector);
        context.putObject("outputfields", outputFields);
        context.putObject("outputsettings", new OutputSettings(columns));
        context.putObject("statestore", stateStore);

        // A batch whose last row carries rows@next is followed by another.
        for (String next = ""; next != null; )
        {
            // The first pass starts from the empty text and so sends no rows@next, while later
            // passes send the token the previous batch left.
            if (next.length() > 0)
                properties.setProperty("rows@next", next);
            new FieldStatsFetcher().fetch(context);
            // The last row the iterator cursor holds; when there is none, the loop ends.
            DataRow last = ((IteratorState) stateStore.get("iterator")).cursor.current;
            // remove both reads the token and takes it off the row, so the next batch starts
            // clean.
            next = last == null ? null : last.properties.remove("rows@next");
        }

        // Each connector row is rebuilt in column order, and fields it lacks stay null; for
        // example, columns Id and Name with a row holding only name=Ann give [null, Ann].
        List<DataRow> rows = new ArrayList<DataRow>();
        for (DataRow row : connector.rows)
        {
            Vector values = new Vector();
            // setSize fills with nulls so that set works at every index.
            values.setSize(columns.length);
            for (int i = 0; i < columns.length; i++)
                values.set(i, row.get(columns[i].getName()));
            rows.add(new DataRow(columnIndex, values));
        }
        return rows;
    }
}
