package GardaDex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads rows from a CRM source in batches, keeping its cursor in the state store between calls.
 */
public class FieldStatsFetcher extends BaseProcessor implements Processor {

    /**
     * Column index of the birthday value, -1 when the header has no such column.
     */
    private int birthdayIndex = -1;

    private Hashtable<String, String> fieldNameMap = new Hashtable<String, String>();
    private Hashtable extraFields = new Hashtable(); // Extra columns appended to the header
    private Hashtable columnNames = new Hashtable();

    private HashMap headerIndex = null;
    private int rowCount = 0;

    private RowCursor rowCursor;

    // Set once a row reports an invalid id value
    private Boolean invalidRowFound = false;

    /**
     * Fetches the next batch of data from a CRM source.
     */
    @Override
    public void fetch(ProcessContext context) throws ParseException {
        initialize(context);
        endpoint.prepare();
        
        StateStore stateStore = (StateStore) context.getObject("statestore");
        IteratorState iteratorState = (IteratorState) stateStore.get("iterator");
        if (iteratorState != null) {
            rowCursor = iteratorState.cursor;
        }

        // Each batch runs on a new instance, so each one needs the renames and extra fields.
        extraFields = endpoint.getExtraFields();
        collectFieldNames(fieldNameMap);

        // With a restored cursor and no "rows@next" property set, nothing is read on this call.
        if (rowCursor != null && MessageFormatter.isEmpty(properties.getProperty("rows@next"))) {
            return;
        } else if (rowCursor != null) {
            // has next batch
            if (rowCursor.hasNext()) {
                fetchAllRows();
            }
        } else {  // First batch
            String token = sessionStore.get("_session");
            if (!MessageFormatter.isEmpty(token)) {
                properties.setProperty("token", token);
            }
            String url = baseUrl + endpoint.getPath();

            properties.setProperty("url", url);
            properties.setProperty("repeatElementXPath", "/json");
            properties.setProperty("requestType", "GET");

            ServiceRequest request = new ServiceRequest();
            rowCursor = this.connector.openCursor(request, properties);

            rowCursor.setPageStart(1);
            rowCursor.setPageSize(batchSize.intValue());

            // The timeout is never below 300
            int timeout = MessageFormatter.toInt(properties.getProperty("Timeout"), 300);
            // A missing or smaller value becomes 300, so 120 gives 300 and 600 stays 600.
            if (timeout <= 300) {
                timeout = 300;
            }
            rowCursor.setTimeout(timeout);

            iteratorState = new IteratorState();
            iteratorState.cursor = rowCursor;
            // The cursor is stored before any row is read, so later calls resume from it instead
            // of opening a new one.
            stateStore.put("iterator", iteratorState);
            fetchAllRows();
        }
    }

    private void fetchAllRows() throws ParseException {
        // rowCount is never reset in this class, so it counts rows across all calls on this
        // instance and reading stops once it reaches batchSize.
        while (rowCursor.hasNext() && this.rowCount < batchSize.intValue()) {
            DataRow record = rowCursor.next();
            ++this.rowCount;
            processRow(record);
        }
    }

    private void processRow(DataRow record) throws ParseException {
        // The header comes from the first row only and is cached; later rows are filled against
        // it. Names are renamed before extra fields and output mapping run, so both see the
        // renamed names.
        if (headerIndex == null) {
            headerIndex = record.getHeader();
            synchronized (headerIndex) {
                RecordUtils.renameHeaders(headerIndex, fieldNameMap); // Header names renamed by the field name map
                mergeExtraFields();
                RecordUtils.mapOutputColumns(headerIndex, outputFields, outputSettings.getOutputColumns(), columnNames, "OTHER:MIRRORTOOUTPUT");
            }
            // This lookup comes after renaming, so it finds a column renamed to "birthday".
            birthdayIndex = headerIndex.containsKey("birthday") ? ((Integer) headerIndex.get("birthday")).intValue() : -1;
        }

        Vector row = record.getValues();
        RecordUtils.fillRow(headerIndex, row, columnNames);

        // An id value reporting "is not valid for " marks the data as invalid
        if (headerIndex.containsKey("id")) {
            int idPos = ((Integer) headerIndex.get("id")).intValue();
            if (row.size() > idPos && ((String) row.get(idPos)).contains("is not valid for ")) {
                invalidRowFound = true;
            }
        }

        // Keep only the first 10 characters (the date part) of the birthday
        if (this.birthdayIndex > -1) {
            String birthday = (String) row.get(birthdayIndex);
            if (!MessageFormatter.isEmpty(birthday) && birthday.length() > 10) {
                row.set(birthdayIndex, birthday.substring(0, 10));
            }
        }

        if (this.rowCount == batchSize.intValue()) {
            record.setProperty("rows@next", MessageFormatter.newToken());
        }

        // The flag is never cleared here, so once one row is invalid, that row and every later row
        // are discarded rather than committed.
        if (invalidRowFound) {
            rowCursor.discard();
        } else {
            rowCursor.commit(connector);
        }
    }

    /**
     * Collects the field names that need to be converted and registers aggregate columns.
     */
    private void collectFieldNames(Hashtable<String, String> fieldNameMap) throws ParseException {
        for (CrmColumn column : columnSource.getColumns()) {
            String fieldName = column.getProperty("OTHER:FIELDNAME");
            // Only names that differ from the column's own name are mapped, after normalizing.
            if (!MessageFormatter.isEmpty(fieldName) && !MessageFormatter.equalsText(fieldName, column.getName())) {
                fieldName = MessageFormatter.normalize(fieldName);
                fieldNameMap.put(column.getName(), fieldName);
            }

            String prefix = column.getProperty("OTHER:AGGREGATE");
            if (!MessageFormatter.isEmpty(prefix)) {
                RecordUtils.addAggregate(column, properties, "OTHER:AGGREGATE", "aggregatepath#", "aggregatename#", "/json");
            }
        }
    }

    /**
     * Appends the extra fields to the cached header index.
     */
    private void mergeExtraFields() {
        // Extra columns take positions after the existing ones. With 5 header columns, extras get
        // 5, 6 and so on. Keys are lower-cased, and an entry with an empty name is skipped and
        // takes no position.
        int pos = headerIndex.size();
        for (Enumeration en = extraFields.keys(); en.hasMoreElements();) {
            String key = (String) en.nextElement();
            String name = (String) extraFields.get(key);
            if (!MessageFormatter.isEmpty(name)) {
                headerIndex.put(key.toLowerCase(), pos);
                columnNames.put(pos, name);
                ++pos;
            }
        }
    }

    @Override
    public String getSourceName() {
        return "";
    }

}
