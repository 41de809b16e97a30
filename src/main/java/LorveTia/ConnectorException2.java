package LorveTia;

/**
 * An error raised by an operation, with a code naming its source.
 */
public class ConnectorException2 extends Exception {
	private String code;

	public ConnectorException2(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
