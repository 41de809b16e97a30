package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/** The OAuth, Authenticate and Google Data procedures, and sys_connect. */
public class ProceduresTest extends StandInTest {
    @Test
    public void oauth() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthClientId=app;OAuthClientSecret=secret"); Statement st = conn.createStatement()) {
            String url = first(st, "EXEC GetOAuthAuthorizationURL State='s1'", "URL");
            // The URL carries the out-of-band redirect URI and the percent-encoded scopes, with
            // %20 between them, then ends with the State given.
            assertTrue(url, url.startsWith("https://accounts.google.com/o/oauth2/auth?client_id=app&redirect_uri=urn%3Aietf%3Awg%3Aoauth%3A2.0%3Aoob&scope=https%3A%2F%2Fwww.google.com%2Fcalendar%2Ffeeds%2F"));
            assertTrue(url, url.endsWith("%20https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fdrive&response_type=code&approval_prompt=auto&access_type=online&state=s1"));
            String refresh = first(st, "EXEC GetOAuthAccessToken Verifier='4/code'", "OAuthRefreshToken");
            // The refresh token returned by GetOAuthAccessToken can be traded at once for a new
            // access token.
            assertTrue(first(st, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + refresh + "'", "OAuthAccessToken").startsWith("ya29."));
            assertEquals("The Verifier must be specified: it is the code returned by Google once access was granted.", message(st, "EXEC GetOAuthAccessToken"));
        }
    }

    @Test
    public void googleDataAndSignIn() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // The AuthToken returned for these credentials is 48 characters long.
            assertEquals(48, first(st, "EXEC Authenticate User='ann@example.com', Password='pw', Service='cp'", "AuthToken").length());
            // An empty Password counts as missing.
            assertTrue(message(st, "EXEC Authenticate User='ann@example.com', Password='', Service='cp'").startsWith("The User, Password and Service must be specified."));
            st.executeQuery("SELECT * FROM sys_connect").close();

            insert(st, "INSERT INTO ContactGroups (Group) VALUES ('Readers')");
            String feed = "URL='https://www.google.com/m8/feeds/groups/default/full', Query='q=Readers'";
            String edit = first(st, "EXEC SearchGoogleData " + feed, "EditLink");
            // A Title with &, < and > comes back unchanged after the round trip through the feed.
            assertEquals("R&D <new>", first(st, "EXEC UpdateGoogleData EditLink='" + edit + "', Title='R&D <new>'", "Title"));
            // The same EditLink still works for a second update.
            assertEquals("Writers", first(st, "EXEC UpdateGoogleData EditLink='" + edit + "', Title='Writers'", "Title"));
            // The parameter is spelt Editlink here and the delete still succeeds, so parameter
            // names are matched regardless of case.
            assertEquals("true", first(st, "EXEC DeleteGoogleData Service='cp', Editlink='" + edit + "'", "Success"));
            // Once deleted, the renamed group is no longer found.
            assertTrue(column(st.executeQuery("EXEC SearchGoogleData URL='https://www.google.com/m8/feeds/groups/default/full', Query='q=Writers'"), "Id").isEmpty());
        }
    }
}
