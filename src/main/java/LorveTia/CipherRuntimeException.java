package LorveTia;

/**
 * The unchecked form in which CipherWrapper2 rethrows a StoreException.
 */
public class CipherRuntimeException extends WrappedApiException {
	public CipherRuntimeException(CodedException cause) {
		super(cause);
	}
}
