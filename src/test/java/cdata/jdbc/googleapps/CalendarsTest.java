package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** SQL on the Calendars table through the driver, against the Google stand-in. */
public class CalendarsTest extends StandInTest {
    /**
     * The returned value is used as the calendar's Id by every test in this class. The summary is
     * placed in the SQL unescaped, so it must not contain a single quote.
     */
    static String calendar(Statement st, String summary) throws SQLException {
        return insert(st, "INSERT INTO Calendars (Summary, Location) VALUES ('" + summary + "', 'Paris')");
    }

    @Test
    public void insertSelectUpdateDelete() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String work = calendar(st, "Work");
            String home = calendar(st, "Home");

            PreparedStatement ps = conn.prepareStatement("SELECT Id, Summary, Location, ColorId FROM Calendars WHERE Id = ?");
            ps.setString(1, work);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("Work", rs.getString("Summary"));
            assertEquals("Paris", rs.getString(3));
            // ColorId is reported as INTEGER in the metadata, even though the UPDATE below passes
            // it as the quoted string '5'.
            assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(4));
            assertFalse(rs.next());

            assertEquals(1, st.executeUpdate("UPDATE Calendars SET Summary = 'Office' WHERE Id = '" + work + "'"));
            // Multi-valued columns take semicolon-separated lists. They read back with a space
            // after each semicolon, which is why the check below expects "email; popup" and not
            // the form written here.
            assertEquals(1, st.executeUpdate("UPDATE Calendars SET ColorId = '5', ReminderMethods = 'email;popup', ReminderMinutes = '10;30' WHERE Id = '" + work + "'"));
            rs = st.executeQuery("SELECT * FROM Calendars WHERE Id = '" + work + "'");
            assertTrue(rs.next());
            assertEquals("Office", rs.getString("Summary"));
            assertEquals(5, rs.getInt("ColorId"));
            assertEquals("email; popup", rs.getString("ReminderMethods"));

            // After Work is deleted, Home must be the only row, so no calendars may be left over
            // from other tests.
            assertEquals(1, st.executeUpdate("DELETE FROM Calendars WHERE Id = '" + work + "'"));
            rs = st.executeQuery("SELECT Id FROM Calendars");
            assertTrue(rs.next());
            assertEquals(home, rs.getString(1));
            assertFalse(rs.next());
        }
    }

    @Test
    public void theLocationSettingIsNoColumnValue() throws Exception {
        // Location here is a connection setting naming a folder, not a column value. A calendar
        // inserted without a Location must still read back null.
        try (Connection conn = DocumentsTest.connect("Location=" + DocumentsTest.LOCATION); Statement st = conn.createStatement()) {
            String id = insert(st, "INSERT INTO Calendars (Summary) VALUES ('NoLoc')");
            assertEquals(1, st.executeUpdate("UPDATE Calendars SET ColorId = '3' WHERE Id = '" + id + "'"));
            assertEquals(null, first(st, "SELECT Location FROM Calendars WHERE Id = '" + id + "'", "Location"));
            st.executeUpdate("DELETE FROM Calendars WHERE Id = '" + id + "'");
        }
    }

    @Test
    public void checksReachTheCaller() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            assertEquals("You must specify a calendar summary (title) to create a calendar.",
                    message(st, "INSERT INTO Calendars (Description) VALUES ('no title')"));
            assertEquals("Only filtering by Id is supported for the Calendars table.",
                    message(st, "SELECT * FROM Calendars WHERE Summary = 'Work'"));
            assertEquals("The column Colour does not exist in the Calendars table.",
                    message(st, "SELECT * FROM Calendars WHERE Colour = 'red'"));
            // Hidden cannot be set in the same UPDATE as the other fields.
            assertTrue(message(st, "UPDATE Calendars SET Hidden = true, Summary = 'x' WHERE Id = 'a'").startsWith("You can update only either one"));
            // Kind alone is not enough; the UPDATE must set at least one of the columns the
            // message lists.
            assertTrue(message(st, "UPDATE Calendars SET Kind = 'x' WHERE Id = 'a'").startsWith("You must specify at least one of ColorId"));
            assertEquals("The column Colour does not exist in the Calendars table.", message(st, "SELECT Colour FROM Calendars"));
            // Id accepts only an equality comparison, and IN is refused while parsing.
            assertEquals("Syntax error: Expected a comparison after Id but found IN.", message(st, "SELECT * FROM Calendars WHERE Id IN ('a')"));
            // An unset parameter is accepted by prepareStatement and fails only when the statement
            // runs.
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM Calendars WHERE Id = ?");
            try {
                ps.executeQuery();
                fail();
            } catch (SQLException ex) {
                assertEquals("No value is set for parameter 1.", ex.getMessage());
            }
        }
        // A connection without OAuthAccessToken still opens; the missing token is reported on the
        // first query.
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:Timeout=30"); Statement st = conn.createStatement()) {
            assertTrue(message(st, "SELECT * FROM Calendars").startsWith("You must provide the OAuth access token."));
        }
    }

    @Test
    public void connectionStringAndReadonly() throws Exception {
        // The quoted token keeps its semicolon, so 'a;b' is one value and does not split the
        // string. Readonly refuses INSERT but still allows SELECT.
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken='a;b';Readonly=true"); Statement st = conn.createStatement()) {
            assertEquals("The connection is read-only: INSERT is not allowed.", message(st, "INSERT INTO Calendars (Summary) VALUES ('x')"));
            st.executeQuery("SELECT * FROM Calendars").close();
        }
        try {
            // A Timeout that is not a whole number fails at getConnection, not at the first query.
            DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=x;Timeout=soon");
            fail();
        } catch (SQLException ex) {
            assertEquals("The Timeout must be a whole number of seconds: soon", ex.getMessage());
        }
        List<String> info = new ArrayList<String>();
        // Property names come back in lower case, and readonly is expected before timeout whatever
        // their order in the URL.
        for (DriverPropertyInfo p : new GoogleAppsDriver().getPropertyInfo("jdbc:googleapps:Timeout=7;Readonly=true", new Properties())) {
            if (p.name.equals("timeout") || p.name.equals("readonly")) info.add(p.name + "=" + p.value);
        }
        assertEquals(Arrays.asList("readonly=true", "timeout=7"), info);
    }

    @Test
    public void metadataFromTheScripts() throws Exception {
        try (Connection conn = connect()) {
            // Cal% matches both tables, returned sorted by name. REMARKS carries the description
            // text of the table.
            ResultSet tables = conn.getMetaData().getTables(null, null, "Cal%", null);
            assertTrue(tables.next());
            assertEquals("CalendarEvents", tables.getString("TABLE_NAME"));
            assertTrue(tables.next());
            assertEquals("Calendars", tables.getString("TABLE_NAME"));
            assertEquals("Create, update, delete, and query calendars in Google.", tables.getString("REMARKS"));
            assertFalse(tables.next());
            ResultSet columns = conn.getMetaData().getColumns(null, null, "Calendars", "Hidden");
            assertTrue(columns.next());
            assertEquals(Types.BOOLEAN, columns.getInt("DATA_TYPE"));
            // Hidden is the tenth column of Calendars, so reordering the table's columns changes
            // this.
            assertEquals(10, columns.getInt("ORDINAL_POSITION"));
        }
    }
}
