package LorveTia;

/**
 * An unchecked operation error, such as the error text a service answered with.
 */
public class ConnectorRuntimeException extends CodedException {
	/**
	 * The message is passed to CodedException as given.
	 */
	public ConnectorRuntimeException(String message) {
		super(message);
	}

	public ConnectorRuntimeException(Throwable cause) {
		super(cause);
	}
}
