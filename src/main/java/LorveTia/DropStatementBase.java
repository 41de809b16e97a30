package LorveTia;

/**
 * A DROP statement: the table it names, and its SQL for a database of a dialect.
 */
public abstract class DropStatementBase extends SqlStatement {
	public String tableName;
	public Token tableToken;

	/**
	 * Each subclass gives a copy of its own type.
	 */
	protected abstract DropStatementBase copy();

	/**
	 * The SQL text depends on the dialect given, so each subclass builds it.
	 */
	public abstract String toSql(SqlDialect dialect);
}
