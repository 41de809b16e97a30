package LorveTia;

/**
 * The unchecked form in which the component facades rethrow a StoreException.
 */
public class StoreRuntimeException extends WrappedApiException {
	/**
	 * Takes any CodedException as its cause, not only a StoreException.
	 */
	public StoreRuntimeException(CodedException cause) {
		super(cause);
	}
}
