package LorveTia;

/**
 * A ContentInfo in a list of them.
 */
class ContentInfo extends Pkcs7ContentParser
{
	public ContentInfo()
	{
	}

	public ContentInfo(ContentHandler source)
	{
		super(source);
	}
}
