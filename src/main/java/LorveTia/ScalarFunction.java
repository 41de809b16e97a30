package LorveTia;

/**
 * A script formatter: [attr | name(args)] gives the attribute's value formatted with the
 * arguments. It is called with the value first, then the arguments.
 */
public abstract class ScalarFunction {
	public abstract String evaluate(String value, String[] args) throws OperationException;

	public String invoke(String[] values, String[] args) throws OperationException {
		// Only the first value is passed on; a formatter that takes several values overrides
		// invoke.
		return evaluate(values[0], args);
	}
}
