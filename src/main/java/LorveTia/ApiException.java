package LorveTia;

/**
 * The transfer client's error under the name it uses.
 */
public class ApiException extends CodedException {
	/**
	 * Code and message go to CodedException unchanged.
	 */
	public ApiException(int code, String error) {
		super(code, error);
	}
}
