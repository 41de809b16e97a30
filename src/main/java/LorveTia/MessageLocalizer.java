package LorveTia;

/**
 * Translates a message's English text into a language.
 */
public interface MessageLocalizer {
	/**
	 * locale names the target language; msg is the English text.
	 */
	String localize(String locale, String msg);
}
