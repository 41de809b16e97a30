package LorveTia;

/**
 * An expression that gives a value on a row of a result.
 */
interface ScalarExpression {
	/**
	 * The row supplies the values the expression reads; the result is text.
	 */
	String evaluate(SettingsStore row) throws OperationException;
}
