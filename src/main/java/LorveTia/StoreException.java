package LorveTia;

/**
 * The CodedException of the store and cipher components.
 */
public class StoreException extends CodedException {
	/**
	 * The code is kept with the message; the other form passes only the message.
	 */
	public StoreException(int code, String message) {
		super(code, message);
	}

	public StoreException(String message) {
		super(message);
	}
}
