package LorveTia;

/**
 * An SQL function that FunctionResolver found: the fewest and the most arguments it takes, and
 * its call. Its type is EXPR for an expression, which takes all its arguments as the others.
 */
class FunctionInfo {
	public int minArgs;
	public int maxArgs;
	public String type = "FUNCTION";
	private CommandInvoker function;

	FunctionInfo() {
	}

	FunctionInfo(CommandInvoker function) {
		this.function = function;
	}

	/**
	 * Calls the function on the row with its first argument and the others.
	 */
	public String invoke(SettingsStore row, FunctionCall formula, String[] first, String[] others) throws OperationException {
		// Only the arguments reach the function; row and formula are not passed on to it.
		return function.invoke(first, others);
	}
}
