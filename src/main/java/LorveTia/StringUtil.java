package LorveTia;

/**
 * XML text helpers.
 */
public class StringUtil {
	public static String escapeXml(String s) { return StringUtils.escapeXml(s); }

	public static boolean isEmpty(String s) { return StringUtils.isEmpty(s); }

	/**
	 * Replaces the five XML entities with their characters.
	 */
	public static String decode(String s) {
		if (s == null) return null;
		// &amp; is replaced last, so &amp;lt; decodes to &lt; and not to <.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
