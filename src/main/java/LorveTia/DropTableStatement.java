/*
 * Parses and renders a DROP TABLE statement. The parsing constructor expects TABLE, then an
 * optional IF EXISTS, then takes the next token as the table name. copy() duplicates those fields,
 * and toSql() rebuilds the text with the dialect's identifier quoting.
 */
package LorveTia;

public class DropTableStatement extends DropStatementBase
{
	public boolean ifExists = false;
	
	public DropTableStatement()
	{
	}
	
	public DropTableStatement(SqlParser parser) throws Exception
	{
		parser.expect("TABLE");
		
		// Previous token is TABLE
		parseTable(parser);
	}
	
	private void parseTable(SqlParser parser) throws Exception
	{
		Token tok = parser.next();
		if (tok.equals("IF"))
		{
			parser.expect("EXISTS");
			ifExists = true;
			tok = parser.next();
		}
		// An end token where the name should be, as in "DROP TABLE IF EXISTS" with nothing after
		// it, is a parse error.
		if (tok.isEnd())
			throw parser.error(ErrorMessages.format("Expected table name but statement ended prematurely."));
		
		tableName = tok.text;
		tableToken = tok;
	}

	@Override
	protected DropStatementBase copy()
	{
		DropTableStatement stat = new DropTableStatement();
		stat.ifExists = ifExists;
		stat.tableName = tableName;
		stat.tableToken = tableToken;
		return stat;
	}

	@Override
	public String toSql(SqlDialect dialect)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE ");
		if (ifExists)
			sb.append(" IF EXISTS ");
		sb.append(dialect.quoteIdentifier(tableName));
		return sb.toString();
	}
}
