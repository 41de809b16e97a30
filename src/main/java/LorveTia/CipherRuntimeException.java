package LorveTia;

/**
 * The unchecked form in which TeaCipher rethrows a StoreException.
 */
public class CipherRuntimeException extends WrappedApiException {
	/**
	 * Hands the CodedException to WrappedApiException unchanged.
	 */
	public CipherRuntimeException(CodedException cause) {
		super(cause);
	}
}
