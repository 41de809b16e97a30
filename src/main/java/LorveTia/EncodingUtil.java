package LorveTia;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte and text helpers of the components; text is UTF-8 unless a charset is named.
 */
class EncodingUtil extends StringUtils {

	static String decode(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}

	static String decode(byte[] bytes, String charset) {
		return new String(bytes, Charset.forName(charset));
	}

	static byte[] subArray(byte[] bytes, int offset, int length) {
		// Throws if offset is past the end or length is negative; a range past the end is padded
		// with zeros.
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	static byte[] copyOf(byte[] bytes) {
		// A null array throws NullPointerException.
		return bytes.clone();
	}

	static String nonNull(String s) {
		return s == null ? "" : s;
	}

	static String toHex(int value) {
		return Integer.toHexString(value);
	}

	/** The byte that the two hex digits at offset give. */
	static byte decodeHexByte(byte[] bytes, int offset) {
		// "7f" gives 127; "ff" gives -1 as a byte. A non-hex digit throws NumberFormatException.
		return (byte) Integer.parseInt(new String(bytes, offset, 2, StandardCharsets.US_ASCII), 16);
	}

	/** The path with this system's separator. */
	static String normalizePath(String path) {
		// On '/' systems, backslashes become '/'; on '\\' systems, '/' becomes '\\'.
		return path.replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
	}
}
