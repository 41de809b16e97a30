package LorveTia;

import java.util.Vector;

/**
 * A statement the driver runs: SELECT, INSERT, UPDATE or DELETE on a table, or EXEC of a
 * procedure. The WHERE is a list of column = value conditions joined by AND.
 */
public class SqlStatement {
	public String command;
	public String table;
	/** The SELECT list, empty for *. */
	public Vector<String> columns = new Vector<String>();
	/** INSERT, UPDATE SET and EXEC values, by name. */
	public Vector<String> names = new Vector<String>();
	public Vector<Token> values = new Vector<Token>();
	/** The WHERE conditions' columns and values. */
	public Vector<String> whereColumns = new Vector<String>();
	public Vector<Token> whereValues = new Vector<Token>();
	public int parameterCount;

	public SqlStatement() {
	}

	public static SqlStatement parse(String sql) throws ConnectorException2 {
		SqlParser p = new SqlParser(sql);
		SqlStatement st = new SqlStatement();
		st.parameterCount = p.getParameterCount();
		Token t = p.next();
		st.command = t.text.toUpperCase();
		if (t.equals("SELECT")) {
			if (p.peek().equals("*")) {
				p.next();
			} else {
				do {
					st.columns.add(name(p));
				} while (comma(p));
			}
			p.expect("FROM");
			st.table = name(p);
			where(p, st);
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
				st.names.add(n.startsWith("@") ? n.substring(1) : n);
				p.expect("=");
				st.values.add(value(p));
				if (!comma(p)) break;
			}
		} else {
			throw p.error("Only SELECT, INSERT, UPDATE, DELETE and EXEC statements are supported.");
		}
		if (p.peek().equals(";")) p.next();
		if (!p.peek().isEnd()) throw p.error("Unexpected " + p.peek().text + ".");
		return st;
	}

	private static boolean comma(SqlParser p) {
		if (!p.peek().equals(",")) return false;
		p.next();
		return true;
	}

	private static String name(SqlParser p) throws ConnectorException2 {
		Token t = p.next();
		if (t.type != Token.WORD) throw p.error("Expected a name but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
		return t.text;
	}

	/**
	 * A literal or a parameter marker; NULL is a word token.
	 */
	private static Token value(SqlParser p) throws ConnectorException2 {
		Token t = p.next();
		if (t.type == Token.STRING || t.type == Token.NUMBER || t.type == Token.PARAMETER
				|| t.type == Token.WORD && !t.quoted && (t.equals("NULL") || t.equals("TRUE") || t.equals("FALSE"))) {
			return t;
		}
		throw p.error("Expected a value but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
	}

	private static void where(SqlParser p, SqlStatement st) throws ConnectorException2 {
		if (!p.peek().equals("WHERE")) return;
		p.next();
		do {
			st.whereColumns.add(name(p));
			Token op = p.next();
			if (!op.equals("=")) throw p.error("Only column = value conditions joined by AND are supported in a WHERE, not " + op.text + ".");
			st.whereValues.add(value(p));
		} while (p.peek().equals("AND") && p.next() != null);
	}
}
