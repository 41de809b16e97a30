package LorveTia;

/**
 * The object identifiers of the content ciphers that SmimeEncoder takes by name (normalized and
 * upper case, as setCipher gives them). A name alone, such as "AES", gives the 128-bit form.
 */
class OidResolver
{
	/** Each identifier with its names; the first is the SymmetricAlgorithm name. */
	private static final String[][] CIPHERS = {
		{ "2.16.840.1.101.3.4.1.2", "AES", "AESCBC", "AESCBC128", "AES128" },
		{ "2.16.840.1.101.3.4.1.22", "AES", "AESCBC192" },
		{ "2.16.840.1.101.3.4.1.42", "AES", "AESCBC256", "AES256" },
		{ "1.2.840.113549.3.7", "3DES", "3DESCBC", "DESEDE", "DESEDE3CBC", "TRIPLEDES" },
		{ "1.3.14.3.2.7", "DES", "DESCBC" },
		{ "1.2.840.113549.3.2", "RC2", "RC2CBC", "RC2CBC40", "RC2CBC64", "RC2CBC128" } };

	/**
	 * The identifier of the cipher so named, the first listed; an identifier, or a name not
	 * listed, comes back as it is.
	 */
	static String resolve(String name)
	{
		for (int i = 0; i < CIPHERS.length; i++)
			for (int k = 1; k < CIPHERS[i].length; k++)
				if (CIPHERS[i][k].equals(name))
					return CIPHERS[i][0];
		return name;
	}

	/**
	 * The SymmetricAlgorithm name of the cipher of that identifier, or the identifier itself.
	 */
	static String algorithmOf(String oid)
	{
		for (int i = 0; i < CIPHERS.length; i++)
			if (CIPHERS[i][0].equals(oid))
				return CIPHERS[i][1];
		return oid;
	}
}
