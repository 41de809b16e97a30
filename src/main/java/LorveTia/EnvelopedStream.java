package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import javax.crypto.Cipher;

/**
 * The DER of a ContentInfo holding an EnvelopedData: the entity, its headers and what the source
 * gives, encrypted (CBC) with a new key of the cipher of that identifier (OidResolver) and key
 * size, and the key encrypted (RSA) for each of the first count certificates (PEM or DER).
 */
class EnvelopedStream extends ByteArrayInputStream
{
	EnvelopedStream(InputStream in, String headers, byte[][] certs, int count, String cipher, int keySize)
	{
		// The whole entity is read and encrypted here, so reading this stream gives the finished
		// DER.
		super(encrypt(EncodingStream.readAll(in, headers), certs, count, cipher, keySize));
	}

	private static byte[] encrypt(byte[] data, byte[][] certs, int count, String cipher, int keySize)
	{
		try
		{
			SymmetricAlgorithm algorithm = SymmetricAlgorithm.getInstance(OidResolver.algorithmOf(cipher));
			// A key size of 0 or less keeps the algorithm's default.
			if (keySize > 0)
				algorithm.setKeySize(keySize);
			// The whole entity is encrypted in one final call.
			byte[] encrypted = algorithm.createEncryptor().transformFinalBlock(data, 0, data.length);

			// rsaEncryption with NULL parameters (tag 5, empty), shared by every recipient.
			RecordBase rsa = EncodingStream.algorithm("1.2.840.113549.1.1.1", EncodingStream.element(5, new byte[0]));
			SequenceBase recipients = EncodingStream.sequence(0x31);
			// Only the first count certificates are used; a count above certs.length throws.
			for (int i = 0; i < count; i++)
			{
				X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certs[i]));
				// Each recipient gets its own RSA wrap of the same content key.
				Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				wrap.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
				// A KeyTransRecipientInfo: version 0, the certificate, the key's algorithm, the key.
				recipients.elements.add(EncodingStream.sequence(0x30, EncodingStream.element(2, new byte[] { 0 }),
					EncodingStream.issuerAndSerial(cert), rsa, EncodingStream.element(4, wrap.doFinal(algorithm.getKey()))));
			}
			// The EncryptedContentInfo's content is [0] IMPLICIT.
			RecordBase content = EncodingStream.sequence(0x30, EncodingStream.oid(EncodingStream.DATA),
				EncodingStream.algorithm(cipher, EncodingStream.element(4, algorithm.getIV())),
				EncodingStream.element(0x80, encrypted));
			// EnvelopedData, version 0: recipients and then the encrypted content.
			return EncodingStream.contentInfo("1.2.840.113549.1.7.3", EncodingStream.sequence(0x30,
				EncodingStream.element(2, new byte[] { 0 }), recipients, content));
		}
		catch (GeneralSecurityException | ConnectorException e)
		{
			// Certificate, cipher and connector failures are rethrown unchecked.
			throw new CodedException(e);
		}
	}
}
