package LorveTia;

import java.util.Vector;

/**
 * CASE WHEN condition THEN result .. [ELSE result] END: the result of the first condition that
 * holds on the row, else the ELSE result, else null. Its name is its alias.
 */
class CaseSelectExpression extends SelectExpression {
	public Vector<ConditionExpression> conditions;
	public Vector<SelectExpression> results;
	public SelectExpression elseResult;

	/**
	 * The name is the expression's alias.
	 */
	CaseSelectExpression(String name) {
		super(name);
	}

	public String evaluate(SettingsStore row) throws OperationException {
		// conditions and results pair up by index. The first true condition wins, and later ones
		// are never evaluated.
		for (int i = 0; i < conditions.size(); i++) {
			if (conditions.get(i).evaluate(row)) return results.get(i).evaluate(row);
		}
		// With no ELSE and no condition true, the result is null.
		return elseResult == null ? null : elseResult.evaluate(row);
	}
}
