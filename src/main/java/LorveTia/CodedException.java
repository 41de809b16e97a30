/*
 * A runtime exception that carries an integer error code alongside its message and cause. The
 * wrapping constructors take the code and message from another CodedException. Any other throwable
 * gets code 700 and a message that starts with "System error: ".
 */
package LorveTia;

public class CodedException extends RuntimeException {
	private int errorCode = 0;

	public static String getMessageOf(Throwable ex) {
		return ex.getMessage();
	}

	private static int codeOfThrowable(Throwable ex) {
		return ex instanceof CodedException ?
				((CodedException) ex).getErrorCode()
				:
				700;
	}

	private static String messageOfThrowable(Throwable ex) {
		return ex instanceof CodedException ?
				((CodedException) ex).getMessage()
				:
				"System error: " + getMessageOf(ex);
	}

	public CodedException(Throwable e, int code, String error) {
		super(error, e);
		this.errorCode = code;
	}

	public CodedException(int code, String error) {
		this(null, code, error);
	}

	public CodedException(String error) {
		// With no code given, the error code is 0.
		this(0, error);
	}

	public CodedException(Throwable e, String error) {
		this(e, codeOfThrowable(e), error);
	}

	public CodedException(Throwable e) {
		this(e, messageOfThrowable(e));
	}

	public int getErrorCode() {
		return errorCode;
	}
}
