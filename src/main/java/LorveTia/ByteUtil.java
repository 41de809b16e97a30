package LorveTia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array and text helpers, and numbers as big-endian bytes.
 */
public class ByteUtil {
	/**
	 * A copy of length bytes from offset; null gives null.
	 */
	public static byte[] slice(byte[] bytes, int offset, int length) {
		return bytes == null ? null : Arrays.copyOfRange(bytes, offset, offset + length);
	}

	/**
	 * The UTF-8 text of the bytes.
	 */
	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * The UTF-8 bytes of the text.
	 */
	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Writes the low len bytes of the value at off.
	 */
	static void writeLong(long value, byte[] b, int off, int len) {
		for (int i = len - 1; i >= 0; i--) {
			b[off + i] = (byte) value;
			value >>= 8;
		}
	}

	static long readLong(byte[] b, int off, int len) {
		long value = 0;
		for (int i = 0; i < len; i++)
			value = (value << 8) | (b[off + i] & 0xFF);
		return value;
	}
}
