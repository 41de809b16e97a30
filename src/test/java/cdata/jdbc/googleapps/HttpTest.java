package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.OperationException;
import LorveTia.EHttpRequest;
import LorveTia.ExecutionContext;
import LorveTia.HttpConnection;
import LorveTia.Record;
import googlestub.Negotiate;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.Test;

/** The HTTP request over HttpConnection, its Kerberos (SPNEGO) sign-in, and the Logfile's Verbosity. */
public class HttpTest extends StandInTest {
    static EHttpRequest request(Record inputs) throws Exception {
        // A fresh output record and property table per request keeps one test's state out of the
        // next.
        return new EHttpRequest(new HttpConnection(), new ExecutionContext(inputs, new Record(), new Hashtable(), null));
    }

    @Test
    public void getPostAndNotFound() throws Exception {
        Record in = new Record();
        in.add("header:name", "Authorization");
        in.add("header:value", "Bearer test-token");
        in.set("data", "{\"summary\":\"Team\"}");
        in.set("contenttype", "application/json");
        EHttpRequest http = request(in);
        // The POST must run first, since the GET only finds the Team calendar because the POST
        // created it.
        assertTrue(http.doPostUrl(google.baseUrl() + "/calendar/v3/calendars").contains("\"summary\":\"Team\""));
        assertTrue(http.doGetUrl(google.baseUrl() + "/calendar/v3/users/me/calendarList").contains("\"summary\":\"Team\""));
        assertEquals("HTTP/1.1 200 OK", http.getStatusLine());
        assertEquals("application/json; charset=UTF-8", http.getResponseHeaders().get("Content-type"));
        try {
            // A non-2xx reply throws, yet the status code and body stay readable afterwards.
            http.doGetUrl(google.baseUrl() + "/calendar/v3/nothing");
            fail("no error for a 404");
        } catch (OperationException ex) {
            assertEquals("HTTP 404", ex.getCode());
        }
        assertEquals(404, http.getStatusCode());
        assertTrue(http.getResponseString(), http.getResponseString().contains("Not Found: no GET /calendar/v3/nothing"));
    }

    /** With logfile and verbosity 3 the exchange is logged as the Drive operations log it; recordtofile records it. */
    @Test
    public void logAndRecordTheExchange() throws Exception {
        File log = File.createTempFile("googleapps", ".log"), record = File.createTempFile("googleapps", ".exp");
        Record in = new Record();
        in.add("header:name", "Authorization");
        in.add("header:value", "Bearer test-token");
        in.set("logfile", log.getPath());
        in.set("verbosity", "3");
        in.set("recordtofile", record.getPath());
        request(in).doGetUrl(google.baseUrl() + "/calendar/v3/users/me/calendarList");
        String text = Files.readString(log.toPath());
        // At verbosity 3 the level-2 status line and the level-3 header dump are both written,
        // with lines ending in CRLF.
        assertTrue(text, text.contains(" [2] [Response] HTTP/1.1 200 OK") && text.contains(" [3] [Response]\r\n[HTTP Headers]\r\nHTTP/1.1 200 OK"));
        text = Files.readString(record.toPath());
        // The record file is an expect-style script: what was sent, then what is expected back.
        assertTrue(text, text.contains("\r\nsend -nonewline \"GET ") && text.contains("\r\nexpect -exact \"HTTP/1.1 200 OK"));
    }

    @Test
    public void negotiate() throws Exception {
        File dir = Files.createTempDirectory("kdc").toFile();
        int port;
        // Binding port 0 finds a free port, which is released so the KDC can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setKdcHost("localhost");
        kdc.setKdcTcpPort(port);
        kdc.setAllowUdp(true);
        // UDP and TCP share the same port number.
        kdc.setKdcUdpPort(port);
        kdc.init();
        kdc.start();
        try {
            kdc.createPrincipal("alice@EXAMPLE.COM", "secret");
            kdc.createAndExportPrincipals(new File(dir, "http.keytab"), "HTTP/localhost@EXAMPLE.COM");
            Negotiate.useKeytab("HTTP/localhost@EXAMPLE.COM", new File(dir, "http.keytab"));
            Record in = new Record();
            in.set("authscheme", "NEGOTIATE");
            in.set("user", "alice");
            in.set("password", "secret");
            // The SPN carries no realm; the realm is passed separately.
            in.set("kerberosspn", "HTTP/localhost");
            in.set("kerberosrealm", "EXAMPLE.COM");
            in.set("kerberoskdc", "localhost:" + port);
            assertTrue(request(in).doGetUrl(google.baseUrl() + "/calendar/v3/users/me/calendarList").contains("\"items\""));
            assertEquals("alice@EXAMPLE.COM", Negotiate.lastClient);
            // The same inputs are reused with only the password changed, so the KDC refusal is the
            // only difference.
            in.set("password", "wrong");
            try {
                request(in).doGetUrl(google.baseUrl() + "/calendar/v3/users/me/calendarList");
                fail("no error for a wrong password");
            } catch (RuntimeException ex) {
                // The KDC refusal arrives as the cause of a RuntimeException.
                assertTrue(ex.getCause().getMessage(), ex.getCause().getMessage().contains("PREAUTH_FAILED"));
            }
        } finally {
            kdc.stop();
        }
    }

    @Test
    public void verbosity() throws Exception {
        for (String level : new String[] {"1", "3"}) {
            File log = File.createTempFile("googleapps", ".log");
            try (Connection conn = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test;Logfile=" + log + ";Verbosity=" + level)) {
                conn.createStatement().executeQuery("SELECT * FROM GDrive");
            }
            String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
            // Level-3 response lines appear only at verbosity 3.
            assertEquals(text, level.equals("3"), text.contains(" [3] [Response]"));
            // The level-2 status line is also absent at verbosity 1, so level 1 writes neither.
            assertTrue(text, text.contains(" [2] [Response] HTTP/1.1 200 OK") == level.equals("3"));
        }
    }
}
