package LorveTia;

/**
 * The work of the string functions.
 */
class StringFunctionHelper {
	/**
	 * The text with each occurrence of args[0] replaced by args[1].
	 */
	String replace(String text, String[] args) {
		// args needs two entries; a null entry throws NullPointerException.
		return text.replace(args[0], args[1]);
	}
}
