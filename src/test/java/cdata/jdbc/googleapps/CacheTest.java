package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The cache settings over an H2 cache database, the Oracle dialect on H2's Oracle mode, and GetDeletedRows. */
public class CacheTest extends StandInTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs once for the class and inserts One and then Two, the rows every cache test expects.
     */
    @BeforeClass
    public static void twoCalendars() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('One')");
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Two')");
        }
    }

    static Connection connect(String settings) throws SQLException {
        return DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;" + settings);
    }

    /** The cache's settings, after a SELECT with AutoCache on stored the calendars in it. */
    String filled(String cache) throws SQLException {
        try (Connection conn = connect("AutoCache=true;" + cache); Statement st = conn.createStatement()) {
            st.executeQuery("SELECT Summary FROM Calendars");
        }
        return cache;
    }

    String h2() {
        // A file database under the per-test folder, so each test starts with an empty cache.
        return "jdbc:h2:" + dir.getRoot() + "/cache";
    }

    @Test
    public void autoCacheStoresTheRowsByKey() throws Exception {
        String cache = filled("CacheDriver=org.h2.Driver;CacheConnection=" + h2());
        try (Connection conn = connect("AutoCache=true;" + cache); Statement st = conn.createStatement()) {
            // LIMIT 1 OFFSET 1 gives the second row, Two, in insert order.
            assertEquals(Arrays.asList("Two"), column(st.executeQuery("SELECT Summary FROM Calendars LIMIT 1 OFFSET 1"), "Summary"));
        }
        try (Connection db = DriverManager.getConnection(h2()); Statement st = db.createStatement()) {
            // Names are quoted because H2 upper-cases unquoted ones and the cache keeps the mixed
            // case.
            assertEquals(Arrays.asList("One", "Two"), column(st.executeQuery("SELECT \"Summary\" FROM \"Calendars\""), "Summary"));
        }
    }

    @Test
    public void offlineAnswersFromTheCache() throws Exception {
        String cache = filled("CacheConnection=" + h2());
        int before = google.requests.size();
        try (Connection conn = connect("Offline=true;" + cache); Statement st = conn.createStatement()) {
            assertEquals(Arrays.asList("Two"), column(st.executeQuery("SELECT Summary FROM Calendars WHERE Kind LIKE 'calendar%' LIMIT 1 OFFSET 1"), "Summary"));
            assertEquals("The connection is offline: INSERT is not allowed.", message(st, "INSERT INTO Calendars (Summary) VALUES ('Three')"));
        }
        assertEquals(before, google.requests.size());
    }

    @Test
    public void dropTableDropsTheCachedTable() throws Exception {
        String cache = filled("CacheConnection=" + h2());
        try (Connection conn = connect("Offline=true;" + cache); Statement st = conn.createStatement()) {
            // DROP TABLE reports 0 rows, and afterwards a SELECT fails because the cache no longer
            // holds the table.
            assertEquals(0, st.executeUpdate("DROP TABLE Calendars"));
            assertEquals("The cache holds no table Calendars.", message(st, "SELECT Summary FROM Calendars"));
        }
    }

    @Test
    public void cacheLocationIsAnH2File() throws Exception {
        // A CacheLocation path must end up as the same H2 file that h2() opens.
        filled("CacheLocation=" + new File(dir.getRoot(), "cache"));
        try (Connection db = DriverManager.getConnection(h2()); Statement st = db.createStatement()) {
            assertEquals(Arrays.asList("One", "Two"), column(st.executeQuery("SELECT \"Summary\" FROM \"Calendars\""), "Summary"));
        }
    }

    @Test
    public void cacheMetadataListsTheCachedTablesOffline() throws Exception {
        String cache = filled("CacheMetadata=true;CacheConnection=" + h2());
        try (Connection conn = connect("Offline=true;" + cache)) {
            assertEquals(Arrays.asList("Calendars"), column(conn.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
            ResultSet rs = conn.getMetaData().getColumns(null, null, "Calendars", "Color%");
            assertTrue(rs.next());
            assertEquals("ColorId INTEGER", rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME"));
        }
    }

    @Test
    public void oracleDialectPagesWithRownum() throws Exception {
        // The cache URL is quoted because it holds a semicolon, which would otherwise end the
        // setting.
        String cache = filled("CacheDriver=oracle.jdbc.OracleDriver;CacheConnection='" + h2() + ";MODE=Oracle'");
        try (Connection conn = connect("Offline=true;" + cache); Statement st = conn.createStatement()) {
            assertEquals(Arrays.asList("Two"), column(st.executeQuery("SELECT Summary FROM Calendars LIMIT 1 OFFSET 1"), "Summary"));
            assertEquals(Arrays.asList("One"), column(st.executeQuery("SELECT Summary FROM Calendars LIMIT 1"), "Summary"));
        }
        try (Connection db = DriverManager.getConnection(h2()); Statement st = db.createStatement()) {
            // The Hidden column as the Oracle dialect created it in H2 must have the type
            // DECFLOAT.
            assertEquals("DECFLOAT", first(st, "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'Hidden'", "DATA_TYPE"));
        }
    }

    /** The GetDeletedRows procedure of the test's database: the rows deleted from a table. */
    public static ResultSet deletedRows(Connection db, String table) throws SQLException {
        PreparedStatement ps = db.prepareStatement("SELECT Id, DeletedAt FROM Deleted WHERE TableName = ?");
        ps.setString(1, table);
        return ps.executeQuery();
    }

    @Test
    public void getDeletedRowsRunsTheProcedure() throws Exception {
        // jdbc:h2:mem:deleted lasts only while db is open, and the EXEC reaches that database by
        // this URL.
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:deleted"); Statement st = db.createStatement();
                Connection conn = LocationProceduresTest.location(); Statement exec = conn.createStatement()) {
            st.execute("CREATE TABLE Deleted (TableName VARCHAR, Id VARCHAR, DeletedAt TIMESTAMP)");
            st.execute("INSERT INTO Deleted VALUES ('Calendars', 'c1', NOW()), ('Contacts', 'p1', NOW()), ('Calendars', 'c2', NOW())");
            st.execute("CREATE ALIAS GetDeletedRows FOR 'cdata.jdbc.googleapps.CacheTest.deletedRows'");
            // Only the Calendars rows, c1 and c2, in insert order. The Contacts row must be left
            // out.
            assertEquals(Arrays.asList("c1", "c2"), column(exec.executeQuery("EXEC GetDeletedRows Connection='jdbc:h2:mem:deleted', Table='Calendars'"), "Id"));
            assertEquals("The connection must be specified.", message(exec, "EXEC GetDeletedRows Table='Calendars'"));
        }
    }
}
