package LorveTia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array and text helpers.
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
}
