package LorveTia;

import java.nio.charset.StandardCharsets;

/**
 * A ByteBuilder written at its end and read from its position, with numbers in big-endian
 * order. Its bytes can be read as UTF-8 text, and taken off its front like a queue.
 */
class DataBuffer extends ByteBuilder
{
	protected int position = 0;

	DataBuffer()
	{
	}

	DataBuffer(byte[] buf)
	{
		append(buf);
	}

	int size()
	{
		return length;
	}

	void writeWord(int value)
	{
		// High byte first: for example, 258 is written as 01 02.
		append(value >> 8);
		append(value);
	}

	void writeInt(int value)
	{
		// The high 16 bits go first, so 258 is written as 00 00 01 02.
		writeWord(value >> 16);
		writeWord(value);
	}

	/**
	 * A block: its length as an int, then its bytes.
	 */
	void writeBlock(byte[] block)
	{
		writeInt(block.length);
		appendRange(block, 0, block.length);
	}

	void requireAvailable(int n)
	{
		// A negative n fails too, so a negative block length from readInt cannot move position
		// back. Comparing with length - position avoids overflowing position + n.
		if (n < 0 || length - position < n)
			throw new CodedException(105, "The buffer holds " + (length - position) + " more bytes, not " + n + ".");
	}

	/**
	 * The next byte, signed.
	 */
	int readByte()
	{
		requireAvailable(1);
		return bytes[position++];
	}

	byte[] readBytes(int n)
	{
		requireAvailable(n);
		// The position moves past the bytes before they are copied out from position - n.
		position += n;
		return subBytes(position - n, position);
	}

	int readInt()
	{
		return (int) ByteUtil.readLong(readBytes(4), 0, 4);
	}

	byte[] readBlock()
	{
		return readBytes(readInt());
	}

	String getString()
	{
		// Reads every byte from the front, whatever the read position is.
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	void setString(String text)
	{
		// clear also resets the read position to the front.
		clear();
		byte[] b = StringUtils.toBytes(text);
		appendRange(b, 0, b.length);
	}

	boolean equalsString(String text)
	{
		return getString().equals(text);
	}

	void clear()
	{
		truncate(0);
		position = 0;
	}

	/**
	 * The bytes from the front of the buffer on; size() of them are in use.
	 */
	byte[] getBuffer()
	{
		return bytes;
	}

	/**
	 * Takes n bytes off the front.
	 */
	void consume(int n)
	{
		remove(0, n);
		// Read bytes shift down by n. For example, a position of 10 becomes 6 after consume(4),
		// and 0 after consume(12).
		position = Math.max(0, position - n);
	}
}
