package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HexFormat;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

/** The GDrive and GDriveACL tables and the UploadDocument and DownloadDocument procedures. */
public class DriveTest extends StandInTest {
    @Test
    public void uploadListUpdateDownloadDelete() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // UploadDocument reports success as upper-case TRUE, while the Trashed column below
            // reads True; each check expects its own casing.
            assertEquals("TRUE", first(st, "EXEC UploadDocument Title='a.txt', FileData='aGVsbG8=', Encoding='BASE64'", "Success"));
            // The quotes around a.txt are doubled because they sit inside an SQL string literal.
            // The Id found here keys every later statement.
            String id = first(st, "SELECT Id FROM GDrive WHERE Query = 'title = ''a.txt'''", "Id");
            String byId = " WHERE Id = '" + id + "'";
            // Size is the decoded byte count. Eight base64 characters with one pad give 8 / 4 * 3
            // - 1 = 5 bytes.
            assertEquals("5", first(st, "SELECT Size FROM GDrive" + byId, "Size"));
            assertEquals(1, st.executeUpdate("UPDATE GDrive SET Title = 'b.txt', FileData = 'aGVsbG8gYWdhaW4=', Encoding = 'BASE64'" + byId));
            assertEquals("hello again", first(st, "EXEC DownloadDocument Id='" + id + "', Encoding='NONE'", "FileData"));
            // Trashing is a separate update, because the next check shows that changing Trashed
            // together with another column is refused.
            assertEquals(1, st.executeUpdate("UPDATE GDrive SET Trashed = 'true'" + byId));
            assertEquals("True", first(st, "SELECT Trashed FROM GDrive" + byId, "Trashed"));
            assertEquals("You cannot make additional changes when trashing or restoring a resource.",
                    message(st, "UPDATE GDrive SET Trashed = 'false', Title = 'c.txt'" + byId));

            String resource = " WHERE ResourceId = '" + id + "'";
            st.executeUpdate("INSERT INTO GDriveACL (ResourceId, Role, Type, Value) VALUES ('" + id + "', 'READER', 'USER', 'bob@example.com')");
            // The stored READER role comes back in lower case, listed after the owner's entry.
            assertEquals(Arrays.asList("owner", "reader"), column(st.executeQuery("SELECT Role FROM GDriveACL" + resource), "Role"));
            // GDriveACL rows can only be read with a ResourceId in the WHERE clause.
            assertEquals("You must specify the ResourceId of the file or folder.", message(st, "SELECT * FROM GDriveACL"));

            assertEquals(1, st.executeUpdate("DELETE FROM GDrive" + byId));
            // After the delete, a lookup by Id raises an error rather than returning no rows.
            assertEquals("File not found: " + id, message(st, "SELECT * FROM GDrive" + byId));
            // GDrive takes UPDATE and DELETE but not INSERT.
            assertEquals("To add new files or folders, you must use the CreateFolder or UploadFile stored procedure.",
                    message(st, "INSERT INTO GDrive (Title) VALUES ('new.txt')"));
        }
    }

    /** SSLCert names the one server certificate accepted (keys/localhost.p12: keytool -genkeypair -alias pin -dname CN=127.0.0.1 -ext san=ip:127.0.0.1, password standin). */
    @Test
    public void sslCertAcceptsOnlyTheCertificateItNames() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(DriveTest.class.getResourceAsStream("/keys/localhost.p12"), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Trust managers are null because this side only presents its own key and checks no client
        // certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back when the base URL is set.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> {
            byte[] body = "{\"items\":[{\"id\":\"f1\",\"title\":\"pinned.txt\"}]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        https.start();
        // SSLCert takes the SHA-1 of the DER-encoded certificate as hex; HexFormat.of() writes
        // lower case.
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(keys.getCertificate("pin").getEncoded()));
        System.setProperty("googleapps.baseurl", "https://127.0.0.1:" + https.getAddress().getPort());
        try (Connection pinned = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=t;SSLCert=" + sha1);
                Connection other = DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=t;SSLCert=00" + sha1.substring(2))) {
            assertEquals("pinned.txt", first(pinned.createStatement(), "SELECT Title FROM GDrive", "Title"));
            String error = message(other.createStatement(), "SELECT Title FROM GDrive");
            assertTrue(error, error.contains("not the one that SSLCert names"));
        } finally {
            System.setProperty("googleapps.baseurl", google.baseUrl());
            https.stop(0);
        }
    }
}
