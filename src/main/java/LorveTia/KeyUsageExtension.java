package LorveTia;

import java.util.Arrays;

/**
 * The key usage extension: a BIT STRING, whose bytes after the count of unused bits are bits.
 */
class KeyUsageExtension extends RecordBase
{
	byte[] bits = new byte[0];

	public KeyUsageExtension()
	{
		// Tag 3 is the DER BIT STRING.
		tag = 3;
	}

	public void encode(ExtensionBuffer out)
	{
		// The first byte, the count of unused bits, is always written as 0.
		data = new byte[bits.length + 1];
		System.arraycopy(bits, 0, data, 1, bits.length);
		super.encode(out);
	}

	protected void decodeValue()
	{
		// The unused-bit count in data[0] is dropped when decoding.
		bits = Arrays.copyOfRange(data, 1, data.length);
	}
}
