/*
 * Tests that an SQL SELECT becomes an OData-style request path with a query string. The helper
 * parses the SQL and fills the builder's statement, table, entity and operation, then passes in
 * each select item. The tests then compare the text from buildUrl, the pseudo-field map and the
 * error list.
 */
package GardaDex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryBuilderTest {
    /**
     * The entity is passed apart from the SQL so that a test can name an entity other than the
     * FROM table, as pathsAndEntities does with Accounts.
     */
    static ODataQueryBuilder builder(String entity, String sql) throws Exception {
        SelectStatement stmt = SelectStatement.parse(sql);
        ODataQueryBuilder builder = new ODataQueryBuilder();
        builder.statement = stmt;
        builder.table = new CrmTable(stmt.getTable());
        builder.entity = entity;
        builder.operation = stmt;
        for (SelectItem item : stmt.getItems())
            builder.addSelectItem(item);
        return builder;
    }

    static String url(String sql) throws Exception {
        // The SQL is parsed twice here, once only to take the FROM table as the entity.
        return builder(SelectStatement.parse(sql).getTable(), sql).buildUrl();
    }

    @Test
    void buildsTheRequest() throws Exception {
        // LastName is selected as lastname, and the doubled quote in 'O''Brien' is kept. Each
        // comparison is wrapped in parentheses and joined by +and+. The date-time gains a T and
        // +0000.
        assertEquals("/Contacts?$select=lastname&$filter=((LastName+eq+'O''Brien')+and+(Created+gt+2020-01-01T10:00:00+0000))",
            url("SELECT LastName FROM Contacts WHERE LastName = 'O''Brien' AND Created > '2020-01-01 10:00:00'"));
    }

    @Test
    void selectsEachFieldOnce() throws Exception {
        // Title maps to jobtitle, and CompanyName maps to company plus an $expand. The alias C has
        // no effect, and the repeated Title is listed once.
        assertEquals("/Contacts?$select=jobtitle,company&$expand=company",
            url("SELECT Title, CompanyName AS C, Title FROM Contacts"));
        // A * among the items drops $select completely.
        assertEquals("/Contacts?", url("SELECT Title, * FROM Contacts"));
    }

    @Test
    void filters() throws Exception {
        assertEquals("/Contacts?$select=id&$filter=(contains(FirstName,'an'))",
            url("SELECT Id FROM Contacts WHERE CONTAINS(FirstName, 'an')"));
        // CompanyName in a filter becomes the path Company/Name.
        assertEquals("/Contacts?$select=id&$filter=(Company/Name+eq+'Acme')",
            url("SELECT Id FROM Contacts WHERE CompanyName = 'Acme'"));
        ODataQueryBuilder pseudo = builder("Contacts", "SELECT Id FROM Contacts WHERE SearchTerm = 'abc'");
        // SearchTerm is not sent as a condition; its value goes to the pseudo-field map, and the
        // fixed Created comparison shown stands in the filter.
        assertEquals("/Contacts?$select=id&$filter=(Created+ne+1970-01-01T14:49:23+0000)", pseudo.buildUrl());
        assertEquals("abc", pseudo.getPseudoFieldMap().get("SearchTerm"));
        ODataQueryBuilder partly = builder("Contacts", "SELECT Id FROM Contacts WHERE LastName LIKE 'S%' AND FirstName = 'x'");
        // LIKE cannot be translated, so the whole $filter is dropped, including the supported
        // FirstName part, and one error is recorded.
        assertEquals("/Contacts?$select=id", partly.buildUrl());
        assertEquals(1, partly.errors.size());
        assertEquals("/Contacts?$select=id", url("SELECT Id FROM Contacts WHERE UPPER(LastName) = 'X'"));
    }

    @Test
    void pathsAndEntities() throws Exception {
        // Id = 'c 1' becomes a key segment in the path, with the space encoded as %20, and no
        // $select or $filter is added.
        assertEquals("/Contacts/c%201?", url("SELECT Id, Title FROM Contacts WHERE Id = 'c 1'"));
        assertEquals("/Notes?", url("SELECT Text FROM Notes WHERE ContactId = 'c-1'"));
        // OpportunityNotes adds format=auto first; Text is selected as notetext but filtered as
        // NoteText.
        assertEquals("/OpportunityNotes?format=auto&$select=notetext&$filter=(NoteText+eq+'x')",
            url("SELECT Text FROM OpportunityNotes WHERE Text = 'x'"));
        // The entity Accounts does not match FROM Contacts, and buildUrl rejects the mismatch.
        ParseException e = assertThrows(ParseException.class,
            () -> builder("Accounts", "SELECT Id FROM Contacts").buildUrl());
        assertTrue(e.getMessage().contains("SQL Operation not supported"));
    }
}
