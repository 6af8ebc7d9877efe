/*
 * Serves rows from a JSON web service in pages, one row at a time. hasNext calls readPage only
 * when the in-memory buffer is empty and no short page has been seen. readPage builds the paged
 * URL, fetches it with get, finds the row array and turns each object into a DataRow through
 * flatten and put. The read count moves the skip offset forward from page to page, and commit
 * passes the row that next last returned on to a connector.
 */
package GardaDex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the rows of the service's "url" property page by page, each JSON object under the
 * "repeatElementXPath" path a row.
 */
public class RowCursor {
    private final ServiceRequest request;
    private final Properties properties;
    private final ArrayList<DataRow> page = new ArrayList<DataRow>();
    private int pageStart = 1;
    private int pageSize = 100;
    /**
     * In seconds; get multiplies it by 1000, and a value of 0 makes HttpURLConnection wait without
     * limit.
     */
    int timeout;
    private int read = 0;
    private boolean lastPage = false;
    /** The row last returned by next. */
    DataRow current;

    RowCursor(ServiceRequest request, Properties properties) {
        this.request = request;
        this.properties = properties;
        String token = properties.getProperty("token");
        // A non-empty token is added once, here, as a Bearer header on the shared request, so
        // every later get sends it.
        if (!MessageFormatter.isEmpty(token))
            request.headers.add(new FieldItem("Authorization", "Bearer " + token));
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Seconds to wait for the service. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean hasNext() throws ParseException {
        if (page.isEmpty() && !lastPage)
            readPage();
        return !page.isEmpty();
    }

    public DataRow next() throws ParseException {
        // Refills the buffer if it can; when no rows remain, remove(0) throws
        // IndexOutOfBoundsException, so callers check hasNext first.
        hasNext();
        current = page.remove(0);
        return current;
    }

    /** Hands the current row on to the connector. */
    public void commit(Connector connector) {
        connector.rows.add(current);
    }

    /** Drops the current row: it is not handed on to a connector. */
    public void discard() {
    }

    private void readPage() throws ParseException {
        String url = properties.getProperty("url");
        // Appends paging to the URL: '?' when there is no query yet, '&' after an existing query,
        // and nothing after a trailing '?'. With pageSize 100, pageStart 1 and 200 rows already
        // read, the suffix is $top=100&$skip=200.
        url += (url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?")
            + "$top=" + pageSize + "&$skip=" + (pageStart - 1 + read);
        JsonElement root = find(JsonParser.parseString(get(url.replace(" ", "%20"))),
            properties.getProperty("repeatElementXPath"));
        JsonArray records = new JsonArray();
        // An array gives one row per element, a single object gives one row, and anything else or
        // a missing path gives no rows.
        if (root != null && root.isJsonArray())
            records = root.getAsJsonArray();
        else if (root != null && root.isJsonObject())
            records.add(root);
        // A short page ends paging. With pageSize 100, a page of 37 records is the last; after
        // exactly 100, one more request returns the empty page that ends it.
        lastPage = root == null || !root.isJsonArray() || records.size() < pageSize;
        read += records.size();

        // One header map serves every row of the page. A name first met in a later record
        // therefore also appears in earlier rows' header, at a position their value vectors may
        // not reach.
        HashMap header = new HashMap();
        for (JsonElement record : records) {
            Vector values = new Vector();
            flatten(record.getAsJsonObject(), "", header, values);
            // Aggregate pairs are numbered from 1 and read until the first missing path, and each
            // aggregatepath#n needs its aggregatename#n. The value is stored as its JSON text, so
            // a string keeps its quotes.
            for (int n = 1; properties.getProperty("aggregatepath#" + n) != null; n++) {
                JsonElement value = find(record, properties.getProperty("aggregatepath#" + n));
                put(header, values, properties.getProperty("aggregatename#" + n).toLowerCase(),
                    value == null || value.isJsonNull() ? null : value.toString());
            }
            page.add(new DataRow(header, values));
        }
    }

    private String get(String url) throws ParseException {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(timeout * 1000);
            http.setReadTimeout(timeout * 1000);
            http.setRequestProperty("Accept", "application/json");
            for (int i = 0; i < request.headers.size(); i++)
                http.setRequestProperty(request.headers.getItem(i).name, request.headers.getItem(i).value);
            int status = http.getResponseCode();
            // For error statuses the body comes from the error stream, which may be null; the body
            // is then empty.
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400)
                throw new ParseException("RowCursor", "The service answered " + status + " to " + url + ": " + body);
            return body;
        } catch (IOException e) {
            throw new ParseException("RowCursor", "The service at " + url + " could not be read: " + e.getMessage());
        }
    }

    /** The element at a path such as "/json/customFields", "/json" being the document itself. */
    private static JsonElement find(JsonElement root, String path) {
        JsonElement element = root;
        String[] parts = path == null ? new String[0] : path.split("/");
        // Starts at part 2: "/json/customFields" splits into "", "json" and "customFields", and
        // the first two stand for the document, so only customFields is looked up. A null path
        // returns the document itself, while a missing key or a non-object along the way gives
        // null.
        for (int i = 2; i < parts.length && element != null; i++)
            element = element.isJsonObject() ? element.getAsJsonObject().get(parts[i]) : null;
        return element;
    }

    /** A nested object's fields become "parent_child"; other values their text. */
    private static void flatten(JsonObject object, String prefix, HashMap header, Vector values) {
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            // Names are lower-cased and nested keys joined with '_', so {"A":{"b":1}} yields
            // column a_b with value "1". Arrays keep their JSON text, and JSON null becomes null.
            String name = (prefix + e.getKey()).toLowerCase();
            if (v.isJsonObject())
                flatten(v.getAsJsonObject(), name + "_", header, values);
            else
                put(header, values, name, v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private static void put(HashMap header, Vector values, String name, Object value) {
        // A new name takes the next position, which is the map's current size; a name seen again,
        // even from another path, overwrites its slot, and the vector is padded with nulls up to
        // that slot.
        if (!header.containsKey(name))
            header.put(name, header.size());
        int pos = ((Integer) header.get(name)).intValue();
        if (values.size() <= pos)
            values.setSize(pos + 1);
        values.set(pos, value);
    }
}
