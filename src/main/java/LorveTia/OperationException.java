package LorveTia;

/**
 * An error raised by an operation, with a code naming its source.
 */
public class OperationException extends Exception {
	private String code;

	public OperationException(String code, String message) {
		super(message);
		// The code names the error's source, such as "OAuthException".
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
