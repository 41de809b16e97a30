package LorveTia;

/**
 * A PKCS #12 attribute: its OID and its SET of values.
 */
class Pkcs12Attribute extends RecordBase
{
	ObjectIdentifierElement type = new ObjectIdentifierElement();
	SequenceBase values = new SequenceBase();

	public Pkcs12Attribute()
	{
		// 48 is the ASN.1 SEQUENCE tag and 49 the SET tag.
		tag = 48;
		values.tag = 49;
	}

	public void encode(ExtensionBuffer out)
	{
		ExtensionBuffer b = new ExtensionBuffer();
		type.encode(b);
		values.encode(b);
		b.wrap(tag);
		out.append(b.toByteArray());
	}

	protected int decodeContent(byte[] buf, int pos)
	{
		// The OID comes first, then the SET of values.
		pos = type.decode(buf, pos);
		values.decode(buf, pos);
		return finishDecode(buf, pos);
	}
}
