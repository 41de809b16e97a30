package LorveTia;

import java.io.ByteArrayOutputStream;

/**
 * Writes an SSH key blob: strings and numbers, each after its length in four bytes.
 */
class SshKeyWriter
{
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	void writeString(String s)
	{
		writeBytes(ByteUtil.toBytes(s));
	}

	void writeBytes(byte[] b)
	{
		byte[] len = new byte[4];
		// A 5-byte string is written as its length in four bytes followed by the 5 bytes, 9 bytes
		// in all.
		ByteUtil.writeLong(b.length, len, 0, 4);
		out.write(len, 0, 4);
		out.write(b, 0, b.length);
	}

	int size()
	{
		return out.size();
	}

	byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
