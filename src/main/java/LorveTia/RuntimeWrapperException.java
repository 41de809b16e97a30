package LorveTia;

/**
 * WrappedApiException under the name DnsMessage uses.
 */
public class RuntimeWrapperException extends WrappedApiException {
	public RuntimeWrapperException(CodedException cause) {
		super(cause);
	}
}
