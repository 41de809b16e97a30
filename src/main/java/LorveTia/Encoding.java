package LorveTia;

import java.nio.charset.StandardCharsets;

/**
 * Byte and text conversions for header fields, in ASCII.
 */
class Encoding {
	static String toAscii(byte[] data, int offset, int length) {
		// Bytes above 0x7F do not map to ASCII and come out as replacement characters.
		return new String(data, offset, length, StandardCharsets.US_ASCII);
	}

	static byte[] toBytes(String text) {
		// Characters outside ASCII become '?'.
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * A copy of the bytes, or null for null.
	 */
	static byte[] copy(byte[] data) {
		return data == null ? null : data.clone();
	}

	/**
	 * The four bytes of the number, the highest first.
	 */
	static byte[] intToBytes(int value) {
		// For example, 258 gives 00 00 01 02, and -1 gives FF FF FF FF.
		return java.nio.ByteBuffer.allocate(4).putInt(value).array();
	}

	static String toHex(byte[] data) {
		return ByteUtil.toText(ByteUtil.tagged(8, data));
	}

	/**
	 * The name with its spaces, hyphens, underscores and slashes taken out: "AES-CBC-128" gives
	 * "AESCBC128"; an object identifier keeps its dots.
	 */
	static String normalizeName(String name) {
		return name.replaceAll("[ \\-_/]", "");
	}
}
