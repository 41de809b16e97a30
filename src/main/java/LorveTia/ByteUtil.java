package LorveTia;

/**
 * Numbers as big-endian bytes.
 */
class ByteUtil
{
	/**
	 * Writes the low len bytes of the value at off.
	 */
	static void writeLong(long value, byte[] b, int off, int len)
	{
		for (int i = len - 1; i >= 0; i--)
		{
			b[off + i] = (byte) value;
			value >>= 8;
		}
	}

	static long readLong(byte[] b, int off, int len)
	{
		long value = 0;
		for (int i = 0; i < len; i++)
			value = (value << 8) | (b[off + i] & 0xFF);
		return value;
	}
}
