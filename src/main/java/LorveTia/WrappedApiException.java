/*
 * Unchecked wrapper for a CodedException that keeps its message and error code.
 */
package LorveTia;

public class WrappedApiException extends RuntimeException
{

	/**
	 * Walks past every CodedException in the cause chain; if the chain holds nothing else, the
	 * cause is null.
	 */
	private static Throwable unwrap(Throwable throwable)
	{
		for (; throwable != null && (throwable instanceof CodedException);)
		{
			throwable = throwable.getCause();
		}

		return throwable;
	}

	public WrappedApiException(CodedException cause)
	{
		super(cause.getMessage(), unwrap(cause));
		code = cause.getErrorCode();
	}

	public int getCode()
	{
		return code;
	}

	private int code;
}
