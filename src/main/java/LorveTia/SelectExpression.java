package LorveTia;

/**
 * An expression of a SELECT list: a column by its name, or a literal, whose token is its value.
 */
class SelectExpression implements ScalarExpression {
	public String name;
	/**
	 * The constructor leaves this null.
	 */
	public String qualifier;
	public Token value;

	SelectExpression(String name) {
		this.name = name;
	}

	/**
	 * The literal's text, or the column's value in the row.
	 */
	public String evaluate(SettingsStore row) throws OperationException {
		// A literal's text is returned even when the row has a column of that name.
		return value != null ? value.text : row.get(name);
	}
}
