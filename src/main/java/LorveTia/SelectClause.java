package LorveTia;

import java.util.Vector;

/**
 * An item of a SELECT list, read from a parser that holds its tokens alone: its expression, a
 * string or number literal, a column, or a function call whose arguments are expressions, and
 * its alias. The parser's current token is the one it read last.
 */
class SelectClause {
	/**
	 * Grows by one expression per parseSelectList call.
	 */
	public Vector<SelectExpression> selects = new Vector<SelectExpression>();
	public String alias;

	/**
	 * Reads the expression and then [AS] alias, up to the end; with current, the expression
	 * starts at the current token.
	 */
	protected void parseSelectList(SqlParser parser, boolean current) throws OperationException {
		// A one-element array, so the recursive parse can hand back the expression it read.
		SelectExpression[] expression = new SelectExpression[1];
		parseExpression(parser, current, null, expression);
		selects.add(expression[0]);
		// AS is optional; if the statement ends right after AS, alias stays unset and no error is
		// raised.
		if (parser.peek().equals("AS")) parser.next();
		if (!parser.isAtEnd()) {
			Token t = parser.next();
			// Only a word or a quoted string may serve as an alias.
			if (t.type != Token.WORD && t.type != Token.STRING) throw parser.error("Expected an alias but found " + t.text + ".");
			alias = t.text;
		}
		// Nothing may follow the alias.
		if (!parser.isAtEnd()) throw parser.error("Unexpected " + parser.peek().text + ".");
	}

	/**
	 * Reads an expression into result[0], starting at the current token with current, else at
	 * the next; an argument of a function also goes into its arguments, a literal as its token.
	 * A call's function and number of arguments are checked as it is read.
	 */
	protected void parseExpression(SqlParser parser, boolean current, FunctionCall function, SelectExpression[] result) throws OperationException {
		Token t = current ? parser.current() : parser.next();
		SelectExpression e;
		// A literal keeps its token as value, which evaluate returns instead of looking up a
		// column.
		if (t.type == Token.STRING || t.type == Token.NUMBER) {
			e = new SelectExpression(t.text);
			e.value = t;
		} else if (t.type != Token.WORD) {
			throw parser.error("Expected an expression but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
		} else if (!t.quoted && parser.peek().equals("(")) {
			parser.next();
			FunctionCall call = new FunctionCall(t.text);
			// An empty argument list is allowed: f() reads no arguments.
			if (!parser.peek().equals(")")) parseExpression(parser, false, call, result);
			while (parser.peek().equals(",")) {
				parser.next();
				parseExpression(parser, false, call, result);
			}
			parser.expect(")");
			// Called only for its checks; the return value is not kept.
			FunctionEvaluator.create(call, new FunctionResolver(), null, null);
			e = call;
		} else {
			e = new SelectExpression(t.text);
		}
		// A literal argument is stored as its token and any other as the expression, so a call's
		// arguments mix both types.
		if (function != null) function.arguments.add(e.value != null ? e.value : e);
		// Written last, after nested calls have reused result for their own arguments.
		result[0] = e;
	}

	/**
	 * Reads a comparison of two expressions.
	 */
	protected ConditionExpression parseCondition(SqlParser parser) throws OperationException {
		SelectExpression[] left = new SelectExpression[1], right = new SelectExpression[1];
		parseExpression(parser, false, null, left);
		Token op = parser.next();
		// Only these seven operators are accepted; both <> and != mean inequality.
		if (!op.equals("=") && !op.equals("<>") && !op.equals("!=") && !op.equals("<") && !op.equals("<=") && !op.equals(">") && !op.equals(">=")) {
			throw parser.error("Expected a comparison after " + left[0].name + " but found " + (op.isEnd() ? "the end of the statement" : op.text) + ".");
		}
		parseExpression(parser, false, null, right);
		// The operator is kept as written, so <> and != stay distinct here.
		return new ConditionExpression(left[0], op.text, right[0]);
	}
}
