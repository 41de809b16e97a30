package LorveTia;

/**
 * The ConnectorException that the cipher, digest and key-derivation classes throw.
 */
public class CryptoException extends ConnectorException {
	/**
	 * Keeps only the message, which is passed to ConnectorException unchanged.
	 */
	public CryptoException(String message) {
		super(message);
	}
}
