package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import LorveTia.KeyStoreCertificate;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Vector;

import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.mail.smime.SMIMECompressed;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.junit.Test;

/** SmimeEncoder's messages, read back by Bouncy Castle. */
public class SmimeTest {
    /**
     * Both strings end lines in CRLF, so the bytes that are signed match what is checked after
     * decoding.
     */
    static final String TEXT = "Hello, S/MIME.\r\nSecond line.\r\n", ENTITY = "Content-Type: text/plain\r\n\r\n";

    /** The whole message SmimeEncoder makes of TEXT as a text/plain entity: its headers, then its body. */
    static MimeMessage encode(KeyStoreCertificate cert, boolean clearSign, boolean encrypted, boolean compressed) throws Throwable {
        return encode(encoder(new Object(), cert, clearSign), encrypted, compressed, true);
    }

    static Object encoder(Object store, KeyStoreCertificate cert, boolean clearSign) throws Throwable {
        Object encoder = Hidden.make("SmimeEncoder", store);
        Vector<KeyStoreCertificate> recipients = new Vector<>();
        recipients.add(cert);
        Hidden.call(encoder, "setRecipientCerts", recipients);
        Hidden.call(encoder, "setSignerCert", cert);
        // One certificate is recipient and signer, so its private key decrypts and its certificate
        // verifies.
        Hidden.call(encoder, "setSignerKey", cert);
        Hidden.call(encoder, "setCipher", "aes-cbc-256");
        Hidden.call(encoder, "setHashName", "SHA-256");
        Hidden.call(encoder, "setClearSign", clearSign);
        return encoder;
    }

    static MimeMessage encode(Object encoder, boolean encrypted, boolean compressed, boolean signed) throws Throwable {
        // The encoder returns the body only. getMimeHeaders, read after encode, gives the headers
        // that go in front of it, so the two are joined to parse as one message.
        InputStream body = (InputStream) Hidden.call(encoder, "encode", new ByteArrayInputStream(TEXT.getBytes("US-ASCII")),
                encrypted, compressed, signed, ENTITY, true, 0);
        String headers = (String) Hidden.call(encoder, "getMimeHeaders");
        return new MimeMessage(Session.getInstance(new Properties()),
                new SequenceInputStream(new ByteArrayInputStream(headers.getBytes("US-ASCII")), body));
    }

    static void verify(SMIMESigned signed, KeyStoreCertificate cert) throws Exception {
        // Only the first signer is checked.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getX509Certificate())));
        // The signed content must equal TEXT byte for byte, CRLFs included.
        assertEquals(TEXT, signed.getContent().getContent());
    }

    @Test
    public void signedEncryptedAndCompressedMessagesVerifyAndDecrypt() throws Throwable {
        KeyStoreCertificate cert = new KeyStoreCertificate(6, KeyStoreTest.path("svc-3des.p12"), "CN=svc", "secret");
        // Not clear-signed, not encrypted, not compressed: a signed message alone.
        verify(new SMIMESigned(encode(cert, false, false, false)), cert);

        // The layers are unwrapped as envelope, then compression, then signature, which means the
        // encoder signs first, then compresses, then encrypts.
        SMIMEEnveloped enveloped = new SMIMEEnveloped(encode(cert, true, true, true));
        RecipientInformation recipient = enveloped.getRecipientInfos().getRecipients().iterator().next();
        MimeBodyPart compressed = SMIMEUtil.toMimeBodyPart(recipient.getContent(new JceKeyTransEnvelopedRecipient(cert.getPrivateKey())));
        MimeBodyPart signed = SMIMEUtil.toMimeBodyPart(new SMIMECompressed(compressed).getContent(new ZlibExpanderProvider()));
        verify(new SMIMESigned((MimeMultipart) signed.getContent()), cert);
    }

    @Test
    public void anEncoderEncryptsEachMessageAloneAndKeepsItsStagesInItsStore() throws Throwable {
        KeyStoreCertificate cert = new KeyStoreCertificate(6, KeyStoreTest.path("svc-3des.p12"), "CN=svc", "secret");
        Object store = Hidden.make("SignerStore");
        Field path = store.getClass().getDeclaredField("path");
        path.setAccessible(true);
        // Points the store at a new temporary directory. Stage files are written next to this path
        // with suffixes such as ".input".
        path.set(store, Files.createTempDirectory("smime") + "/stage");
        Object encoder = encoder(store, cert, true);
        // The same encoder is used twice, and each message must decrypt to the same entity.
        for (int i = 0; i < 2; i++) {
            RecipientInformation recipient = new SMIMEEnveloped(encode(encoder, true, false, false)).getRecipientInfos().getRecipients().iterator().next();
            assertEquals(ENTITY + TEXT, new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(cert.getPrivateKey())), "US-ASCII"));
        }
        // The store keeps the input stage: the entity header followed by TEXT.
        assertEquals(ENTITY + TEXT, new String(Files.readAllBytes(Paths.get(path.get(store) + ".input")), "US-ASCII"));
    }
}
