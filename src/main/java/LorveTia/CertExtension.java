package LorveTia;

/**
 * An X.509 extension: its OID, whether it is critical, and its value (the DER of what it holds).
 */
class CertExtension extends RecordBase
{
	ObjectIdentifierElement id = new ObjectIdentifierElement();
	boolean critical;
	byte[] value = new byte[0];

	public CertExtension()
	{
		// 48 is 0x30, the DER SEQUENCE tag.
		tag = 48;
	}

	public CertExtension(String oid, byte[] value, boolean critical)
	{
		this();
		id.value = oid;
		this.value = value;
		this.critical = critical;
	}

	public String getOid()
	{
		return id.value;
	}

	public byte[] getValue()
	{
		return value;
	}

	public void setValue(byte[] value)
	{
		this.value = value;
	}

	public void encode(ExtensionBuffer out)
	{
		ExtensionBuffer b = new ExtensionBuffer();
		id.encode(b);
		if (critical)
			b.append(new byte[] { 1, 1, (byte) 0xff });
		OctetStringElement octets = new OctetStringElement();
		octets.data = value;
		octets.encode(b);
		// The OID, the optional BOOLEAN and the OCTET STRING are wrapped in one SEQUENCE.
		b.wrap(tag);
		out.append(b.toByteArray());
	}

	protected int decodeContent(byte[] buf, int pos)
	{
		ExtensionBuffer in = new ExtensionBuffer(buf, pos, limit);
		id.decode(in);
		// Tag 1 is BOOLEAN, so critical is read only when present; when it is absent, critical
		// keeps its value.
		if (in.peekTag() == 1)
			critical = in.readBytes()[0] != 0;
		// The OCTET STRING content, the DER of the extension value.
		value = in.readBytes();
		return finishDecode(buf, limit);
	}
}
