package LorveTia;

/**
 * An SQL function. FunctionInfo calls it with its first argument and the others; it evaluates
 * them as one list.
 */
public abstract class FunctionBase {
	public abstract String evaluate(String[] args) throws OperationException;

	public String invoke(String[] first, String[] others) throws OperationException {
		// A null first counts as no arguments; others must not be null.
		int n = first == null ? 0 : first.length;
		String[] args = new String[n + others.length];
		if (first != null) System.arraycopy(first, 0, args, 0, n);
		// Example: first {a} and others {b, c} give {a, b, c}.
		System.arraycopy(others, 0, args, n, others.length);
		return evaluate(args);
	}
}
