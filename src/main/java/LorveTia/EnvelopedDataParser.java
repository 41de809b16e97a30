package LorveTia;

/**
 * A PKCS #7 EnvelopedData, kept as it was read: opening it takes a recipient's key, which the
 * parsers are not given.
 */
class EnvelopedDataParser extends RecordBase
{
	/**
	 * The input is not read or kept, so the parser holds nothing.
	 */
	public EnvelopedDataParser(ContentHandler input)
	{
	}
}
