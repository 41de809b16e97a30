package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

/** The CalendarEvents and Colors tables, against the Google stand-in. */
public class CalendarEventsTest extends StandInTest {
    static String event(Statement st, String cal, String summary, String start, String end, boolean allDay) throws Exception {
        return insert(st, "INSERT INTO CalendarEvents (CalendarId, Summary, StartDateTime, EndDateTime, AllDayEvent) VALUES ('"
                + cal + "', '" + summary + "', '" + start + "', '" + end + "', '" + allDay + "')");
    }

    @Test
    public void insertSelectUpdateDelete() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String cal = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Team')");
            String standup = event(st, cal, "Standup", "2024-03-04T09:00:00Z", "2024-03-04T09:30:00Z", false);
            event(st, cal, "Holiday", "2024-03-08", "2024-03-09", true);
            String byId = "WHERE CalendarId = '" + cal + "' AND Id = '" + standup + "'";

            assertEquals(Arrays.asList("Standup", "Holiday"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal + "'"), "Summary"));
            assertEquals("2024-03-04T09:30:00Z", first(st, "SELECT EndDateTime FROM CalendarEvents " + byId, "EndDateTime"));
            assertEquals(1, st.executeUpdate("UPDATE CalendarEvents SET Summary = 'Daily standup' " + byId));
            assertEquals("Daily standup", first(st, "SELECT Summary FROM CalendarEvents " + byId, "Summary"));
            assertEquals(1, st.executeUpdate("DELETE FROM CalendarEvents " + byId));
            assertEquals(Arrays.asList("Holiday"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal + "'"), "Summary"));
        }
    }

    @Test
    public void timeConditionsAndChecks() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String cal = insert(st, "INSERT INTO Calendars (Summary) VALUES ('Dates')");
            event(st, cal, "Early", "2024-03-04T09:00:00Z", "2024-03-04T10:00:00Z", false);
            event(st, cal, "Late", "2024-03-08T09:00:00Z", "2024-03-08T10:00:00Z", false);
            assertEquals(Arrays.asList("Late"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal
                    + "' AND StartDateTime >= '2024-03-05T00:00:00Z'"), "Summary"));
            assertEquals(Arrays.asList("Early"), column(st.executeQuery("SELECT Summary FROM CalendarEvents WHERE CalendarId = '" + cal
                    + "' AND Summary LIKE 'E%'"), "Summary"));
            assertEquals("The EndDate or EndDateTime must be specified.", message(st,
                    "INSERT INTO CalendarEvents (CalendarId, Summary, StartDateTime, AllDayEvent) VALUES ('" + cal + "', 'x', '2024-03-04T09:00:00Z', 'false')"));
            assertEquals("You must either specify the Email in the connection string or the calendar Id in the WHERE clause to query calendar events.",
                    message(st, "SELECT * FROM CalendarEvents"));
        }
    }

    @Test
    public void colorsListBothPalettes() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT Id, CalendarColorId, EventColorId, EventColorBackground FROM Colors");
            rs.next();
            assertEquals("Calendar|1", rs.getString("Id"));
            assertNull(rs.getString("EventColorId"));
            while (rs.next() && rs.getString("Id").startsWith("Calendar|")) ;
            assertEquals("Event|1", rs.getString("Id"));
            assertNull(rs.getString("CalendarColorId"));
            assertEquals("#a4bdfc", rs.getString("EventColorBackground"));
        }
    }
}
