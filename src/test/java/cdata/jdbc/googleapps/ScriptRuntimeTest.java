package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.AtomFeedWriter;
import LorveTia.AttributeItem;
import LorveTia.OperationException;
import LorveTia.RowReceiver;
import LorveTia.JsonReader;
import LorveTia.Record;
import LorveTia.RemoteFeedCaller;
import LorveTia.RequestContext;
import LorveTia.ScriptEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A Location script with rsb:cache and _session, and the Atom and OData JSON writers on the rows of a SELECT. */
public class ScriptRuntimeTest extends StandInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cachedScript() throws Exception {
        File script = new File(folder.getRoot(), "Cached.rsd");
        Files.write(script.toPath(), ("<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'><rsb:info title='Cached'>"
                + "<attr name='Id' xs:type='string' key='true'/><attr name='Summary' xs:type='string'/><attr name='Seen' xs:type='string'/></rsb:info>"
                + "<rsb:script method='GET'><rsb:cache file='cached.rss' duration='10'/><rsb:set attr='_session.seen' value='yes'/><rsb:set attr='action' value='Get'/>"
                + "<rsb:call op='googleadoCalendars' out='out' ignoreprefix='gcl'><rsb:set attr='out.Seen' value='[_session.seen]'/><rsb:push item='out'/></rsb:call>"
                + "</rsb:script></rsb:script>").getBytes("UTF-8"));
        // The script is dated an hour back so that it is older than the cache file the first
        // SELECT writes.
        script.setLastModified(System.currentTimeMillis() - 3600000);
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=t;Location=" + folder.getRoot()); Statement st = conn.createStatement()) {
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Cached one')");
            // The first SELECT fetches Calendars and writes cached.rss. The row count is whatever
            // the stub holds at that moment.
            int rows = column(st.executeQuery("SELECT Summary FROM Cached"), "Summary").size();
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Not cached')");
            // Within the 10-second duration the second SELECT is answered from cached.rss, so the
            // row inserted after it is not counted.
            assertEquals(rows, column(st.executeQuery("SELECT Summary FROM Cached"), "Summary").size());
            // _session.seen, set before the call, is visible inside it and is kept in the cached
            // rows.
            assertEquals("yes", first(st, "SELECT Seen FROM Cached", "Seen"));
            assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "cached.rss").toPath()), "UTF-8").contains("<summary>Cached one</summary>"));
        }
    }

    /** A character whose bytes stand on both sides of the cache file's 2048th byte is read back whole. */
    @Test
    public void cachedRowsKeepACharacterOnAReadBoundary() throws Exception {
        File script = new File(folder.getRoot(), "Cached.rsd");
        Files.write(script.toPath(), ("<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'><rsb:info title='Cached'><attr name='Summary' xs:type='string'/></rsb:info>"
                + "<rsb:script method='GET'><rsb:cache file='cached.rss' duration='10'/></rsb:script></rsb:script>").getBytes("UTF-8"));
        // Dated back for the same reason as in cachedScript.
        script.setLastModified(System.currentTimeMillis() - 3600000);
        // head is 29 bytes and is followed by 2018 x's, 2047 bytes in all. The euro sign's three
        // UTF-8 bytes therefore take bytes 2048 to 2050.
        String head = "<rss><channel><item><summary>", summary = "x".repeat(2047 - head.length()) + "\u20ac";
        Files.write(new File(folder.getRoot(), "cached.rss").toPath(), (head + summary + "</summary></item></channel></rss>").getBytes("UTF-8"));
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=t;Location=" + folder.getRoot()); Statement st = conn.createStatement()) {
            assertEquals(summary, first(st, "SELECT Summary FROM Cached", "Summary"));
        }
    }

    /**
     * Builds a LorveTia class by name through its no-argument constructor, which need not be
     * public.
     */
    static Object make(String name) throws Exception {
        Constructor<?> c = Class.forName("LorveTia." + name).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void feedWriters() throws Exception {
        RequestContext atom = new RequestContext(), json = new RequestContext();
        Object schema = make("SchemaParser");
        // The schema parser reads the columns of CALENDARS.RSD. Both writers then use it as the
        // Calendars operation's schema.
        ScriptEngine.forName("CALENDARS.RSD", new Record()).describe((RowReceiver) schema);
        for (RequestContext ctx : new RequestContext[] { atom, json }) {
            ctx.getAttributes().setAttribute("odata:title", "Calendars");
            ctx.getAttributes().setAttribute("_opname", "Calendars");
            ctx.state.operations.put("Calendars", schema);
        }
        AtomFeedWriter writer = new AtomFeedWriter();
        atom.writer = writer;
        writer.readRequestInfo(atom);
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            insert(st, "INSERT INTO Calendars (Summary) VALUES ('Fish & <Chips>')");
            ResultSet rs = st.executeQuery("SELECT Id, Summary FROM Calendars");
            while (rs.next() && !rs.getString("Summary").startsWith("Fish")) ;
            AttributeItem row = new AttributeItem();
            row.setAttribute("Summary", rs.getString("Summary"));
            row.setAttribute("Id", rs.getString("Id"));
            atom.addItem(row);
            json.addItem(row);
        }
        writer.endFeed(atom);
        byte[] xml = ((ByteArrayOutputStream) atom.outputStream).toByteArray();
        // The Atom output must parse as XML and give the text back whole, so &, < and > have to be
        // escaped in it.
        assertEquals("Fish & <Chips>", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getElementsByTagName("Summary").item(0).getTextContent());
        // write is not public, so it is reached by reflection.
        Method write = Class.forName("LorveTia.ResultFormatter").getDeclaredMethod("write", RequestContext.class);
        write.setAccessible(true);
        // A count containing quotes must come back whole as __count, so the JSON writer has to
        // escape it.
        json.getAttributes().setAttribute("odata:count", "1\", \"x\": \"2");
        write.invoke(make("ODataJsonWriter"), json);
        JsonReader reader = new JsonReader();
        reader.setInputData(new String(((ByteArrayOutputStream) json.outputStream).toByteArray(), "UTF-8"));
        // JsonReader indexes start at 1: [1] is the only row added.
        assertEquals("Fish & <Chips>", reader.getValue("/json/d/results/[1]/Summary"));
        assertEquals("1\", \"x\": \"2", reader.getValue("/json/d/__count"));
    }

    /** An error that the feed answers reaches the caller with its own code. */
    @Test
    public void remoteFeedErrorKeepsItsCode() throws Exception {
        Files.write(folder.newFile("feed.xml").toPath(), "<error><code>404</code><message>No such feed.</message></error>".getBytes("UTF-8"));
        // The base is the folder's file: URI and the suffix names the file, so no server is
        // involved.
        RemoteFeedCaller feed = new RemoteFeedCaller(folder.getRoot().toURI().toString());
        feed.setSuffix("feed.xml");
        try {
            feed.callFeed(new RequestContext(), true);
            fail("no error");
        } catch (OperationException e) {
            // The exception carries the code from the error body (404).
            assertEquals("404", e.getCode());
        }
    }
}
