package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.KeyStoreCertificate;
import LorveTia.StoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Service-account sign-in (OAuthJWTCert...) through KeyStoreCertificate, with each kind of key
 * store, and the certificate and PKCS #7 reading underneath. src/test/resources/keys was made by:
 *   openssl req -x509 -newkey rsa:1024 -nodes -keyout key.pem -out cert.pem -days 36500 -subj "/C=US/O=Acme/CN=svc"
 *     -addext "subjectAltName=DNS:svc.acme.example,email:svc@acme.example" -addext "extendedKeyUsage=clientAuth,emailProtection"
 *   cat key.pem cert.pem > svc.pem
 *   openssl pkcs12 -export -in cert.pem -inkey key.pem -name svc -passout pass:secret -certpbe PBE-SHA1-3DES
 *     -keypbe PBE-SHA1-3DES -macalg sha1 -out svc-3des.p12
 *   keytool -importkeystore -srckeystore svc-3des.p12 -srcstoretype PKCS12 -srcstorepass secret -destkeystore svc-aes.p12
 *     -deststoretype PKCS12 -deststorepass secret     (keytool's form: PBES2, PBKDF2 with HMAC-SHA256, AES-256)
 *   keytool -importkeystore -srckeystore svc-3des.p12 -srcstoretype PKCS12 -srcstorepass secret -destkeystore svc.jks
 *     -deststoretype JKS -deststorepass secret
 *   printf 'Signed by svc.\n' > msg.txt
 *   openssl cms -sign -binary -in msg.txt -signer cert.pem -inkey key.pem -outform DER -nodetach -out signed.der
 */
public class KeyStoreTest extends StandInTest {
    static final String ISSUER = "svc@acme.iam.example";

    static String path(String name) throws Exception {
        return Paths.get(KeyStoreTest.class.getResource("/keys/" + name).toURI()).toString();
    }

    @BeforeClass
    public static void registerServiceAccount() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(path("svc.pem"))), "US-ASCII");
        // svc.pem holds the key before the certificate, so parsing starts at the certificate
        // header.
        google.serviceAccounts.put(ISSUER, CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.substring(pem.indexOf("-----BEGIN CERTIFICATE")).getBytes("US-ASCII"))).getPublicKey());
    }

    /** Reads the calendars and Drive files signed in with the settings; null, or the error. The token must come from the JWT grant. */
    static String calendars(String settings) throws Exception {
        // Clearing the log makes entry 0 this connection's first request.
        google.requests.clear();
        try (Connection conn = DriverManager.getConnection("jdbc:googleapps:Timeout=30;OAuthJWTIssuer=" + ISSUER + ";OAuthJWTSubject=user@acme.example;" + settings)) {
            conn.createStatement().executeQuery("SELECT * FROM Calendars").close();
            conn.createStatement().executeQuery("SELECT Title FROM GDrive").close();
        } catch (SQLException ex) {
            // The message is returned rather than failing, so callers can assert on the error
            // text.
            return ex.getMessage();
        }
        // The token POST must come before the first API call, which shows the token came from the
        // JWT grant.
        assertEquals("POST /o/oauth2/token", google.requests.get(0));
        assertTrue(google.requests.get(1).startsWith("GET /calendar/v3/users/me/calendarList"));
        return null;
    }

    @Test
    public void pfx() throws Exception {
        assertNull(calendars("OAuthJWTCertType=PFXFILE;OAuthJWTCert=" + path("svc-3des.p12") + ";OAuthJWTCertPassword=secret"));
        // With no store type given the file is still read, and the entry is chosen by the subject
        // svc.
        assertNull(calendars("OAuthJWTCert=" + path("svc-aes.p12") + ";OAuthJWTCertPassword=secret;OAuthJWTCertSubject=svc"));
        String error = calendars("OAuthJWTCert=" + path("svc-aes.p12") + ";OAuthJWTCertPassword=wrong");
        // A wrong password fails when the store is opened, before any request is sent.
        assertTrue(error, error.endsWith("cannot be opened: Error decoding key: password was incorrect."));
    }

    @Test
    public void pem() throws Exception {
        assertNull(calendars("OAuthJWTCertType=PEMKEY_FILE;OAuthJWTCert=" + path("svc.pem")));
    }

    @Test
    public void jks() throws Exception {
        assertNull(calendars("OAuthJWTCertType=JKSFILE;OAuthJWTCert=" + path("svc.jks") + ";OAuthJWTCertPassword=secret"));
    }

    @Test
    public void signInRefusesAKeyTheIssuerDoesNotHave() throws Exception {
        google.serviceAccounts.put("other@acme.iam.example", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
        String error = calendars("OAuthJWTCertType=PEMKEY_FILE;OAuthJWTCert=" + path("svc.pem") + ";OAuthJWTIssuer=other@acme.iam.example");
        assertTrue(error, error.endsWith("Authentication failed: Invalid JWT Signature."));
    }

    @Test
    public void certificateFields() throws Exception {
        KeyStoreCertificate cert = new KeyStoreCertificate(6, path("svc-3des.p12"), "CN=svc", "secret");
        // The DN is rendered in the order it was issued, C first.
        assertEquals("C=US, O=Acme, CN=svc", cert.getSubjectDn());
        assertEquals("C=US, O=Acme, CN=svc", cert.getIssuerDn());
        assertEquals("svc.acme.example, svc@acme.example", cert.getSubjectAltNames());
        assertEquals("1.3.6.1.5.5.7.3.2, 1.3.6.1.5.5.7.3.4", cert.getExtendedKeyUsage());
        try {
            // Opening a Windows store must fail with this message wherever the test runs.
            new KeyStoreCertificate(11, "MY", "*", "");
            fail("a Windows store opened");
        } catch (RuntimeException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("Windows certificate store"));
        }
    }

    @Test
    public void pkcs7SignedData() throws Throwable {
        byte[] der = Files.readAllBytes(Paths.get(path("signed.der")));
        Object content = Hidden.make("ContentHandler");
        // The parser wraps the handler, and the decoded content ends up in the handler's data
        // field.
        Object signed = Hidden.make("Pkcs7ContentParser", content);
        Method decode = Class.forName("LorveTia.RecordBase").getDeclaredMethod("decode", byte[].class);
        Field data = Class.forName("LorveTia.RecordBase").getDeclaredField("data");
        decode.setAccessible(true);
        data.setAccessible(true);
        decode.invoke(signed, der);
        assertEquals("Signed by svc.\n", new String((byte[]) data.get(content), "US-ASCII"));
        // Encoding again must reproduce the signed DER byte for byte.
        assertArrayEquals(der, (byte[]) Hidden.call(signed, "encode"));
        // A SEQUENCE holding only an OID (tag 6), with no content; the fail message calls it a
        // data content info.
        byte[] info = der(0x30, der(6, new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 7, 1 }));
        try {
            decode.invoke(Hidden.make("CertificateContentInfo"), info);
            fail("a data content info read as a certificate");
        } catch (InvocationTargetException e) {
            assertEquals(224, ((StoreException) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void reloadAndLoadFromBytesGiveTheEntrysFields() throws Exception {
        KeyStore jks = KeyStore.getInstance("JKS"), talk = KeyStore.getInstance("PKCS12");
        jks.load(Files.newInputStream(Paths.get(path("svc.jks"))), "secret".toCharArray());
        talk.load(KeyStoreTest.class.getResourceAsStream("/googlestub/talk.p12"), "standin".toCharArray());
        // The JKS gets a trusted certificate next to svc's key entry, so the reload has a second
        // alias to move to.
        jks.setCertificateEntry("talk", talk.getCertificate("talk"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        jks.store(out, "secret".toCharArray());
        // The store is opened from the bytes just written, with svc selected.
        KeyStoreCertificate cert = new KeyStoreCertificate(3, out.toByteArray(), "svc", "secret");
        assertEquals("svc.acme.example, svc@acme.example", cert.getSubjectAltNames());
        byte[] svc = cert.getPemBytes();
        // Reloading replaces the entry in place; alias, names and PEM now describe talk.
        cert.loadCertificate("talk", "secret");
        assertEquals("talk CN=example.com example.com", cert.getAlias() + " " + cert.getSubjectDn() + " " + cert.getSubjectAltNames());
        assertFalse(Arrays.equals(svc, cert.getPemBytes()));

        cert = new KeyStoreCertificate();
        cert.setStoreType(5);
        cert.setStoreBytes(Files.readAllBytes(Paths.get(path("svc.pem"))));
        // The store's own bytes are fed back; the PEM holds both a key and a certificate.
        cert.loadFromBytes(cert.getStoreBytes());
        assertTrue(cert.hasPrivateKey());
        assertEquals("C=US, O=Acme, CN=svc", cert.getSubjectDn());
    }

    /**
     * DER length: short form below 128, then 0x81 plus one byte up to 255, then 0x82 plus two
     * bytes up to 65535. For example, 300 bytes give 82 01 2C, since write keeps only the low 8
     * bits.
     */
    static byte[] der(int tag, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (body.length > 127)
            out.write(body.length > 255 ? 0x82 : 0x81);
        if (body.length > 255)
            out.write(body.length >> 8);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    @Test
    public void keyBlobGivesTheWholeCrtKey() throws Throwable {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        ByteArrayOutputStream ints = new ByteArrayOutputStream();
        // The eight CRT integers go in key order with no leading version integer.
        for (BigInteger n : new BigInteger[] { key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(),
                key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient() })
            ints.writeBytes(der(2, n.toByteArray()));
        assertEquals(key, Hidden.call(Hidden.make("KeyParamsFromBytes", der(0x30, ints.toByteArray()), ""), "getPrivateKey"));
    }
}
