package LorveTia;

/**
 * Reads an SqlParser's tokens by their text.
 */
class SqlTokens {
	/**
	 * Reads the next token and gives its text, empty at the end.
	 */
	static String nextToken(SqlParser sql) {
		// The empty string marks the end, but a quoted empty name gives "" too.
		return sql.isAtEnd() ? "" : sql.next().text;
	}

	/**
	 * Reads the next token and gives its text, or null at the end. The parser holds no white space.
	 */
	static String readToken(SqlParser sql, boolean skipWhitespace) {
		return sql.isAtEnd() ? null : sql.next().text;
	}

	/**
	 * There is nothing to skip, because the parser keeps no white space between tokens.
	 */
	static void skipWhitespace(SqlParser sql) {
	}
}
