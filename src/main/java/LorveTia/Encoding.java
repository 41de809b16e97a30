package LorveTia;

import java.nio.charset.StandardCharsets;

/**
 * Byte and text conversions for header fields, in ASCII.
 */
class Encoding {
	static String toAscii(byte[] data, int offset, int length) {
		return new String(data, offset, length, StandardCharsets.US_ASCII);
	}

	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * A copy of the bytes, or null for null.
	 */
	static byte[] copy(byte[] data) {
		return data == null ? null : data.clone();
	}
}
