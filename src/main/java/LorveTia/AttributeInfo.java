package LorveTia;

/**
 * The short name of a DN attribute type, by its OID.
 */
class AttributeInfo
{
	private static final String[][] NAMES = { { "2.5.4.3", "CN" }, { "2.5.4.5", "SERIALNUMBER" }, { "2.5.4.6", "C" },
		{ "2.5.4.7", "L" }, { "2.5.4.8", "S" }, { "2.5.4.10", "O" }, { "2.5.4.11", "OU" }, { "1.2.840.113549.1.9.1", "E" } };

	String oid;
	String name;

	static AttributeInfo find(String oid)
	{
		// The OID must match exactly. An unknown OID gives null.
		for (int i = 0; i < NAMES.length; i++)
		{
			if (NAMES[i][0].equals(oid))
			{
				AttributeInfo info = new AttributeInfo();
				info.oid = oid;
				info.name = NAMES[i][1];
				return info;
			}
		}
		return null;
	}
}
