package LorveTia;

/**
 * The CodedException for data that cannot be encoded or decoded.
 */
public class EncodingException extends CodedException {
	public EncodingException(int code, String message) {
		// The code and message are passed to CodedException unchanged.
		super(code, message);
	}
}
