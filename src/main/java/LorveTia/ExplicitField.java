package LorveTia;

/**
 * An explicitly tagged element ([n] EXPLICIT): the tag wraps one element, which the caller
 * gives when reading.
 */
class ExplicitField extends RecordBase
{
	RecordBase element = new RecordBase();

	public ExplicitField(int tag)
	{
		this.tag = tag;
	}

	public void encode(ExtensionBuffer out)
	{
		ExtensionBuffer b = new ExtensionBuffer();
		element.encode(b);
		// The inner element is encoded first, so the outer length covers all of it.
		b.wrap(tag);
		out.append(b.toByteArray());
	}

	protected int decodeContent(byte[] buf, int pos)
	{
		element.decode(buf, pos);
		return finishDecode(buf, pos);
	}

	/**
	 * Reads the element at pos, with the given element inside.
	 */
	protected int decode(byte[] buf, int pos, RecordBase element)
	{
		// Set before reading, so the caller chooses what type is read inside the tag.
		this.element = element;
		return decode(buf, pos);
	}

	public void decodeAs(ExtensionBuffer in, RecordBase element)
	{
		this.element = element;
		decode(in);
	}
}
