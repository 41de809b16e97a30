package LorveTia;

/**
 * The CodedException for data that does not have the expected form or size.
 */
public class DataFormatException extends CodedException {
	public DataFormatException(int code, String message) {
		super(code, message);
	}
}
