package LorveTia;

/**
 * The text helpers under the name some files use.
 */
public class TextUtil extends StringUtils {
	/**
	 * Bytes as text, one character per byte (ISO-8859-1).
	 */
	public static String toText(byte[] b) {
		// This never fails, because every byte value maps to exactly one char.
		return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static String substring(String s, int start, int end) {
		return s.substring(start, end);
	}
}
