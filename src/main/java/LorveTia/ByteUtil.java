package LorveTia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array and text helpers, and numbers as big-endian bytes.
 */
public class ByteUtil extends StringUtils {
	/**
	 * A copy of length bytes from offset; null gives null.
	 */
	public static byte[] slice(byte[] bytes, int offset, int length) {
		// An end past the array pads with zeros; an offset past the array throws.
		return bytes == null ? null : Arrays.copyOfRange(bytes, offset, offset + length);
	}

	/**
	 * The UTF-8 text of the bytes.
	 */
	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}


	/**
	 * Writes the low len bytes of the value at off.
	 */
	static void writeLong(long value, byte[] b, int off, int len) {
		// Big-endian, the lowest byte at off + len - 1: 0x1234 with len 3 gives 00 12 34. Higher
		// bytes are dropped.
		for (int i = len - 1; i >= 0; i--) {
			b[off + i] = (byte) value;
			value >>= 8;
		}
	}

	static long readLong(byte[] b, int off, int len) {
		long value = 0;
		// Big-endian; with len above 8 the first bytes are shifted out.
		for (int i = 0; i < len; i++)
			value = (value << 8) | (b[off + i] & 0xFF);
		return value;
	}

	/**
	 * A copy of the bytes; null gives none.
	 */
	static byte[] copyBytes(byte[] bytes) {
		// Null gives an empty array, never null.
		return bytes == null ? new byte[0] : bytes.clone();
	}

	static boolean containsIgnoreCase(String s, String part) {
		// Both sides are lowercased with the default locale.
		return s.toLowerCase().contains(part.toLowerCase());
	}

	static String[] splitString(String s, String separator) {
		// The quoted separator is matched literally, and limit -1 keeps trailing empty parts:
		// "a,," gives "a", "", "".
		return s.split(java.util.regex.Pattern.quote(separator), -1);
	}

	/**
	 * The value in hex, at least digits long.
	 */
	static String toHex(long value, int digits) {
		// A negative value gives all 16 digits of two's complement; a longer result is never cut
		// to digits.
		String s = Long.toHexString(value).toUpperCase();
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	/**
	 * Bits as a number, the first byte lowest.
	 */
	static int readBits(byte[] b, int off, int len) {
		int value = 0;
		// Little-endian: bytes 01 02 give 0x0201. With len above 4 the high bytes are lost.
		for (int i = len - 1; i >= 0; i--)
			value = (value << 8) | (b[off + i] & 0xFF);
		return value;
	}

	/**
	 * The low len bytes of the number, the lowest first.
	 */
	static byte[] intToBytes(int value, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = (byte) (value >> (8 * i));
		return b;
	}

	/**
	 * Base64 of len bytes from off, broken into lines of width characters when wrap is set.
	 */
	static String base64Encode(byte[] b, int off, int len, boolean wrap, int width) {
		String s = java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(b, off, off + len));
		if (!wrap)
			return s;
		String lines = "";
		// Every line ends in "\n", the last one too; empty input gives "".
		for (int i = 0; i < s.length(); i += width)
			lines += s.substring(i, Math.min(s.length(), i + width)) + "\n";
		return lines;
	}

	/**
	 * The text with each line ended by CR LF.
	 */
	static String formatLines(String s) {
		// Existing CR LF pairs are reduced to LF first so they are not doubled. A lone CR stays as
		// it is.
		return s.replace("\r\n", "\n").replace("\n", "\r\n");
	}

	/**
	 * The DER bytes in PEM form, under the label (such as CERTIFICATE).
	 */
	static byte[] encodePem(byte[] der, String label) {
		// base64Encode ends with a newline, so the END line always starts a new line.
		return toBytes("-----BEGIN " + label + "-----\n" + base64Encode(der, 0, der.length, true, 64) + "-----END " + label + "-----\n");
	}

	/**
	 * The DER bytes of the first PEM block of the text.
	 */
	static byte[] pemToBytes(String pem) {
		// Finds the "-----" that closes the BEGIN line (11 is the length of "-----BEGIN ") and
		// starts after it. The MIME decoder skips the line breaks.
		int begin = pem.indexOf("-----", pem.indexOf("-----BEGIN ") + 11) + 5;
		return java.util.Base64.getMimeDecoder().decode(pem.substring(begin, pem.indexOf("-----END ", begin)));
	}

	/**
	 * The bytes in another form: 6 their MD5 hash, 8 their hex text.
	 */
	static byte[] tagged(int form, byte[] b) {
		// Form 8 gives two lowercase hex digits per byte, so the text is twice the input length.
		if (form == 8) {
			String hex = "";
			for (int i = 0; i < b.length; i++)
				hex += toHex(b[i] & 0xFF, 2).toLowerCase();
			return toBytes(hex);
		}
		if (form != 6)
			throw new StoreException(0, "Unknown encoding: " + form + ".");
		try {
			// MD5 gives 16 bytes, and every Java platform has to provide it.
			return java.security.MessageDigest.getInstance("MD5").digest(b);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new StoreException(0, e.getMessage());
		}
	}
}
