package LorveTia;

/**
 * The SQL rules of a database that statements are written for.
 */
public interface SqlDialect {
	/**
	 * Gives the name quoted as an identifier in this dialect's syntax.
	 */
	String quoteIdentifier(String name);
}
