package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** OAuthSettingsLocation keeps the tokens the OAuth procedures get; InitiateOAuth connects with them. */
public class OAuthSettingsTest extends StandInTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static Properties read(File file) throws IOException {
        Properties p = new Properties();
        try (FileReader in = new FileReader(file)) {
            p.load(in);
        }
        return p;
    }

    /**
     * Counts the POSTs to the token endpoint in the stub's request log. The log is shared by the
     * whole test class, so callers compare counts taken before and after.
     */
    static long tokenRequests() {
        return google.requests.stream().filter(r -> r.startsWith("POST /o/oauth2/token")).count();
    }

    @Test
    public void settingsLocationKeepsTheTokens() throws Exception {
        File file = dir.newFile();
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthClientId=app;OAuthClientSecret=secret;OAuthSettingsLocation=" + file);
                Statement st = conn.createStatement()) {
            String token = first(st, "EXEC GetOAuthAccessToken Verifier='4/code'", "OAuthAccessToken");
            Properties saved = read(file);
            assertEquals(token, saved.getProperty("OAuthAccessToken"));
            assertTrue(saved.getProperty("OAuthRefreshToken").startsWith("1//"));
            // OAuthExpiresAt is saved as an ISO-8601 instant, at least 3500 seconds ahead of now.
            assertTrue(Instant.parse(saved.getProperty("OAuthExpiresAt")).isAfter(Instant.now().plusSeconds(3500)));
        }
    }

    @Test
    public void initiateOAuthRefreshesTheSavedToken() throws Exception {
        File file = dir.newFile();
        String url = "jdbc:googleapps:InitiateOAuth=True;OAuthClientId=app;OAuthClientSecret=secret;OAuthSettingsLocation=" + file;
        // With InitiateOAuth and an empty settings file, the connection fails at once with the
        // message below.
        try {
            DriverManager.getConnection(url);
            fail("connected with nothing saved");
        } catch (SQLException ex) {
            assertEquals("No OAuth token is saved in the OAuthSettingsLocation " + file + ": get one with GetOAuthAuthorizationURL and GetOAuthAccessToken first.", ex.getMessage());
        }
        try (FileWriter out = new FileWriter(file)) {
            // The expiry lies in the past, so the first connection must refresh the token.
            out.write("OAuthAccessToken=old\nOAuthRefreshToken=1//r\nOAuthExpiresAt=2020-01-01T00:00:00Z\n");
        }
        long before = tokenRequests();
        for (int i = 0; i < 2; i++) {
            try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
                st.executeQuery("SELECT * FROM Calendars").close();
            }
        }
        // Two connections make only one token request. The first refreshes and saves the new
        // token; the second uses the saved one.
        assertEquals(before + 1, tokenRequests());
        assertNotEquals("old", read(file).getProperty("OAuthAccessToken"));
    }
}
