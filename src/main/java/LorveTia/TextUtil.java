package LorveTia;

/**
 * The text helpers under the name some files use.
 */
public class TextUtil extends StringUtils {

	public static String substring(String s, int start, int end) {
		return s.substring(start, end);
	}
}
