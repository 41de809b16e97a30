package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The Tasks, Google+ and Spreadsheets handlers, through the procedure scripts of a Location folder. */
public class LocationProceduresTest extends StandInTest {
    static Connection location() throws SQLException {
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        return DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;Location=" + new File("src/test/resources/location").getAbsolutePath());
    }

    @Test
    public void listTasks() throws Exception {
        google.tasks.addTask("work", Map.of("title", "Write report", "due", "2024-03-05T00:00:00Z"));
        google.tasks.addTask("work", Map.of("title", "Send report", "status", "completed"));
        // The deleted task is hidden unless ShowDeleted is set.
        google.tasks.addTask("work", Map.of("title", "Old report", "deleted", true));
        try (Connection conn = location(); Statement st = conn.createStatement()) {
            // The default listing keeps the completed task and drops the deleted one.
            assertEquals(Arrays.asList("Write report", "Send report"), column(st.executeQuery("EXEC ListTasks TaskListId='work'"), "Title"));
            // MaxResults 1 cuts the list after one task and returns a token for the next page.
            String next = first(st, "EXEC ListTasks TaskListId='work', MaxResults='1', ShowDeleted='true'", "NextPageToken");
            // The token is reused with ShowCompleted off, and the second page holds only the
            // deleted task.
            assertEquals(Arrays.asList("Old report"), column(st.executeQuery("EXEC ListTasks TaskListId='work', MaxResults='1', ShowDeleted='true', ShowCompleted='false', PageToken='" + next + "'"), "Title"));
            // The error names the parameter in lower case.
            assertEquals("The 'tasklistid' parameter must be specified.", message(st, "EXEC ListTasks MaxResults='5'"));
        }
    }

    @Test
    public void getActivity() throws Exception {
        String first = google.plus.addActivity("Ann Lee", "Hello & welcome"), second = google.plus.addActivity("Bob Ray", "Second post");
        try (Connection conn = location(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("EXEC GetActivity Id='" + first + "'");
            rs.next();
            // The family name is split from the display name, the ampersand comes back
            // HTML-escaped, and access reads public.
            assertEquals(Arrays.asList("Lee", "Hello &amp; welcome", "public"),
                    Arrays.asList(rs.getString("ActorNameFamilyName"), rs.getString("ObjectContent"), rs.getString("AccessItemsType")));
            assertEquals("Bob Ray", first(st, "EXEC GetActivity Id='" + second + "'", "ActorDisplayName"));
            assertEquals("The Id must be specified.", message(st, "EXEC GetActivity"));
        }
    }

    @Test
    public void deleteWorksheet() throws Exception {
        String key = google.sheets.addSpreadsheet("Budget", "2023", "2024", "2025");
        try (Connection conn = location(); Statement st = conn.createStatement()) {
            // The worksheet can be found by spreadsheet name or by Id. Success here is lower-case
            // true, unlike UploadDocument's TRUE.
            assertEquals("true", first(st, "EXEC DeleteWorksheet Name='Budget', Worksheet='2023'", "Success"));
            assertEquals("true", first(st, "EXEC DeleteWorksheet Id='" + key + "', Worksheet='2024'", "Success"));
            // Deleting the same worksheet again fails, since it is already gone.
            assertEquals("The specified spreadsheet or worksheet cannot be found.", message(st, "EXEC DeleteWorksheet Name='Budget', Worksheet='2023'"));
            // Without a feed link, Id or name there is nothing to look the spreadsheet up by.
            assertEquals("The feed link, Id, or name must be specified.", message(st, "EXEC DeleteWorksheet Worksheet='2024'"));
        }
    }
}
