package LorveTia;

/**
 * A comparison of two expressions with =, <>, !=, <, <=, > or >=: as numbers when both values are
 * numbers, else as text without regard to case. A null on either side never holds.
 */
class ConditionExpression {
	public SelectExpression left;
	public String operator;
	public SelectExpression right;

	ConditionExpression(SelectExpression left, String operator, SelectExpression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public boolean evaluate(SettingsStore row) throws OperationException {
		String a = left.evaluate(row), b = right.evaluate(row);
		if (a == null || b == null) return false;
		double[] x = new double[1], y = new double[1];
		// Numbers compare as numbers only when both sides parse. So "10" against "9" is greater,
		// where as text "10" would sort first.
		int cmp = MathUtil.tryParseDouble(a, x) && MathUtil.tryParseDouble(b, y) ? Double.compare(x[0], y[0]) : a.compareToIgnoreCase(b);
		return holds(operator, cmp);
	}

	/**
	 * Whether compareTo's result meets the operator, here and in a WHERE; <> and != want it not 0.
	 */
	static boolean holds(String op, int cmp) {
		// Any operator other than the five named here, not only <> and !=, falls to the last
		// branch and means "not equal".
		return op.equals("=") ? cmp == 0 : op.equals("<") ? cmp < 0 : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0 : op.equals(">=") ? cmp >= 0 : cmp != 0;
	}
}
