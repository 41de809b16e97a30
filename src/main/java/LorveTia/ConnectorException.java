package LorveTia;

/**
Exception thrown by connectors.
*/
public class ConnectorException extends Exception {
	/**
	 * Creates the exception with no message.
	 */
	public ConnectorException() {

	}

	/**
	Constructs a ConnectorException with the specified message.
	@param message The error message.
	*/
	public ConnectorException(String message) {
		super(message);
	}
}
