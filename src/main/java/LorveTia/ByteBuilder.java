package LorveTia;

import java.util.Arrays;

/**
 * A growable array of bytes, with search and cut.
 */
class ByteBuilder
{
	/**
	 * Only the first length bytes are data; anything past them is left over from earlier use.
	 */
	protected byte[] bytes = new byte[64];
	protected int length = 0;

	ByteBuilder append(byte[] data)
	{
		return appendRange(data, 0, data.length);
	}

	ByteBuilder append(int b)
	{
		return appendRange(new byte[] { (byte) b }, 0, 1);
	}

	ByteBuilder appendRange(byte[] data, int offset, int count)
	{
		// Grows to double the capacity, or to the exact need if that is larger: capacity 64,
		// length 60, adding 100 gives 160.
		if (length + count > bytes.length)
			bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, length + count));
		System.arraycopy(data, offset, bytes, length, count);
		length += count;
		return this;
	}

	/** Appends each char's low byte. */
	ByteBuilder appendText(String text)
	{
		return append(TextCodecBase.stringToRawBytes(text));
	}

	void setBytes(byte[] data)
	{
		// The array is reused, so old bytes past the new length stay but cannot be reached through
		// length.
		length = 0;
		append(data);
	}

	int length()
	{
		return length;
	}

	byte byteAt(int index)
	{
		// Only indexes below length() hold current data.
		return bytes[index];
	}

	byte[] toBytes()
	{
		return Arrays.copyOf(bytes, length);
	}

	byte[] subBytes(int from, int to)
	{
		return Arrays.copyOfRange(bytes, from, to);
	}

	byte[] bytesFrom(int from)
	{
		return subBytes(from, length);
	}

	ByteBuilder truncate(int newLength)
	{
		// Only the count changes; the cut bytes stay in the array until appends overwrite them.
		length = newLength;
		return this;
	}

	/** Removes count bytes at from. */
	void remove(int from, int count)
	{
		// Shifts the tail left over the removed range; from + count must not exceed length.
		System.arraycopy(bytes, from + count, bytes, from, length - from - count);
		length -= count;
	}

	int indexOf(byte[] pattern)
	{
		return indexOfFrom(pattern, 0);
	}

	/** The first index at or after from where pattern starts, or -1. */
	int indexOfFrom(byte[] pattern, int from)
	{
		// A negative from counts as 0; an empty pattern matches at from.
		for (int i = Math.max(from, 0); i + pattern.length <= length; i++)
			if (Arrays.equals(bytes, i, i + pattern.length, pattern, 0, pattern.length))
				return i;
		return -1;
	}

	int lastIndexOf(byte[] pattern)
	{
		// Starts at the last place the pattern fits; a pattern longer than the data gives -1.
		for (int i = length - pattern.length; i >= 0; i--)
			if (Arrays.equals(bytes, i, i + pattern.length, pattern, 0, pattern.length))
				return i;
		return -1;
	}
}
