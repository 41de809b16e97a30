package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

/**
 * The MIME entity that SmimeEncoder's layers wrap: its headers, then all that the source gives.
 * With a hash code (1 SHA-1, 2 MD5, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6 SHA-512) the digest of
 * the entity is taken too, for the signature over it. Also the DER pieces that the layers share.
 */
class EncodingStream extends ByteArrayInputStream
{
	/** The JDK name and the object identifier of each hash code. */
	static final String[][] HASHES = { {}, { "SHA-1", "1.3.14.3.2.26" }, { "MD5", "1.2.840.113549.2.5" },
		{ "SHA-224", "2.16.840.1.101.3.4.2.4" }, { "SHA-256", "2.16.840.1.101.3.4.2.1" },
		{ "SHA-384", "2.16.840.1.101.3.4.2.2" }, { "SHA-512", "2.16.840.1.101.3.4.2.3" } };

	/**
	 * The object identifier of the PKCS #7 data content type.
	 */
	static final String DATA = "1.2.840.113549.1.7.1";

	final byte[] content;
	byte[] digest;

	EncodingStream(InputStream source, String headers, int hashCode)
	{
		// The whole entity is read here, so the digest covers the headers and the body together.
		this(readAll(source, headers));
		try
		{
			// Code 0 takes no digest and leaves digest null. A code outside 0 to 6 throws
			// ArrayIndexOutOfBoundsException.
			if (hashCode != 0)
				digest = MessageDigest.getInstance(HASHES[hashCode][0]).digest(content);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Thrown unchecked, since this constructor declares no checked exceptions.
			throw new CodedException(e);
		}
	}

	private EncodingStream(byte[] content)
	{
		super(content);
		this.content = content;
	}

	/**
	 * The headers, then all that the stream gives.
	 */
	static byte[] readAll(InputStream in, String headers)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// The headers are written as ASCII, so non-ASCII characters become '?'.
			out.write(Encoding.toBytes(headers));
			// Reads the source to its end; the source is not closed here.
			in.transferTo(out);
		}
		catch (IOException e)
		{
			throw new CodedException(e);
		}
		return out.toByteArray();
	}

	/**
	 * An element of the tag with these contents.
	 */
	static RecordBase element(int tag, byte[] data)
	{
		RecordBase e = new RecordBase();
		e.tag = tag;
		e.data = data;
		return e;
	}

	static ObjectIdentifierElement oid(String value)
	{
		ObjectIdentifierElement e = new ObjectIdentifierElement();
		e.value = value;
		return e;
	}

	/**
	 * A SEQUENCE (tag 0x30), SET (0x31) or other constructed element of these elements.
	 */
	static SequenceBase sequence(int tag, RecordBase... elements)
	{
		SequenceBase s = new SequenceBase();
		s.tag = tag;
		for (int i = 0; i < elements.length; i++)
			s.elements.add(elements[i]);
		return s;
	}

	/**
	 * An AlgorithmIdentifier; null parameters are left out.
	 */
	static EncodedSequence algorithm(String oid, RecordBase parameters)
	{
		EncodedSequence a = new EncodedSequence();
		a.header.value = oid;
		if (parameters != null)
			a.trailer = parameters;
		// With null parameters the default trailer stays but is marked absent.
		a.trailer.setPresent(parameters != null);
		return a;
	}

	/**
	 * The DER of a ContentInfo of the type with the content.
	 */
	static byte[] contentInfo(String type, RecordBase content)
	{
		Pkcs7ContentParser info = new Pkcs7ContentParser();
		info.oid.value = type;
		info.content.element = content;
		return info.encode();
	}

	/**
	 * The IssuerAndSerialNumber that names the certificate.
	 */
	static SequenceBase issuerAndSerial(X509Certificate cert)
	{
		RecordBase issuer = new RecordBase();
		// The issuer is kept as the certificate's own DER Name.
		issuer.decode(cert.getIssuerX500Principal().getEncoded());
		// The serial is encoded as minimal two's complement: 128 gives 00 80, with the leading
		// zero keeping it positive.
		return sequence(0x30, issuer, element(2, cert.getSerialNumber().toByteArray()));
	}
}
