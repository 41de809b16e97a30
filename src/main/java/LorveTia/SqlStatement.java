package LorveTia;

import java.util.Vector;

/**
 * A statement the driver runs: SELECT, INSERT, UPDATE or DELETE on a table, or EXEC of a
 * procedure. The WHERE is a condition of comparisons joined by AND and OR, with parentheses; a
 * value is a literal or a parameter marker, whose name is @p1, @p2 and so on. A SELECT list
 * holds columns and expressions (CaseExpression); LIMIT n OFFSET m keeps a window of its rows. SET (SetOptionParser) changes connection
 * settings, and DROP TABLE (DropTableStatement) names a table of a cache database.
 */
public class SqlStatement {
	public String command;
	public String table;
	/** The SELECT list, empty for *. */
	public Vector<String> columns = new Vector<String>();
	/** The SELECT list's expression for each column, or null for a column by its own name. */
	public Vector<ScalarExpression> expressions = new Vector<ScalarExpression>();
	/** INSERT, UPDATE SET and EXEC values, by name. */
	public Vector<String> names = new Vector<String>();
	public Vector<Value> values = new Vector<Value>();
	/** The WHERE's condition, or null. */
	public QueryNode condition;
	/** The column = value comparisons that the whole WHERE requires: those joined by AND alone. */
	public Vector<String> whereColumns = new Vector<String>();
	public Vector<Value> whereValues = new Vector<Value>();
	/** The part of the WHERE that the whole WHERE requires: its comparisons joined by AND alone, or null. */
	public QueryNode required;
	public int parameterCount;
	/** A SELECT's LIMIT and OFFSET, or null. */
	public RowLimit rowLimit;

	public SqlStatement() {
	}

	public static SqlStatement parse(String sql) throws OperationException {
		SqlParser p = new SqlParser(sql);
		SqlStatement st = new SqlStatement();
		st.parameterCount = p.getParameterCount();
		// The command is uppercased; EXECUTE is later renamed EXEC.
		Token t = p.next();
		st.command = t.text.toUpperCase();
		if (t.equals("SELECT")) {
			// "*" leaves columns and expressions empty.
			if (p.peek().equals("*")) {
				p.next();
			} else {
				do {
					// Each item is parsed on its own sub-parser up to a top-level comma or FROM,
					// so commas inside function calls stay in the item.
					select(p.until(",", "FROM"), st);
				} while (comma(p));
			}
			p.expect("FROM");
			st.table = name(p);
			where(p, st);
			limit(p, st);
		} else if (t.equals("INSERT")) {
			p.expect("INTO");
			st.table = name(p);
			p.expect("(");
			do {
				st.names.add(name(p));
			} while (comma(p));
			p.expect(")");
			p.expect("VALUES");
			p.expect("(");
			do {
				st.values.add(value(p));
			} while (comma(p));
			p.expect(")");
			// INSERT needs exactly one value for each named column.
			if (st.names.size() != st.values.size()) throw p.error("The INSERT names " + st.names.size() + " columns but gives " + st.values.size() + " values.");
		} else if (t.equals("UPDATE")) {
			st.table = name(p);
			p.expect("SET");
			do {
				st.names.add(name(p));
				p.expect("=");
				st.values.add(value(p));
			} while (comma(p));
			where(p, st);
		} else if (t.equals("DELETE")) {
			p.expect("FROM");
			st.table = name(p);
			where(p, st);
		} else if (t.equals("EXEC") || t.equals("EXECUTE")) {
			st.command = "EXEC";
			st.table = name(p);
			while (!p.isAtEnd()) {
				String n = name(p);
				// A leading @ is dropped from procedure parameter names: @id = 5 stores id.
				st.names.add(n.startsWith("@") ? n.substring(1) : n);
				p.expect("=");
				st.values.add(value(p));
				// Parameters are optional, and a missing comma ends the list.
				if (!comma(p)) break;
			}
		} else if (t.equals("SET") || t.equals("DROP")) {
			st = statement(p, t.text.toUpperCase());
		} else {
			throw p.error("Only SELECT, INSERT, UPDATE, DELETE, EXEC, SET and DROP TABLE statements are supported.");
		}
		// One trailing semicolon is allowed; any other leftover token is an error.
		if (p.peek().equals(";")) p.next();
		if (!p.peek().isEnd()) throw p.error("Unexpected " + p.peek().text + ".");
		return st;
	}

	/**
	 * The statement holds its WHERE's condition.
	 */
	public SqlStatement getWhereClause() {
		return this;
	}

	public RowLimit getRowLimit() {
		return rowLimit;
	}

	/**
	 * The SQL that reads the statement's rows from a table of its name in another database: each
	 * column, with the WHERE, whose values are parameter markers in the order it gives them. The
	 * SELECT list is then computed on those rows as on rows from Google.
	 */
	public String toSql(IdentifierQuoter quoter) {
		// "WHERE a = 1 OR (b < 2 AND c = 3)" gives "SELECT * FROM t WHERE (a = ? OR (b < ? AND c =
		// ?))" with quoted names; the markers follow the comparisons from left to right.
		return "SELECT * FROM " + quoter.quote(table) + (condition == null ? "" : " WHERE " + toSql(condition, quoter));
	}

	private static String toSql(QueryNode node, IdentifierQuoter quoter) {
		if (node instanceof CompoundNode) {
			CompoundNode cn = (CompoundNode) node;
			return "(" + toSql(cn.left, quoter) + " " + cn.operator + " " + toSql(cn.right, quoter) + ")";
		}
		return quoter.quote(((QueryItem) node).column.name) + " " + ((QueryItem) node).operator + " ?";
	}

	/**
	 * LIMIT n [OFFSET m], or OFFSET m alone, after a SELECT's WHERE.
	 */
	private static void limit(SqlParser p, SqlStatement st) throws OperationException {
		// LIMIT must come before OFFSET; "OFFSET 5 LIMIT 10" leaves LIMIT unread, and parse then
		// rejects it.
		if (!p.peek().equals("LIMIT") && !p.peek().equals("OFFSET")) return;
		st.rowLimit = new RowLimit();
		if (p.peek().equals("LIMIT")) {
			p.next();
			st.rowLimit.limit = count(p);
		}
		if (p.peek().equals("OFFSET")) {
			p.next();
			st.rowLimit.offset = count(p);
		}
	}

	private static int count(SqlParser p) throws OperationException {
		Token t = p.next();
		// Only plain digits pass, so -1 and 1.5 are refused; digits beyond the int range make
		// parseInt throw NumberFormatException.
		if (t.type != Token.NUMBER || !t.text.matches("\\d+")) throw p.error("Expected a number of rows but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
		return Integer.parseInt(t.text);
	}

	/**
	 * An item of the SELECT list: a column by its name, or an expression computed on each row,
	 * named by its alias, else by its column or function.
	 */
	private static void select(SqlParser p, SqlStatement st) throws OperationException {
		CaseExpression item;
		try {
			item = new CaseExpression(p);
		} catch (Exception ex) {
			throw failed(ex);
		}
		SelectExpression e = item.selects.get(0);
		st.columns.add(item.alias != null ? item.alias : e.name);
		// A plain column with no alias gets a null expression; anything with an alias or a
		// computed value keeps its expression.
		st.expressions.add(item.implicitAlias && e.value == null ? null : e);
	}

	/**
	 * SET name = value, .. (SetOptionParser) or DROP TABLE [IF EXISTS] name (DropTableStatement).
	 */
	private static SqlStatement statement(SqlParser p, String command) throws OperationException {
		try {
			SqlStatement st = command.equals("SET") ? new SetOptionParser(p) : new DropTableStatement(p);
			st.command = command;
			return st;
		} catch (Exception ex) {
			throw failed(ex);
		}
	}

	private static OperationException failed(Exception ex) {
		// Unchecked exceptions pass through unchanged; checked ones other than OperationException
		// become sqlSyntaxException.
		if (ex instanceof RuntimeException) throw (RuntimeException) ex;
		return ex instanceof OperationException ? (OperationException) ex : new OperationException("sqlSyntaxException", ex.toString());
	}

	private static boolean comma(SqlParser p) {
		if (!p.peek().equals(",")) return false;
		p.next();
		return true;
	}

	private static String name(SqlParser p) throws OperationException {
		Token t = p.next();
		if (t.type != Token.WORD) throw p.error("Expected a name but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
		return t.text;
	}

	/**
	 * A literal or a parameter marker; NULL gives a value without text.
	 */
	private static Value value(SqlParser p) throws OperationException {
		Token t = p.next();
		// Names count from 1, so the first "?" becomes @p1.
		if (t.type == Token.PARAMETER) return new Value("@p" + (t.index + 1), ValueType.Parameter);
		// Numbers are kept as text, the same as strings.
		if (t.type == Token.STRING || t.type == Token.NUMBER) return new Value(t.text, ValueType.Str);
		// Only an unquoted NULL is a null value; a quoted "NULL" is a name and is refused here.
		if (t.type == Token.WORD && !t.quoted && t.equals("NULL")) return new Value(null, ValueType.Str);
		// Unquoted TRUE and FALSE become the text "true" and "false".
		if (t.type == Token.WORD && !t.quoted && (t.equals("TRUE") || t.equals("FALSE"))) return new Value(t.text.toLowerCase(), ValueType.Str);
		throw p.error("Expected a value but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
	}

	private static void where(SqlParser p, SqlStatement st) throws OperationException {
		if (!p.peek().equals("WHERE")) return;
		p.next();
		// AND binds tighter than OR: a = 1 OR b = 2 AND c = 3 reads as a = 1 OR (b = 2 AND c = 3).
		st.condition = or(p);
		st.required = required(st, st.condition);
	}

	private static QueryNode or(SqlParser p) throws OperationException {
		QueryNode node = and(p);
		while (p.peek().equals("OR")) {
			p.next();
			node = new CompoundNode(node, "OR", and(p));
		}
		return node;
	}

	private static QueryNode and(SqlParser p) throws OperationException {
		QueryNode node = comparison(p);
		while (p.peek().equals("AND")) {
			p.next();
			node = new CompoundNode(node, "AND", comparison(p));
		}
		return node;
	}

	private static QueryNode comparison(SqlParser p) throws OperationException {
		if (p.peek().equals("(")) {
			p.next();
			QueryNode node = or(p);
			p.expect(")");
			return node;
		}
		String column = name(p);
		Token op = p.next();
		String operator = op.text.toUpperCase();
		// NOT must be followed by LIKE; there is no other NOT form.
		if (op.equals("NOT")) {
			p.expect("LIKE");
			operator = "NOT LIKE";
		} else if (!op.equals("=") && !op.equals("<>") && !op.equals("!=") && !op.equals("<") && !op.equals("<=") && !op.equals(">") && !op.equals(">=") && !op.equals("LIKE")) {
			throw p.error("Expected a comparison after " + column + " but found " + (op.isEnd() ? "the end of the statement" : op.text) + ".");
		}
		// The right side must be a literal or a marker, never another column.
		return new QueryItem(column, operator, value(p));
	}

	/**
	 * Collects the column = value comparisons that are joined to the rest by AND alone, and
	 * answers the comparisons so joined, of any operator, or null where an OR joins them all.
	 */
	private static QueryNode required(SqlStatement st, QueryNode node) {
		// "a = 1 AND (b = 2 OR c = 3) AND d > 4" collects column a and returns a = 1 AND d > 4;
		// equalities under an OR are not collected.
		if (node instanceof CompoundNode && ((CompoundNode) node).operator.equals("AND")) {
			QueryNode left = required(st, ((CompoundNode) node).left), right = required(st, ((CompoundNode) node).right);
			return left == null ? right : right == null ? left : new CompoundNode(left, "AND", right);
		} else if (node instanceof QueryItem && ((QueryItem) node).operator.equals("=")) {
			st.whereColumns.add(((QueryItem) node).column.name);
			st.whereValues.add(((QueryItem) node).value);
		}
		return node instanceof QueryItem ? node : null;
	}
}
