package LorveTia;

/**
 * The components' error (ProtocolBase's pending and last errors) under the name they use.
 */
public class ExtensionException extends CodedException {
	public ExtensionException(int code, String error) {
		super(code, error);
	}

	/**
	 * Lets a caught throwable be rethrown under this type.
	 */
	public ExtensionException(Throwable e) {
		super(e);
	}
}
