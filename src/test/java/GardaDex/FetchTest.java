/*
 * Tests the table layer directly, without Statement or WHERE filtering: each fetch builds a pfc
 * from properties, parses the SQL and calls fetchRows. The stub service records request paths,
 * which shows how results are paged, mapped to columns, and dropped around an invalid id. A final
 * test drives FieldStatsFetcher by hand to check the minimum timeout.
 */
package GardaDex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import service.CrmStub;

import com.sun.net.httpserver.HttpServer;

class FetchTest {
    static HttpServer stub;

    @BeforeAll
    static void start() throws Exception {
        stub = CrmStub.start(0);
    }

    @AfterAll
    static void stop() {
        stub.stop(0);
    }

    /**
     * Takes alternating name and value arguments; the stub's URL is always set first.
     */
    static Properties settings(String... pairs) {
        Properties p = new Properties();
        p.setProperty("URL", "http://localhost:" + stub.getAddress().getPort());
        for (int i = 0; i < pairs.length; i += 2)
            p.setProperty(pairs[i], pairs[i + 1]);
        return p;
    }

    static List<DataRow> fetch(String sql, String... pairs) throws Exception {
        pfc connection = new pfc(settings(pairs));
        SelectStatement stmt = SelectStatement.parse(sql);
        return connection.getTable(stmt.getTable()).fetchRows(new RequestContext(connection), stmt, new ParameterCollection());
    }

    static List<Object> column(List<DataRow> rows, String name) {
        List<Object> values = new ArrayList<Object>();
        for (DataRow row : rows)
            values.add(row.get(name));
        return values;
    }

    @Test
    void readsEveryContactInBatches() throws Exception {
        // The recorded requests are static and shared, so they are cleared before the paging
        // check.
        CrmStub.requests.clear();
        List<DataRow> rows = fetch("SELECT * FROM Contacts", "Pagesize", "3");
        assertEquals(List.of("c-1", "c-2", "c-3", "c-4", "c-5", "c-6", "c-7", "c-8"), column(rows, "Id"));
        // Pagesize 3 gives $top=3 with $skip 0, 3 and 6. The third batch returns only c-7 and c-8,
        // and no fourth request is made.
        assertEquals(List.of("/Contacts?$top=3&$skip=0", "/Contacts?$top=3&$skip=3", "/Contacts?$top=3&$skip=6"), CrmStub.requests);
    }

    @Test
    void mapsFieldsToColumns() throws Exception {
        List<DataRow> rows = fetch("SELECT * FROM Contacts WHERE SearchTerm = 'vip' AND Segment = 'North'", "Pagesize", "3");
        // The last batch's row: each batch maps the fields anew.
        for (String[] expected : new String[][]{ { "Title", "Analyst" }, { "Birthday", "1985-07-07" },
            { "CompanyName", "Stark" }, { "CustomFields", "{\"tier\":\"silver\",\"score\":6}" } })
            assertEquals(expected[1], column(rows, expected[0]).get(7));
        // SearchTerm and Segment do not narrow the rows: all eight come back, each carrying the
        // searched values.
        assertEquals(8, rows.size());
        assertEquals(List.of("vip"), column(rows, "SearchTerm").stream().distinct().toList());
        assertEquals(List.of("North"), column(rows, "Segment").stream().distinct().toList());
    }

    @Test
    void dropsAnInvalidIdAndTheRestOfItsBatch() throws Exception {
        // n-2 is the invalid id. With batches of 3, dropping n-2 and the rest of its batch also
        // loses n-3. With batches of 2, n-3 starts its own batch and survives.
        assertEquals(List.of("n-1", "n-4"), column(fetch("SELECT * FROM Notes", "Pagesize", "3"), "Id"));
        assertEquals(List.of("n-1", "n-3", "n-4"), column(fetch("SELECT * FROM Notes", "Pagesize", "2"), "Id"));
    }

    @Test
    void keepsTheTimeoutAtLeast300() throws Exception {
        // 120 is raised to 300, while 600 is kept as is.
        for (String timeout : new String[]{ "120", "600" }) {
            ODataQueryBuilder builder = QueryBuilderTest.builder("Notes", "SELECT * FROM Notes");
            StateStore store = new StateStore();
            ProcessContext context = new ProcessContext();
            // Fills the context with the named objects that fetch reads before it runs.
            context.putObject("endpoint", new Endpoint(builder));
            context.putObject("properties", settings("Timeout", timeout));
            context.putObject("sessionstore", new Hashtable<String, String>());
            context.putObject("connector", new Connector());
            context.putObject("outputfields", new Hashtable());
            context.putObject("outputsettings", new OutputSettings(builder.table.columns));
            context.putObject("statestore", store);
            new FieldStatsFetcher().fetch(context);
            // The fetch leaves its cursor in the state store under "iterator"; the timeout on that
            // cursor is what gets checked.
            assertEquals(Math.max(300, Integer.parseInt(timeout)), ((IteratorState) store.get("iterator")).cursor.timeout);
        }
    }
}
