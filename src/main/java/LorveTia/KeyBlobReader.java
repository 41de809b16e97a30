package LorveTia;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads a key's numbers: DER INTEGERs, or the length-prefixed mpints of an SSH key blob.
 */
class KeyBlobReader extends ExtensionBuffer
{
	public KeyBlobReader(byte[] data)
	{
		super(data);
	}

	public byte[] readMpint()
	{
		// The length is a 4-byte big-endian prefix. The bytes that follow are returned as they
		// stand, including any leading zero.
		int n = new BigInteger(1, Arrays.copyOfRange(data, pos, pos + 4)).intValue();
		pos += 4 + n;
		return Arrays.copyOfRange(data, pos - n, pos);
	}
}
