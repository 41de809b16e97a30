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
    static final String TEXT = "Hello, S/MIME.\r\nSecond line.\r\n";

    /** The whole message SmimeEncoder makes of TEXT as a text/plain entity: its headers, then its body. */
    static MimeMessage encode(KeyStoreCertificate cert, boolean clearSign, boolean encrypted, boolean compressed) throws Throwable {
        Object encoder = Hidden.make("SmimeEncoder", new Object());
        Vector<KeyStoreCertificate> recipients = new Vector<>();
        recipients.add(cert);
        Hidden.call(encoder, "setRecipientCerts", recipients);
        Hidden.call(encoder, "setSignerCert", cert);
        Hidden.call(encoder, "setSignerKey", cert);
        Hidden.call(encoder, "setCipher", "aes-cbc-256");
        Hidden.call(encoder, "setHashName", "SHA-256");
        Hidden.call(encoder, "setClearSign", clearSign);
        InputStream body = (InputStream) Hidden.call(encoder, "encode", new ByteArrayInputStream(TEXT.getBytes("US-ASCII")),
                encrypted, compressed, true, "Content-Type: text/plain\r\n\r\n", true, 0);
        String headers = (String) Hidden.call(encoder, "getMimeHeaders");
        return new MimeMessage(Session.getInstance(new Properties()),
                new SequenceInputStream(new ByteArrayInputStream(headers.getBytes("US-ASCII")), body));
    }

    static void verify(SMIMESigned signed, KeyStoreCertificate cert) throws Exception {
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getX509Certificate())));
        assertEquals(TEXT, signed.getContent().getContent());
    }

    @Test
    public void signedEncryptedAndCompressedMessagesVerifyAndDecrypt() throws Throwable {
        KeyStoreCertificate cert = new KeyStoreCertificate(6, KeyStoreTest.path("svc-3des.p12"), "CN=svc", "secret");
        verify(new SMIMESigned(encode(cert, false, false, false)), cert);

        SMIMEEnveloped enveloped = new SMIMEEnveloped(encode(cert, true, true, true));
        RecipientInformation recipient = enveloped.getRecipientInfos().getRecipients().iterator().next();
        MimeBodyPart compressed = SMIMEUtil.toMimeBodyPart(recipient.getContent(new JceKeyTransEnvelopedRecipient(cert.getPrivateKey())));
        MimeBodyPart signed = SMIMEUtil.toMimeBodyPart(new SMIMECompressed(compressed).getContent(new ZlibExpanderProvider()));
        verify(new SMIMESigned((MimeMultipart) signed.getContent()), cert);
    }
}
