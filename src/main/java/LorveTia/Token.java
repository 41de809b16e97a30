package LorveTia;

/**
 * A token of an SQL statement: a word, a quoted name, a string or number literal, a symbol, a
 * parameter marker or the end.
 */
public class Token {
	public static final int WORD = 0, STRING = 1, NUMBER = 2, SYMBOL = 3, PARAMETER = 4, END = 5;
	public String text;
	public boolean quoted;
	public int type;
	/** A parameter marker's position, from 0. */
	public int index;

	Token(int type, String text) {
		this.type = type;
		this.text = text;
	}

	/**
	 * Whether this is the keyword or symbol, without regard to case; a quoted name or a literal is
	 * never a keyword.
	 */
	public boolean equals(String s) {
		// && binds tighter than ||, so a SYMBOL matches whatever its quoted flag.
		return (type == WORD && !quoted || type == SYMBOL) && text.equalsIgnoreCase(s);
	}

	public boolean isEnd() {
		return type == END;
	}

	public boolean isTerminator() {
		// A statement ends at END or a ';' symbol. A ';' inside a literal or a quoted name does
		// not end it.
		return isEnd() || equals(";");
	}
}
