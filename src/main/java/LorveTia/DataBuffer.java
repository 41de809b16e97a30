package LorveTia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer, written at its end and read from its position, with numbers in
 * big-endian order. Its bytes can be read as UTF-8 text, and taken off its front like a queue.
 */
class DataBuffer
{
	protected byte[] data;
	protected int length = 0;
	protected int position = 0;

	DataBuffer()
	{
		data = new byte[64];
	}

	DataBuffer(byte[] buf)
	{
		data = buf;
		length = buf.length;
	}

	int size()
	{
		return length;
	}

	int length()
	{
		return length;
	}

	void writeByte(int b)
	{
		writeBytes(new byte[] { (byte) b }, 0, 1);
	}

	void writeBytes(byte[] b, int off, int len)
	{
		if (length + len > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, length + len));
		System.arraycopy(b, off, data, length, len);
		length += len;
	}

	void writeWord(int value)
	{
		writeByte(value >> 8);
		writeByte(value);
	}

	void writeInt(int value)
	{
		writeWord(value >> 16);
		writeWord(value);
	}

	/**
	 * A block: its length as an int, then its bytes.
	 */
	void writeBlock(byte[] block)
	{
		writeInt(block.length);
		writeBytes(block, 0, block.length);
	}

	void requireAvailable(int n)
	{
		if (n < 0 || length - position < n)
			throw new CodedException(105, "The buffer holds " + (length - position) + " more bytes, not " + n + ".");
	}

	/**
	 * The next byte, signed.
	 */
	int readByte()
	{
		requireAvailable(1);
		return data[position++];
	}

	byte[] readBytes(int n)
	{
		requireAvailable(n);
		position += n;
		return Arrays.copyOfRange(data, position - n, position);
	}

	int readInt()
	{
		return (int) ByteUtil.readLong(readBytes(4), 0, 4);
	}

	byte[] readBlock()
	{
		return readBytes(readInt());
	}

	byte[] getBytes()
	{
		return Arrays.copyOf(data, length);
	}

	String getString()
	{
		return new String(data, 0, length, StandardCharsets.UTF_8);
	}

	void setString(String text)
	{
		clear();
		byte[] b = StringUtils.toBytes(text);
		writeBytes(b, 0, b.length);
	}

	boolean equalsString(String text)
	{
		return getString().equals(text);
	}

	void clear()
	{
		length = 0;
		position = 0;
	}

	/**
	 * The bytes from the front of the buffer on; size() of them are in use.
	 */
	byte[] getBuffer()
	{
		return data;
	}

	/**
	 * Takes n bytes off the front.
	 */
	void consume(int n)
	{
		System.arraycopy(data, n, data, 0, length - n);
		length -= n;
		position = Math.max(0, position - n);
	}
}
