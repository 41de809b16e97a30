package LorveTia;

/**
 * A ContentInfo: one in a list of them, or the one a SignedData holds.
 */
class ContentInfo extends Pkcs7ContentParser
{
	/**
	 * With no handler, the content is read as any element.
	 */
	public ContentInfo()
	{
	}

	/**
	 * The handler is passed to the parent parser unchanged.
	 */
	public ContentInfo(ContentHandler source)
	{
		super(source);
	}
}
