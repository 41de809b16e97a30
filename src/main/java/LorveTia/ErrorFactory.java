package LorveTia;

/**
 * The operations' name for ErrorMessages.createException.
 */
public class ErrorFactory extends ErrorMessages {
	public static OperationException create(String code, String text, Object... args) {
		return createException(code, text, args);
	}
}
