package LorveTia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The DER writer and reader of the ASN.1 elements. Written to, it gathers encoded elements, and
 * wrap puts all it holds under one tag and length. Read from, it walks the elements of data from
 * pos to end; openNested gives the next element as a buffer of its own, and readTag steps into
 * an element. Lengths may be indefinite (BER), closed by two zero bytes.
 */
class ExtensionBuffer
{
	byte[] data;
	int pos;
	int end;
	private int flags;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public ExtensionBuffer()
	{
		this(new byte[0]);
	}

	public ExtensionBuffer(byte[] data)
	{
		this(data, 0, data.length);
	}

	ExtensionBuffer(byte[] data, int pos, int end)
	{
		this.data = data;
		this.pos = pos;
		this.end = end;
	}

	public void append(byte[] b)
	{
		out.write(b, 0, b.length);
	}

	/**
	 * Puts what the buffer holds under the tag, with its length.
	 */
	public void wrap(int tag)
	{
		// Takes everything appended so far, so wrapping again nests the whole in another tag.
		byte[] content = out.toByteArray();
		out.reset();
		// The tag is written as one byte; only its low 8 bits are kept.
		out.write(tag);
		if (content.length < 128)
			out.write(content.length);
		else
		{
			// Long form: 0x80 plus the count of length bytes, then the length high byte first. 300
			// gives 82 01 2C; for 200, BigInteger gives 00 C8, the zero is skipped, and the result
			// is 81 C8.
			byte[] len = BigInteger.valueOf(content.length).toByteArray();
			int skip = len[0] == 0 ? 1 : 0;
			out.write(0x80 | (len.length - skip));
			out.write(len, skip, len.length - skip);
		}
		out.write(content, 0, content.length);
	}

	/**
	 * Writes the number as an element of the tag (2 for INTEGER), in the fewest bytes.
	 */
	public void writeInt(int value, int tag)
	{
		ExtensionBuffer b = new ExtensionBuffer();
		// Minimal two's complement: 0 gives 02 01 00, 128 gives 02 02 00 80, and -1 gives 02 01
		// FF.
		b.append(BigInteger.valueOf(value).toByteArray());
		b.wrap(tag);
		append(b.toByteArray());
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}

	/**
	 * Where the element at p ends: past its contents, or past the two zero bytes that close an
	 * indefinite length.
	 */
	static int elementEnd(byte[] d, int p)
	{
		// Tags are one byte, so the length byte is always the one at p + 1, and both must be
		// there.
		if (p + 1 >= d.length)
			throw new CodedException(446, "Error decoding.");
		int len = d[p + 1] & 0xff;
		int q = p + 2;
		if (len == 0x80)
		{
			// Indefinite length: steps over the nested elements up to 00 00, and counts those two
			// bytes as the rest.
			while (q + 1 < d.length && (d[q] != 0 || d[q + 1] != 0))
				q = elementEnd(d, q);
			len = 2;
		}
		else if (len > 0x80)
		{
			// More than four length bytes overflow int; a negative result is caught below.
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n && q < d.length; i++)
				len = (len << 8) | (d[q++] & 0xff);
		}
		if (len < 0 || q + len > d.length)
			throw new CodedException(446, "Error decoding.");
		return q + len;
	}

	public int peekTag()
	{
		return pos < end ? data[pos] & 0xff : -1;
	}

	public boolean atEnd()
	{
		return pos >= end;
	}

	/**
	 * The next element, as a buffer over it alone; this buffer moves past it.
	 */
	public ExtensionBuffer openNested()
	{
		// At the end there is no element, and end + 1 forces the failure below.
		int e = pos < end ? elementEnd(data, pos) : end + 1;
		if (e > end)
			throw new CodedException(446, "Error decoding.");
		ExtensionBuffer b = new ExtensionBuffer(data, pos, e);
		pos = e;
		return b;
	}

	/**
	 * Checks that every element of the buffer was read.
	 */
	public void endNested()
	{
		if (pos < end)
			throw new CodedException(446, "Error decoding.");
	}

	/**
	 * Steps into the element at pos: reads its tag and length, and leaves the buffer over its
	 * contents. Gives the tag.
	 */
	public int readTag()
	{
		int tag = peekTag();
		int e = elementEnd(data, pos);
		int len = data[pos + 1] & 0xff;
		// Skips the tag, the length byte and any long-form length bytes. An indefinite length has
		// none, and its closing 00 00 is left out of end.
		pos += 2 + (len > 0x80 ? len & 0x7f : 0);
		end = len == 0x80 ? e - 2 : e;
		return tag;
	}

	/**
	 * Reads the next element and gives its contents; getFlags then gives its tag.
	 */
	public byte[] readBytes()
	{
		ExtensionBuffer b = openNested();
		flags = b.readTag();
		// Copies only the contents, from the inner pos to the inner end.
		return Arrays.copyOfRange(data, b.pos, b.end);
	}

	public int getFlags()
	{
		return flags;
	}

	/**
	 * Reads the next element as a whole number, such as the version that a key starts with.
	 */
	public int readLength()
	{
		// Signed: contents FF give -1, and more than four bytes keep only the low 32 bits.
		return new BigInteger(readBytes()).intValue();
	}

	/**
	 * Reads the two zero bytes that close an indefinite length, when they come next.
	 */
	public void readEnd()
	{
		// Does nothing when the next two bytes are not both zero.
		if (pos + 1 < end && data[pos] == 0 && data[pos + 1] == 0)
			pos += 2;
	}

	/**
	 * The contents of the OCTET STRING at pos; anything else fails.
	 */
	public byte[] readContent()
	{
		// Only the primitive OCTET STRING tag 4 is accepted; the constructed form 0x24 fails.
		if (peekTag() != 4)
			throw new CodedException(446, "Error decoding.");
		return readBytes();
	}
}
