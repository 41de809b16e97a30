package LorveTia;

import java.util.Vector;

/**
 * Splits an SQL statement into tokens and reads them in order. Names may be quoted with "", []
 * or ``; strings with '', where a doubled quote stands for one.
 */
public class SqlParser {
	private Vector<Token> tokens = new Vector<Token>();
	private int pos = 0;
	private int parameters = 0;
	private Token last;

	public SqlParser(String sql) throws OperationException {
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"' || c == '[' || c == '`') {
				// '[' is closed by ']'; every other quote is closed by the same character.
				char close = c == '[' ? ']' : c;
				StringBuffer sb = new StringBuffer();
				for (i++; ; i++) {
					if (i >= sql.length()) throw new OperationException("sqlSyntaxException", "Syntax error: a quote is not closed.");
					if (sql.charAt(i) == close) {
						// A doubled closing character stands for one: 'it''s' reads as it's, and
						// the same rule holds inside quoted names.
						if (i + 1 < sql.length() && sql.charAt(i + 1) == close) i++;
						else break;
					}
					sb.append(sql.charAt(i));
				}
				i++;
				Token t = new Token(c == '\'' ? Token.STRING : Token.WORD, sb.toString());
				// A quoted word is marked so that words such as NULL or TRUE in quotes are read as
				// names, not keywords.
				t.quoted = c != '\'';
				tokens.add(t);
			} else if (Character.isLetter(c) || c == '_' || c == '@') {
				int start = i;
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0 || sql.charAt(i) == '.' && c == '@')) i++;
				tokens.add(new Token(Token.WORD, sql.substring(start, i)));
			} else if (Character.isDigit(c) || (c == '-' || c == '.') && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))) {
				int start = i++;
				while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
				tokens.add(new Token(Token.NUMBER, sql.substring(start, i)));
			} else if (c == '?') {
				Token t = new Token(Token.PARAMETER, "?");
				// Markers are numbered from 0 in the order they appear.
				t.index = parameters++;
				tokens.add(t);
				i++;
			} else {
				String two = i + 1 < sql.length() ? sql.substring(i, i + 2) : "";
				// Only <>, !=, <= and >= are two-character symbols; every other character is a
				// symbol of its own.
				String op = two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") ? two : "" + c;
				tokens.add(new Token(Token.SYMBOL, op));
				i += op.length();
			}
		}
		// The END token at the close lets peek and next never run past the list.
		tokens.add(new Token(Token.END, ""));
	}

	private SqlParser(Vector<Token> tokens) {
		this.tokens = tokens;
	}

	public int getParameterCount() {
		return parameters;
	}

	public Token peek() {
		return tokens.get(pos);
	}

	public Token next() {
		Token t = tokens.get(pos);
		// next stays on END, so reading at the end keeps returning END.
		if (!t.isEnd()) pos++;
		return last = t;
	}

	/**
	 * The token that was read last.
	 */
	public Token current() {
		return last;
	}

	public String currentToken() {
		return last.text;
	}

	/**
	 * Reads the tokens up to the next of the words or symbols outside parentheses, or up to the
	 * end, and gives a parser of them alone.
	 */
	public SqlParser until(String... stops) {
		Vector<Token> part = new Vector<Token>();
		// Stops only at depth 0: in "f(a, b), c" the comma inside the call is kept and the second
		// comma stops the read.
		for (int depth = 0; !isAtEnd(); part.add(next())) {
			boolean stop = false;
			for (int i = 0; i < stops.length; i++) stop |= depth == 0 && peek().equals(stops[i]);
			if (stop) break;
			if (peek().equals("(")) depth++;
			if (peek().equals(")")) depth--;
		}
		part.add(new Token(Token.END, ""));
		return new SqlParser(part);
	}

	public boolean isAtEnd() {
		return peek().isTerminator();
	}

	/**
	 * Reads the keyword or symbol, which must come next.
	 */
	public Token expect(String s) throws OperationException {
		Token t = next();
		if (!t.equals(s)) throw error("Expected " + s + " but found " + (t.isEnd() ? "the end of the statement" : t.text) + ".");
		return t;
	}

	/**
	 * Always throws; the return type lets callers write "throw p.error(..)" so the compiler sees
	 * the path end.
	 */
	public OperationException error(String message) throws OperationException {
		throw new OperationException("sqlSyntaxException", "Syntax error: " + message);
	}
}
