package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import LorveTia.EventMoveCommand;
import LorveTia.ExecutionContext;
import LorveTia.Record;
import LorveTia.SettingsStore;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** The CalendarEvents and Colors tables, against the Google stand-in. */
public class CalendarEventsTest extends StandInTest {
    /**
     * Arguments go into the SQL as they are and must not contain a single quote. Returns the new
     * event's Id.
     */
    static String event(Statement st, String cal, String summary, String start, String end, boolean allDay) throws Exception {
        return insert(st, "INSERT INTO CalendarEvents (CalendarId, Summary, StartDateTime, EndDateTime, AllDayEvent) VALUES ('"
                + cal + "', '" + summary + "', '" + start + "', '" + end + "', '" + allDay + "')");
    }

    /** A new calendar with the events Standup (March 4th, 9:00) and Holiday (all day, March 8th); answers its Id and Standup's. */
    static String[] standupAndHoliday(Statement st) throws Exception {
        String cal = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Team')");
        String standup = event(st, cal, "Standup", "2024-03-04T09:00:00Z", "2024-03-04T09:30:00Z", false);
        event(st, cal, "Holiday", "2024-03-08", "2024-03-09", true);
        // The second element is a WHERE clause selecting Standup, ready to append to a statement.
        return new String[] { cal, "WHERE CalendarId = '" + cal + "' AND Id = '" + standup + "'" };
    }

    static java.util.List<String> summaries(Statement st, String cal) throws Exception {
        return column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal + "'"), "Summary");
    }

    @Test
    public void insertFlattensTheNestedFields() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String cal = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Team')");
            // Multi-valued columns take lists separated by ';' and read back joined with '; ', so
            // 'email;popup' becomes "email; popup".
            String id = insert(st, "INSERT INTO CalendarEvents (CalendarId, Summary, StartDateTime, EndDateTime, AllDayEvent, Recurrences,"
                    + " AttendeesAggregate, RemindersUseDefault, ReminderOverrideMethods, ReminderOverrideMinutes,"
                    + " ExtendedPropertiesSharedKey, ExtendedPropertiesSharedValue) VALUES ('" + cal + "', 'Standup',"
                    + " '2024-03-04T09:00:00Z', '2024-03-04T09:30:00Z', 'false', 'RRULE:FREQ=DAILY;COUNT=5',"
                    + " '<AttendeesAggregate><row><AttendeesEmail>ann@example.com</AttendeesEmail><AttendeesDisplayName>Ann</AttendeesDisplayName></row>"
                    + "<row><AttendeesEmail>bob@example.com</AttendeesEmail></row></AttendeesAggregate>',"
                    + " 'false', 'email;popup', '10;30', 'room', '4')");
            ResultSet rs = st.executeQuery("SELECT * FROM CalendarEvents WHERE CalendarId = '" + cal + "' AND Id = '" + id + "'");
            assertTrue(rs.next());
            assertEquals("RRULE:FREQ=DAILY;COUNT=5", rs.getString("Recurrences"));
            assertEquals("ann@example.com; bob@example.com", rs.getString("AttendeesEmails"));
            assertTrue(rs.getString("AttendeesAggregate").contains("<AttendeesDisplayName>Ann</AttendeesDisplayName>"));
            assertEquals("email; popup", rs.getString("ReminderOverrideMethods"));
            assertEquals("10; 30", rs.getString("ReminderOverrideMinutes"));
            assertEquals("4", rs.getString("ExtendedPropertiesSharedValue"));
            assertEquals("You must either specify the Email in the connection string or the calendar Id in the WHERE clause to query calendar events.",
                    message(st, "INSERT INTO CalendarEvents (Summary, StartDateTime, EndDateTime, AllDayEvent) VALUES ('x', '2024-03-04T09:00:00Z', '2024-03-04T10:00:00Z', 'false')"));
            assertEquals("The EndDate or EndDateTime must be specified.", message(st,
                    "INSERT INTO CalendarEvents (CalendarId, Summary, StartDateTime, AllDayEvent) VALUES ('" + cal + "', 'x', '2024-03-04T09:00:00Z', 'false')"));
        }
    }

    @Test
    public void selectSendsTheTimeWindowToGoogle() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String cal = standupAndHoliday(st)[0];
            assertEquals(Arrays.asList("Standup", "Holiday"), summaries(st, cal));
            // Standup starts before the lower bound, so only Holiday falls in the window.
            PreparedStatement ps = conn.prepareStatement("SELECT Summary, AllDayEvent FROM CalendarEvents WHERE CalendarId = ? AND StartDateTime >= ? AND EndDateTime <= ?");
            ps.setString(1, cal);
            ps.setString(2, "2024-03-05T00:00:00Z");
            ps.setString(3, "2024-03-10T00:00:00Z");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("Holiday", rs.getString("Summary"));
            assertTrue(rs.getBoolean("AllDayEvent"));
            String sent = google.requests.get(google.requests.size() - 1);
            // The bounds must reach Google URL-encoded as timeMin and timeMax, with colons as %3A,
            // and not only be applied locally.
            assertTrue(sent, sent.contains("timeMin=2024-03-05T00%3A00%3A00Z") && sent.contains("timeMax=2024-03-10T00%3A00%3A00Z"));
            assertEquals(Arrays.asList("Standup"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal
                    + "' AND Summary LIKE 'S%'"), "Summary"));
            assertEquals(Arrays.asList("Holiday"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal
                    + "' AND AllDayEvent = 'true'"), "Summary"));
            assertEquals("You must either specify the Email in the connection string or the calendar Id in the WHERE clause to query calendar events.",
                    message(st, "SELECT * FROM CalendarEvents"));
        }
    }

    @Test
    public void selectReadsEveryPageUpToMaxItems() throws Exception {
        // MaxResults=1 puts one event on each page, so reading two events needs a second page,
        // requested with pageToken=1.
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;MaxResults=1");
                Statement st = conn.createStatement()) {
            String cal = standupAndHoliday(st)[0];
            assertEquals(Arrays.asList("Standup", "Holiday"), summaries(st, cal));
            assertTrue(google.requests.get(google.requests.size() - 1).contains("pageToken=1"));
            // MaxItems in the WHERE clause caps the result at one row.
            assertEquals(Arrays.asList("Standup"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal
                    + "' AND MaxItems = '1'"), "Summary"));
            // With maxRows 1, Holiday must still come back, so the limit is applied after Standup
            // is filtered out.
            st.setMaxRows(1);
            assertEquals(Arrays.asList("Holiday"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal
                    + "' AND Summary <> 'Standup'"), "Summary"));
        }
    }

    /** A time zone holding a '+' reaches Google whole, for one event and for the list. */
    @Test
    public void timeZoneIsSentEncoded() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;TimeZone=Etc/GMT+5");
                Statement st = conn.createStatement()) {
            String[] cal = standupAndHoliday(st);
            // Etc/GMT+5 is five hours behind UTC, since the tz database inverts the sign. So
            // 09:00Z reads as 04:00-05:00.
            assertEquals("2024-03-04T04:00:00-05:00", first(st, "SELECT StartDateTime FROM CalendarEvents " + cal[1], "StartDateTime"));
            // The same value when listing the calendar, so the encoded zone also reaches the list
            // request.
            assertEquals("2024-03-04T04:00:00-05:00", first(st, "SELECT StartDateTime FROM CalendarEvents WHERE CalendarId = '" + cal[0] + "'", "StartDateTime"));
        }
    }

    /** Every extended property and gadget preference of an event is given, on a read and on a move. */
    @Test
    public void everyPropertyOfAGroupIsGiven() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String cal = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Team')"), to = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Other')");
            Record in = new Record();
            in.add("header:name", "Authorization");
            in.add("header:value", "Bearer test-token");
            in.set("contenttype", "application/json");
            // Posted over HTTP to give the event one private and two shared extended properties
            // and two gadget preferences.
            in.set("data", "{\"summary\":\"Demo\",\"start\":{\"dateTime\":\"2024-03-05T09:00:00Z\"},\"end\":{\"dateTime\":\"2024-03-05T10:00:00Z\"},"
                    + "\"extendedProperties\":{\"private\":{\"a\":\"1\"},\"shared\":{\"b\":\"2\",\"c\":\"3\"}},\"gadget\":{\"preferences\":{\"x\":\"7\",\"y\":\"8\"}}}");
            // Takes the first "id" value out of the JSON reply.
            String id = HttpTest.request(in).doPostUrl(google.baseUrl() + "/calendar/v3/calendars/" + URLEncoder.encode(cal, "UTF-8") + "/events").replaceAll("(?s).*?\"id\":\"([^\"]+)\".*", "$1");
            // Reads once by Id and once by listing the calendar, and both paths must give both
            // preferences.
            for (String where : new String[] {" AND Id = '" + id + "'", ""}) {
                String gadget = first(st, "SELECT GadgetAggregate FROM CalendarEvents WHERE CalendarId = '" + cal + "'" + where, "GadgetAggregate");
                assertTrue(gadget, gadget.contains("<GadgetPreferencesKey>x</GadgetPreferencesKey>") && gadget.contains("<GadgetPreferencesKey>y</GadgetPreferencesKey>"));
            }
            in = new Record();
            in.set("oauthaccesstoken", "test-token");
            in.set("calendarid", cal);
            in.set("id", id);
            in.set("destination", to);
            SettingsStore[] moved = new SettingsStore[1];
            new EventMoveCommand().execute(new ExecutionContext(in, new Record(), new Hashtable(), row -> moved[0] = row));
            // The moved row lists every key of each group, one value per key, under lower-case
            // column names.
            assertEquals(Arrays.asList("a"), Arrays.asList(moved[0].getValues("extendedPropertiesprivatekey")));
            assertEquals(Arrays.asList("b", "c"), Arrays.asList(moved[0].getValues("extendedPropertiessharedkey")));
        }
    }

    @Test
    public void updateById() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String[] cal = standupAndHoliday(st);
            assertEquals(1, st.executeUpdate("UPDATE CalendarEvents SET Summary = 'Daily standup', Location = 'Room 4' " + cal[1]));
            assertEquals("Room 4", first(st, "SELECT Location FROM CalendarEvents " + cal[1], "Location"));
            assertEquals(Arrays.asList("Daily standup", "Holiday"), summaries(st, cal[0]));
            assertEquals("You must specify the Id (event Id) of the event you want to update.",
                    message(st, "UPDATE CalendarEvents SET Summary = 'x' WHERE CalendarId = '" + cal[0] + "'"));
        }
    }

    @Test
    public void deleteById() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String[] cal = standupAndHoliday(st);
            assertEquals(1, st.executeUpdate("DELETE FROM CalendarEvents " + cal[1]));
            assertEquals(Arrays.asList("Holiday"), summaries(st, cal[0]));
        }
    }

    @Test
    public void colorsListBothPalettes() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT Id, CalendarColorId, EventColorId, EventColorBackground FROM Colors");
            rs.next();
            // Calendar colours come first as "Calendar|n" with no event columns, and then event
            // colours as "Event|n".
            assertEquals("Calendar|1", rs.getString("Id"));
            assertNull(rs.getString("EventColorId"));
            while (rs.next() && rs.getString("Id").startsWith("Calendar|")) ;
            assertEquals("Event|1", rs.getString("Id"));
            assertNull(rs.getString("CalendarColorId"));
            assertEquals("#a4bdfc", rs.getString("EventColorBackground"));
        }
    }
}
