package LorveTia;

/**
 * Bytes collected one at a time and decoded as text in their charset.
 */
class DecodingBuffer extends ByteBuilder
{
	private String charset = "UTF-8";

	void setCharset(String charset)
	{
		this.charset = charset;
	}

	/**
	 * Decodes every byte collected so far in the charset last set, UTF-8 unless changed.
	 */
	String decode()
	{
		return TextCodecBase.charsetBytesToString(toBytes(), charset);
	}
}
