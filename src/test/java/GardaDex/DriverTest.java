/*
 * Tests the driver end to end through DriverManager against the local HTTP service that CrmStub
 * starts. They cover column aliases, WHERE evaluation over every row, refused statements,
 * sys_tablecolumns listings with configured columns, and how metadata errors are logged or raised.
 * The query helper opens a fresh connection for each call and flattens every row into a '|'-joined
 * string.
 */
package GardaDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import cdata.jdbc.actcrm.ActCRMStatement;
import service.CrmStub;

class DriverTest {
    static HttpServer stub;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the URL is built from the port actually
        // bound.
        stub = CrmStub.start(0);
        // A page size of 2 makes the eight contacts arrive over several requests.
        url = "jdbc:actcrm:URL=http://localhost:" + stub.getAddress().getPort() + ";Pagesize=2;";
    }

    @AfterAll
    static void stop() {
        stub.stop(0);
    }

    /** Each row's values joined by '|'. */
    static List<String> query(String sql, Properties settings) throws SQLException {
        try (Connection c = DriverManager.getConnection(url, settings)) {
            ResultSet rs = c.createStatement().executeQuery(sql);
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                // Values are appended as strings, so a null column shows up as "null", as the c-3
                // row below expects.
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append('|').append(rs.getString(i));
                rows.add(row.toString());
            }
            return rows;
        }
    }

    static List<String> query(String sql) throws SQLException {
        return query(sql, new Properties());
    }

    @Test
    void runsASelect() throws Exception {
        Statement s = DriverManager.getConnection(url).createStatement();
        assertInstanceOf(ActCRMStatement.class, s);
        // Only Smiths match, so exactly two rows come back, Anna then John, and the second column
        // is labeled by its alias.
        ResultSet rs = s.executeQuery("SELECT Id, FirstName AS Name FROM Contacts WHERE LastName = 'Smith'");
        assertEquals("Name", rs.getMetaData().getColumnLabel(2));
        assertTrue(rs.next());
        assertEquals("c-1", rs.getString("Id"));
        assertEquals("Anna", rs.getString("Name"));
        assertTrue(rs.next());
        assertEquals("John", rs.getString("Name"));
        assertFalse(rs.next());
    }

    @Test
    void checksTheWhereClauseOnEveryRow() throws Exception {
        assertEquals(8, query("SELECT * FROM Contacts").size());
        assertEquals(List.of("c-1", "c-2"), query("SELECT Id FROM Contacts WHERE LastName LIKE 'S%'"));
        // OR keeps a row if either side holds: c-3 by first name and c-5 by last name.
        assertEquals(List.of("c-3", "c-5"), query("SELECT Id FROM Contacts WHERE LastName = 'Cole' OR FirstName = 'Sean'"));
        // c-3 contains "an" too, but it was created at 09:59:59, before 10:00:00, so the timestamp
        // comparison drops it.
        assertEquals(List.of("c-4", "c-5"), query("SELECT Id FROM Contacts WHERE CONTAINS(FirstName, 'an') AND Created > '2020-01-01 10:00:00'"));
        // Only c-4 has no birthday among rows other than c-1, which the NOT IN excludes.
        assertEquals(List.of("c-4"), query("SELECT Id FROM Contacts WHERE Birthday IS NULL AND Id NOT IN ('c-1')"));
        // SELECT * returns the columns in table order, with null values rendered as "null".
        assertEquals(List.of("c-3|Sean|O'Brien|Accountant|2020-01-01T09:59:59Z|1990-02-14|Initech|{\"tier\":\"bronze\",\"score\":2}|null|null"),
            query("SELECT * FROM Contacts WHERE Id = 'c-3'"));
    }

    @Test
    void refusesWhatItCannotRun() throws Exception {
        // Each pair is a statement and a fragment its error message must contain.
        String[][] cases = { { "SELECT * FROM Nope", "Table Nope" }, { "SELECT Nope FROM Contacts", "Column Nope" },
            { "INSERT INTO Contacts (Id) VALUES ('x')", "Only SELECT" }, { "SELECT * FROM Contacts WHERE LastName = ?", "?1" },
            { "SELECT * FROM Contacts ORDER BY Id", "ORDER BY" }, { "SELECT Id FROM Contacts WHERE Id NOT LIKE 'c%'", "Unsupported" } };
        for (String[] c : cases)
            assertTrue(assertThrows(SQLException.class, () -> query(c[0])).getMessage().contains(c[1]), c[0]);
        // The connection property URL is missing here, so connect throws before any request is
        // made.
        assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:actcrm:Pagesize=2"))
            .getMessage().contains("URL"));
    }

    @Test
    void listsTableColumns() throws Exception {
        List<String> rows = query("SELECT TableName, ColumnName, DataType FROM sys_tablecolumns WHERE TableName = 'Contacts'");
        // Contacts has ten columns, so it yields ten rows.
        assertEquals(10, rows.size());
        // 93 is the JDBC code for TIMESTAMP.
        assertTrue(rows.contains("Contacts|Created|93"));
        // A LIKE on TableName reads every table and filters the rows, and only OpportunityNotes
        // matches 'Opp%'.
        assertEquals(List.of("OpportunityNotes|Id", "OpportunityNotes|OpportunityId", "OpportunityNotes|Text"),
            query("SELECT TableName, ColumnName FROM sys_tablecolumns WHERE TableName LIKE 'Opp%'"));
        // Notes has 3 columns and Contacts 10, giving 13 whether the names come from IN or from
        // OR.
        assertEquals(13, query("SELECT * FROM sys_tablecolumns WHERE TableName IN ('Notes', 'Contacts')").size());
        assertEquals(13, query("SELECT * FROM sys_tablecolumns WHERE TableName = 'Notes' OR TableName = 'Contacts'").size());
        assertEquals(0, query("SELECT * FROM sys_tablecolumns WHERE CatalogName = 'Other'").size());
    }

    @Test
    void addsConfiguredColumns() throws Exception {
        Properties settings = new Properties();
        // Each line is Name = value, and {Column} placeholders take that row's fixed values.
        settings.setProperty("CustomizedSysTableOrViewColumns", "Origin = CRM\nQualified = {TableName}.{ColumnName}");
        assertEquals(List.of("CRM|Notes.Id", "CRM|Notes.ContactId", "CRM|Notes.Text"),
            query("SELECT Origin, Qualified FROM sys_tablecolumns WHERE TableName = 'Notes'", settings));
        // A line without '=' makes the whole setting invalid, and the connection fails to open.
        settings.setProperty("CustomizedSysTableOrViewColumns", "Origin = CRM\nQualified");
        assertEquals("CustomizedSysTableOrViewColumns value is invalid.",
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, settings)).getMessage());
    }

    @Test
    void logsOrRaisesMetadataErrors(@TempDir Path dir) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("Logfile", dir.resolve("log.txt").toString());
        // By default an unknown table is only logged, and the query returns no rows.
        assertEquals(0, query("SELECT * FROM sys_tablecolumns WHERE TableName = 'Nope'", settings).size());
        assertTrue(Files.readString(dir.resolve("log.txt")).contains("Table Nope was not found."));
        // With this setting the same unknown table makes the query throw.
        settings.setProperty("ReportMetadataExceptions", "true");
        assertThrows(SQLException.class, () -> query("SELECT * FROM sys_tablecolumns WHERE TableName = 'Nope'", settings));
    }
}
