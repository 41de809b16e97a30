package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import LorveTia.CollationLookup;
import LorveTia.MathUtil;

/** SQL functions and CASE in the SELECT list, SET, DROP TABLE and the script formatters. */
public class SqlFunctionsTest extends StandInTest {
    @Test
    public void selectListComputesFunctionsAndCase() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Banana')");
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Team')");
            // ROUND(3.14159, 2) rounds to two places but reads back with five decimals: 3.14000.
            ResultSet rs = st.executeQuery("SELECT UPPER(Summary) AS S, ROUND(3.14159, 2), REPLACE(Summary, 'a', 'o'), "
                    + "CASE WHEN Summary = 'Banana' THEN 'fruit' ELSE 'other' END AS Who FROM Calendars");
            Map<String, String> rows = new HashMap<String, String>();
            while (rs.next()) rows.put(rs.getString("S"), rs.getString(2) + " " + rs.getString(3) + " " + rs.getString("Who"));
            assertEquals("3.14000 Bonono fruit", rows.get("BANANA"));
            assertEquals("3.14000 Teom other", rows.get("TEAM"));
            // Arguments are counted: UPPER takes at most one.
            assertEquals("Function 'UPPER' accepts at most 1 arguments.", message(st, "SELECT UPPER(Summary, 'x') FROM Calendars"));
        }
    }

    @Test
    public void setChangesTheConnectionsSettings() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('One')");
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Two')");
            // SET returns no result set, so execute gives false. MaxResults = 1 makes each request
            // ask for one row.
            assertFalse(st.execute("SET SESSION Timeout = 20, MaxResults = 1"));
            // A bad Timeout is reported whether it comes first, after SET NAMES, or with ONE_SHOT.
            assertEquals("The Timeout must be a whole number of seconds: x", message(st, "SET Timeout = x, MaxResults = 5"));
            assertEquals("The Timeout must be a whole number of seconds: x", message(st, "SET NAMES utf8, Timeout = x"));
            assertEquals("The Timeout must be a whole number of seconds: x", message(st, "SET ONE_SHOT Timeout = x"));
            int before = google.requests.size();
            assertTrue(column(st.executeQuery("SELECT Summary FROM Calendars"), "Summary").contains("Two"));
            List<String> sent = google.requests.subList(before, google.requests.size());
            // The failed SETs above left MaxResults at 1. The first request asks for one row and
            // the second follows pageToken=1.
            assertTrue(sent.get(0).contains("maxResults=1") && sent.get(1).contains("pageToken=1"));
            // A setting with no value is a syntax error.
            assertEquals("Syntax error.", message(st, "SET Timeout"));
        }
    }

    @Test
    public void dropTableIsRefusedWithoutACache() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            assertEquals("DROP TABLE drops a table of a cache database, and the connection has no cache: Calendars is not dropped.",
                    message(st, "DROP TABLE IF EXISTS Calendars"));
        }
    }

    @Test
    public void scriptFormattersGiveTheirValues() throws Exception {
        File dir = Files.createTempDirectory("scripts").toFile();
        Files.write(new File(dir, "data.txt").toPath(), "hello world\n".getBytes("UTF-8"));
        Files.write(new File(dir, "FACTS.RSD").toPath(), ("<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
                + "<rsb:info title='Facts'><attr name='Id' key='true'/><attr name='Ans'/><attr name='Cube'/><attr name='Day'/><attr name='Bytes'/></rsb:info>"
                + "<rsb:script method='GET'><rsb:set attr='action' value='Get'/><rsb:set attr='f.day' value='2024-03-10'/>"
                + "<rsb:set attr='f.path' value='" + new File(dir, "data.txt") + "'/>"
                + "<rsb:call op='googleadoCalendars' out='o'><rsb:set attr='o.Ans' value=\"[o.summary | count('an')]\"/>"
                + "<rsb:set attr='o.Cube' value=\"[o.colorid | def('2') | pow(3)]\"/><rsb:set attr='o.Day' value='[f.day | dayofweek()]'/>"
                + "<rsb:set attr='o.Bytes' value='[f.path | filesize()]'/><rsb:push item='o'/></rsb:call></rsb:script></rsb:script>").getBytes("UTF-8"));
        String id;
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // The row is inserted over a plain connection and read back through the script over a
            // Location connection; both reach the same stub data.
            id = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Banana')");
        }
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=t;Location=" + dir); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT Ans, Cube, Day, Bytes FROM Facts WHERE Id = '" + id + "'");
            assertTrue(rs.next());
            // count('an') on Banana gives 2. The missing colorid defaults to 2, and 2 cubed is 8.
            // 2024-03-10 gives 6. "hello world\n" is 12 bytes.
            assertEquals("2 8 6 12", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
        }
    }

    @Test
    public void collationsByCode() {
        assertEquals("SQL_Latin1_General_CP1_CI_AS", CollationLookup.findByCode(38735446068L).getName());
        assertEquals("Japanese_CI_AS", CollationLookup.findByHexCode("0x1104d00000").getName());
        assertEquals("Latin1_General_CI_AS", CollationLookup.findByHexCode("0x904d00000").getName());
        assertEquals("Latin1_General_CI_AI", CollationLookup.findByHexCode("0x904f00000").getName());
        assertNull(CollationLookup.findByCode(12345L));
    }

    @Test
    public void randomDoublesDifferFromCallToCall() {
        HashSet<Double> seen = new HashSet<Double>();
        for (int i = 0; i < 100; i++) seen.add(MathUtil.randomDouble());
        // 100 calls must give 100 distinct values.
        assertEquals(100, seen.size());
    }
}
