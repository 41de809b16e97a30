package LorveTia;

/**
 * A ContentInfo in a list of them.
 */
class SignerInfoField extends Pkcs7ContentParser
{
	public SignerInfoField()
	{
	}

	public SignerInfoField(ContentHandler source)
	{
		super(source);
	}
}
