package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Location and Tables settings, and the Documents and DocumentsACL tables of the test's Location folder. */
public class DocumentsTest extends StandInTest {
    /**
     * The path is absolute so that the error message below can be compared exactly.
     */
    static final String LOCATION = new File("src/test/resources/location").getAbsolutePath();

    static Connection connect(String settings) throws SQLException {
        // The settings are appended after the token; each setting is separated by a semicolon.
        return DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;" + settings);
    }

    @Test
    public void locationScriptsAreTables() throws Exception {
        try (Connection conn = connect("Location=" + LOCATION); Statement st = conn.createStatement()) {
            String plan = insert(st, "INSERT INTO Documents (Title) VALUES ('Plan')");
            insert(st, "INSERT INTO Documents (Title, DocumentType) VALUES ('Budget', 'spreadsheet')");
            assertTrue(column(st.executeQuery("SELECT Title FROM Documents"), "Title").containsAll(Arrays.asList("Budget", "Plan")));
            String etag = first(st, "SELECT ETag FROM Documents WHERE Title = 'Plan'", "ETag");
            // The ETag is used as a condition of the update. Any single quote in it is doubled to
            // keep the SQL literal intact.
            assertEquals(1, st.executeUpdate("UPDATE Documents SET Title = 'Plan B' WHERE Id = '" + plan + "' AND ETag = '" + etag.replace("'", "''") + "'"));
            // Documents can be deleted by Title, unlike Contacts, which need the Id.
            assertEquals(1, st.executeUpdate("DELETE FROM Documents WHERE Title = 'Budget'"));
            List<String> titles = column(st.executeQuery("SELECT Title FROM Documents"), "Title");
            assertTrue(titles.contains("Plan B") && !titles.contains("Plan") && !titles.contains("Budget"));
            assertTrue(column(conn.getMetaData().getTables(null, null, "%", null), "TABLE_NAME").contains("Documents"));
        }
        try {
            // A Location that does not exist fails at getConnection.
            connect("Location=" + LOCATION + "/none");
            fail();
        } catch (SQLException ex) {
            assertEquals("The Location folder " + LOCATION + "/none does not exist or is not a folder.", ex.getMessage());
        }
    }

    @Test
    public void tablesLimitsTheTables() throws Exception {
        try (Connection conn = connect("Tables=Calendars,Colors"); Statement st = conn.createStatement()) {
            assertEquals(Arrays.asList("Calendars", "Colors"), column(conn.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
            // A table left out of Tables gives the same error as a name that does not exist at
            // all.
            assertEquals(message(st, "SELECT * FROM Nosuch").replace("Nosuch", "Contacts"), message(st, "SELECT * FROM Contacts"));
        }
    }

    @Test
    public void documentPermissions() throws Exception {
        try (Connection conn = connect("Location=" + LOCATION); Statement st = conn.createStatement()) {
            String doc = insert(st, "INSERT INTO Documents (Title) VALUES ('Shared')");
            String ofDoc = " DocumentId = '" + doc + "'";
            // The ACL entry's Id is the scope type and the scope value joined by a colon.
            assertEquals("user:ann@example.com", insert(st, "INSERT INTO DocumentsACL (DocumentId, Role, ScopeType, ScopeValue) VALUES ('" + doc + "', 'writer', 'user', 'ann@example.com')"));
            // A new document already has an owner entry, and it is listed before the added writer.
            assertEquals(Arrays.asList("owner", "writer"), column(st.executeQuery("SELECT Role FROM DocumentsACL WHERE" + ofDoc), "Role"));
            assertEquals(1, st.executeUpdate("UPDATE DocumentsACL SET Role = 'reader' WHERE Id = 'user:ann@example.com' AND" + ofDoc));
            assertEquals(Arrays.asList("reader"), column(st.executeQuery("SELECT Role FROM DocumentsACL WHERE Id = 'user:ann@example.com' AND" + ofDoc), "Role"));
            assertEquals(1, st.executeUpdate("DELETE FROM DocumentsACL WHERE Id = 'user:ann@example.com' AND" + ofDoc));
            // After the delete, only the owner's entry is left.
            assertEquals(Arrays.asList("user:user@example.com"), column(st.executeQuery("SELECT Id FROM DocumentsACL WHERE" + ofDoc), "Id"));
        }
    }
}
