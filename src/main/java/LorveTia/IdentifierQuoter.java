package LorveTia;

/**
 * Quotes a table or column name for the SQL of a database.
 */
public interface IdentifierQuoter {
	/**
	 * Returns the name as it is to stand in SQL.
	 */
	String quote(String name);
}
