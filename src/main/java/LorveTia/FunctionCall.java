package LorveTia;

import java.util.Vector;

/**
 * A function call of a SELECT list: the function's name and its arguments, each a call, a column
 * or a literal's token. FunctionEvaluator computes it on each row.
 */
class FunctionCall extends SelectExpression implements ExpressionFunction {
	public Vector<Object> arguments = new Vector<Object>();

	FunctionCall(String name) {
		super(name);
	}

	public String evaluate(SettingsStore row) throws OperationException {
		// A new resolver on each call, so every row looks the function up again by name.
		return FunctionEvaluator.create(this, new FunctionResolver(), null, null).evaluate(row);
	}
}
