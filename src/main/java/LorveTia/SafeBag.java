package LorveTia;

/**
 * A PKCS #12 SafeBag: the type of the bag, its value ([0]) and, optionally, its attributes
 * (friendly name, local key id).
 */
class SafeBag extends SequenceElement
{
	ObjectIdentifierElement bagId = new ObjectIdentifierElement();
	/**
	 * 160 is 0xA0, the constructed context tag [0] that wraps the bag's value.
	 */
	ExplicitField bagValue = new ExplicitField(160);
	Pkcs12AttrSet attributes = new Pkcs12AttrSet();

	public SafeBag()
	{
		// 48 is 0x30, the DER SEQUENCE tag.
		tag = 48;
		// Optional, so a bag that ends right after its value still decodes.
		attributes.setOptional(true);
	}

	public void decode(ExtensionBuffer in)
	{
		ExtensionBuffer b = in.openNested();
		readHeader(b);
		bagId.decode(b);
		bagValue.decode(b);
		attributes.decode(b);
		b.endNested();
	}

	/**
	 * The values of the attribute with the OID, or none.
	 */
	RecordBase[] getAttribute(String oid)
	{
		// An absent attribute set gives an empty array; the first attribute with the OID wins.
		for (int i = 0; attributes.isPresent() && i < attributes.elements.size(); i++)
		{
			Pkcs12Attribute a = (Pkcs12Attribute) attributes.elements.get(i);
			if (a.type.value.equals(oid))
				return (RecordBase[]) a.values.elements.toArray(new RecordBase[0]);
		}
		return new RecordBase[0];
	}
}
