package LorveTia;

/**
 * An error in a script tag.
 */
class TagException extends OperationException {
	TagException(String code, String message, TagNode tag) {
		// The tag is not kept; only the code and message reach the error.
		super(code, message);
	}
}
