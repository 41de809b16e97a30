package LorveTia;

/**
 * The language that messages are given in, and the formatting of messages with their arguments.
 */
public class Localization {
	public final static String JAPANESE = "ja";
	/**
	 * Shared by all callers, so setLanguage changes every later message.
	 */
	private static String language = "en";

	public static void setLanguage(String lang) {
		language = lang;
	}

	/**
	 * Localizes the text, then replaces each {n} with the n-th argument.
	 */
	public static String format(MessageLocalizer localizer, String text, Object... args) {
		String msg = localizer.localize(language, text);
		for (int i = 0; args != null && i < args.length; i++) {
			// A {n} with no matching argument stays as written. With null args, the localized text
			// is returned unchanged.
			msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return msg;
	}

	public static OperationException createException(MessageLocalizer localizer, String code, String text, Object... args) {
		return new OperationException(code, format(localizer, text, args));
	}
}
