package LorveTia;

import java.util.Arrays;

/**
 * Entries kept in one growable byte array and addressed by byte offset. A long is read or written
 * at any offset; a place never written reads as 0.
 */
class NodeTable
{
	private byte[] data = new byte[0];

	long readLong(int offset)
	{
		// A long that would run past the end, even partly, also reads as 0.
		return offset + 8 > data.length ? 0L : ByteUtil.readLong(data, offset, 8);
	}

	void writeLong(int offset, long value)
	{
		if (offset + 8 > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, offset + 8));
		ByteUtil.writeLong(value, data, offset, 8);
	}
}
