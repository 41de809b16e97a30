package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import googlestub.TalkStubServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Search procedure against the web search stand-in, and SendIM and ListBuddies against the Google Talk one. */
public class SearchAndTalkTest extends StandInTest {
    static TalkStubServer talk;

    @BeforeClass
    public static void startTalk() throws Exception {
        // Port 0 lets the OS pick a free port; address() reports the one chosen.
        talk = TalkStubServer.start(0);
        // The address and the trust store are set before any connection opens, so the driver finds
        // the Talk server and trusts its certificate.
        System.setProperty("googleapps.talkserver", talk.address());
        System.setProperty("javax.net.ssl.trustStore", TalkStubServer.class.getResource("talk.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // Ann's token matches the OAuthAccessToken used by talkConnect.
        talk.addUser("ann@example.com", "test-token");
        talk.addUser("bob@example.com", "bob-token");
        talk.setNickname("bob@example.com", "Bobby");
        talk.addContact("ann@example.com", "bob@example.com", "both", "Bob", "Friends");
        // Cy has a "to" subscription and no nickname.
        talk.addContact("ann@example.com", "cy@example.com", "to", "Cy", "Work");
    }

    @AfterClass
    public static void stopTalk() {
        talk.stop();
    }

    static Connection talkConnect() throws Exception {
        return DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;Email=ann@example.com;Timeout=30");
    }

    @Test
    public void search() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            List<String> first = column(st.executeQuery("EXEC Search Search='coffee'"), "TitleNoFormatting");
            assertEquals(8, first.size());
            // Start='8' asks for the second page, and CurrentPageIndex 1 shows the index starts at
            // 0.
            ResultSet rs = st.executeQuery("EXEC Search Search='coffee', Start='8'");
            assertTrue(rs.next());
            assertEquals("11", rs.getString("EstimatedResultCount"));
            assertEquals("1", rs.getString("CurrentPageIndex"));
            assertTrue(rs.getString("Content"), rs.getString("Content").contains("<b>coffee</b>"));
            // rs.next() already took one row, so rows two and three remain. The two pages hold 8 +
            // 3 = 11 rows, matching EstimatedResultCount.
            assertEquals(2, column(rs, "URL").size());
            // With Safesearch OFF the estimate becomes 12.
            assertEquals("12", first(st, "EXEC Search Search='coffee', Safesearch='OFF'", "EstimatedResultCount"));
            assertEquals("You must specify the Search terms.", message(st, "EXEC Search Search=''"));
        }
    }

    @Test
    public void listBuddies() throws Exception {
        try (Connection conn = talkConnect(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("EXEC ListBuddies");
            StringBuilder buddies = new StringBuilder();
            while (rs.next()) buddies.append(rs.getString("Id") + " " + rs.getString("Name") + " " + rs.getString("Nickname") + " " + rs.getString("Group") + " " + rs.getString("Subscription") + ";");
            assertTrue(buddies.toString(), buddies.toString().contains("bob@example.com Bob Bobby Friends 3;"));
            // Subscriptions come back as numbers: "both" is 3 and "to" is 1. Cy's missing nickname
            // leaves two spaces.
            assertTrue(buddies.toString(), buddies.toString().contains("cy@example.com Cy  Work 1;"));
        }
    }

    @Test
    public void sendIM() throws Exception {
        try (Connection conn = talkConnect(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("EXEC SendIM BuddyId='bob@example.com', Message='Lunch at noon?'");
            assertTrue(rs.next());
            assertEquals("true", rs.getString("Success"));
            assertEquals("ann@example.com", rs.getString("Sender"));
            // The stand-in relays the message on its own threads.
            for (int i = 0; i < 200 && talk.messages("bob@example.com").isEmpty(); i++) Thread.sleep(100);
            assertEquals(List.of("ann@example.com: Lunch at noon?"), talk.messages("bob@example.com"));
        }
    }
}
