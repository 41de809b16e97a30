package LorveTia;

import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The fields of an X.509 certificate, under the id of its entry in a key store: the subject and
 * issuer names (RdnSequence), the key algorithm and the extensions (ExtensionList) as its DER
 * gives them, the rest as java.security reads them. An entry with a key and no certificate has
 * no fields.
 */
public class CertInfo
{
	private int id;
	private X509Certificate cert;
	private byte[] encoded = new byte[0];
	private RdnSequence issuer = new RdnSequence();
	private RdnSequence subject = new RdnSequence();
	private ExtensionList extensions = new ExtensionList();
	private String keyAlgorithm = "";
	private byte[] publicKey = new byte[0];

	public CertInfo()
	{
	}

	CertInfo(int id, X509Certificate cert)
	{
		this.id = id;
		this.cert = cert;
		// Without a certificate every field keeps its empty default.
		if (cert == null)
			return;
		try
		{
			encoded = cert.getEncoded();
		}
		catch (CertificateEncodingException e)
		{
			throw new StoreException(272, "The certificate cannot be read: " + e.getMessage());
		}
		ExtensionBuffer in = new ExtensionBuffer(encoded);
		// Skips the outer Certificate SEQUENCE header and enters tbsCertificate.
		in.readTag();
		ExtensionBuffer tbs = in.openNested();
		tbs.readTag();
		// The [0] version field is optional and is skipped when present.
		if (tbs.peekTag() == 0xa0)
			tbs.readBytes();
		// The serial number and then the signature AlgorithmIdentifier, neither kept from the DER.
		tbs.readBytes();
		tbs.readBytes();
		issuer.decode(tbs);
		// Validity lies between issuer and subject and is skipped.
		tbs.readBytes();
		subject.decode(tbs);
		// SubjectPublicKeyInfo: an AlgorithmIdentifier SEQUENCE, then the key BIT STRING.
		ExtensionBuffer key = tbs.openNested();
		key.readTag();
		ExtensionBuffer algorithm = key.openNested();
		algorithm.readTag();
		ObjectIdentifierElement oid = new ObjectIdentifierElement();
		// Only the OID is kept; the algorithm parameters are not read.
		oid.decode(algorithm);
		keyAlgorithm = oid.value;
		// The BIT STRING content starts with its unused-bits byte, which getKeyIdentifier skips.
		publicKey = key.readBytes();
		// The optional unique IDs are skipped; [3] (0xa3) holds a SEQUENCE of extensions.
		while (!tbs.atEnd())
		{
			if (tbs.peekTag() != 0xa3)
				tbs.readBytes();
			else
			{
				ExtensionBuffer list = tbs.openNested();
				list.readTag();
				extensions.decode(list);
			}
		}
	}

	public int getId() { return id; }

	X509Certificate getCertificate() { return cert; }

	public byte[] getEncoded() { return encoded; }

	/**
	 * True for an entry that has no certificate.
	 */
	public boolean isEncodedOnly() { return cert == null; }

	public Vector getExtensions() { return extensions.extensions; }

	public String getSubjectDn() { return toDn(subject); }

	public String getIssuerDn() { return toDn(issuer); }

	/**
	 * The serial number that the subject's name holds (SERIALNUMBER), if any.
	 */
	public String getSerialDn()
	{
		// The first SERIALNUMBER found wins; with none the result is "".
		for (int i = 0; i < subject.entries.size(); i++)
		{
			Rdn rdn = (Rdn) subject.entries.get(i);
			for (int j = 0; j < rdn.entries.size(); j++)
				if ("SERIALNUMBER".equals(((DnRdnEntry) rdn.entries.get(j)).type))
					return ((DnRdnEntry) rdn.entries.get(j)).value;
		}
		return "";
	}

	/**
	 * The OID of the public key's algorithm.
	 */
	public String getKeyAlgorithm() { return keyAlgorithm; }

	public void setKeyAlgorithm(String keyAlgorithm) { this.keyAlgorithm = keyAlgorithm; }

	public String getKeyTypeName() { return cert == null ? "" : cert.getPublicKey().getAlgorithm(); }

	public String getSignatureAlgorithm() { return cert == null ? "" : cert.getSigAlgName(); }

	public int getVersion() { return cert == null ? 0 : cert.getVersion(); }

	/**
	 * Uppercase hex without leading zeros.
	 */
	public String getSerialNumber() { return cert == null ? "" : cert.getSerialNumber().toString(16).toUpperCase(); }

	public String getNotBefore() { return cert == null ? "" : toText(cert.getNotBefore()); }

	public String getNotAfter() { return cert == null ? "" : toText(cert.getNotAfter()); }

	/**
	 * The subject key identifier extension, in hex.
	 */
	public String getSubjectKeyName()
	{
		for (int i = 0; i < getExtensions().size(); i++)
		{
			CertExtension ext = (CertExtension) getExtensions().get(i);
			if (ext.getOid().equals("2.5.29.14"))
				return toHex(new ExtensionBuffer(ext.getValue()).readBytes());
		}
		return "";
	}

	public String getSignatureValue() { return cert == null ? "" : toHex(cert.getSignature()); }

	/**
	 * The SHA-1 hash of the public key's bits (past the count of unused bits), in hex.
	 */
	public String getKeyIdentifier()
	{
		// An entry without a certificate has no key bytes, so the result is "".
		if (publicKey.length == 0)
			return "";
		MessageDigest sha1;
		try
		{
			sha1 = MessageDigest.getInstance("SHA-1");
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new StoreException(0, e.getMessage());
		}
		// Skipping byte 0, the unused-bits count, hashes only the key bits: 20 SHA-1 bytes, 40 hex
		// digits.
		sha1.update(publicKey, 1, publicKey.length - 1);
		return toHex(sha1.digest());
	}

	/**
	 * The names in the order the certificate has them, such as "C=US, O=Acme, CN=Tester".
	 */
	private static String toDn(RdnSequence name)
	{
		String s = "";
		// Kept in certificate order, not reversed.
		for (int i = 0; i < name.entries.size(); i++)
			s += (i > 0 ? ", " : "") + name.entries.get(i);
		return s;
	}

	private static String toText(Date date)
	{
		// A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Fixed to UTC, so the text does not depend on the JVM's time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String toHex(byte[] b)
	{
		// The lowercase hex of form 8, uppercased: bytes 0A FF give "0AFF".
		return ByteUtil.toText(ByteUtil.tagged(8, b)).toUpperCase();
	}
}
