package LorveTia;

import java.util.Arrays;

/**
 * The base of the ASN.1 elements, and itself an element of any type: it keeps the tag and the
 * contents it was read with, and writes them back. A structure overrides encode, and reads its
 * fields either from a buffer (decode) or from its contents (decodeContent, ending with
 * finishDecode); a primitive type reads its value from data in decodeValue. offset, length and
 * limit place the contents last read within the bytes they were read from.
 */
class RecordBase
{
	int tag;
	int offset;
	int length;
	int limit;
	boolean indefiniteLength;
	boolean decoded;
	boolean present = true;
	boolean optional;
	byte[] data = new byte[0];
	int dataLength;

	public void encode(ExtensionBuffer out)
	{
		ExtensionBuffer b = new ExtensionBuffer();
		b.append(data);
		b.wrap(tag);
		out.append(b.toByteArray());
	}

	/**
	 * The element's DER bytes.
	 */
	public byte[] encode()
	{
		ExtensionBuffer b = new ExtensionBuffer();
		encode(b);
		return b.toByteArray();
	}

	/**
	 * Reads the next element of the buffer. An optional element finds none at its end.
	 */
	public void decode(ExtensionBuffer in)
	{
		// A missing optional element only sets present to false; the other fields keep their
		// values.
		if (optional && in.atEnd())
		{
			present = false;
			return;
		}
		ExtensionBuffer b = in.openNested();
		readHeader(b);
		// The nested buffer covers just this element, so its contents are read up to its own end.
		decodeContent(b.data, b.pos);
	}

	/**
	 * Reads the element at pos and gives where it ends.
	 */
	protected int decode(byte[] buf, int pos)
	{
		ExtensionBuffer in = new ExtensionBuffer(buf, pos, buf.length);
		decode(in);
		decoded = true;
		return in.pos;
	}

	public void decode(byte[] buf)
	{
		decode(buf, 0);
	}

	/**
	 * Reads the tag and length of the element that the buffer holds, and leaves the buffer over
	 * its contents; the element takes the tag it was read with and keeps the contents as data,
	 * which encode writes back unless a subclass writes its fields.
	 */
	protected void readHeader(ExtensionBuffer b)
	{
		// A length byte of 0x80 right after the tag byte marks indefinite length.
		indefiniteLength = (b.data[b.pos + 1] & 0xff) == 0x80;
		tag = b.readTag();
		offset = b.pos;
		limit = b.end;
		length = limit - offset;
		// data is a copy, so later changes to the buffer do not reach it.
		data = Arrays.copyOfRange(b.data, offset, limit);
		dataLength = data.length;
	}

	/**
	 * Reads the contents, from pos, and gives where the element ends. As it stands it reads the
	 * value of a primitive type from data.
	 */
	protected int decodeContent(byte[] buf, int pos)
	{
		decodeValue();
		return finishDecode(buf, limit);
	}

	protected void decodeValue()
	{
	}

	/**
	 * Marks the element read and gives where it ends.
	 */
	protected int finishDecode(byte[] buf, int pos)
	{
		decoded = true;
		// An indefinite-length element ends two bytes past its contents, after the 00 00
		// end-of-contents octets.
		return indefiniteLength ? limit + 2 : limit;
	}

	/**
	 * Checks that the buffer holds nothing more.
	 */
	public void verifyEnd(ExtensionBuffer b)
	{
		b.endNested();
	}

	protected int peekTag(byte[] buf, int pos)
	{
		// Masked to 0..255 so tags above 127 are not negative.
		return buf[pos] & 0xff;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

}
