package LorveTia;

import java.util.Vector;

/**
 * Class implements parsing of the SET OPTION statement.
 */
class SetOptionParser extends SqlStatement
{
	/**
	 * Scope keywords that may come before a variable name; the match ignores case, and the stored
	 * scope is upper case.
	 */
	private static 	String []	SCOPE_NAMES = {"GLOBAL", "SESSION", "LOCAL"};
	private String []	scopes;
	private	String []	names;
	private String []	values;
	private int			count = 0;

	/**
	 * Constructor.
	 */
	public SetOptionParser(SqlParser sql)
		throws Exception
	{
		// Advance to the next token
		SqlTokens.nextToken(sql);
		// Parse the SQL statement
		parse(sql);
		// A statement that yields no assignment at all is rejected as a syntax error.
		if(count == 0)
			throw ErrorMessages.createException("sqlSyntaxException", "Syntax error.");
	}

	/**
	 * Parse the SQL statement.
	 */
	private void parse(SqlParser sql)
		throws Exception
	{
		String token;

		// We allow for the SET OPTION prefix
		token = sql.currentToken();
		// Lets the statement begin with either "SET OPTION ..." or "SET ..."; the OPTION keyword
		// is skipped.
		if(token.equalsIgnoreCase("OPTION"))
			token = SqlTokens.nextToken(sql);
			
		// Parse the SQL statement
		Vector scopes = new Vector();
		Vector names = new Vector();
		Vector values = new Vector();
		// Each pass reads one assignment; passes are separated by commas.
		while(!sql.isAtEnd()) {
			// Get the fields
			String scope = null;
			String name = null;
			String userValue = null;
			boolean setOp = false;
			for(int i = 0; i < SCOPE_NAMES.length; i++) {
				if(token.equalsIgnoreCase(SCOPE_NAMES[i])) {
					token = SqlTokens.nextToken(sql);
					scope = SCOPE_NAMES[i].toUpperCase();
				}
			}
			// Detect the identifier
			if(token.startsWith("@@") && token.length() > 2)
			{
				// Global or session
				String fullName = token.substring(2);
				// "@@scope.name" sets both scope and name; with more than two dot parts, only the
				// first part is kept as the name.
				if(fullName.contains(".")) {
					String[] parts = fullName.split("\\.");
					if(parts.length == 2) {
						scope = parts[0].toUpperCase();
						name = parts[1];
					}
					else
						name = parts[0];
				}
				else
					name = fullName;
			}
			else if(token.startsWith("@") && token.length() > 1) {
				// User defined variable
				scope = "@";
				name = token.substring(1);
			}
			else if(token.equalsIgnoreCase("CHARACTER")) {
				// CHARACTER SET, NAMES and TRANSACTION take no "=", so setOp skips the value step
				// below.
				if(SqlTokens.nextToken(sql).equalsIgnoreCase("SET")) {
					setOp = true;
					name = "CHARACTER SET";
					userValue = SqlTokens.readToken(sql, true);
				}
			}
			else if(token.equalsIgnoreCase("NAMES")) {
				setOp = true;
				name = "NAMES";
				String charset = SqlTokens.readToken(sql, true);
				if(sql.peek().equals("COLLATE")) {
					SqlTokens.nextToken(sql);
					String collate = SqlTokens.readToken(sql, true);
					// With COLLATE, the value is stored as "charset.collate".
					userValue = charset + "." + collate;
				}
				else
					userValue = charset;
			}
			else if(token.equalsIgnoreCase("TRANSACTION")) {
				setOp = true;
				name = "TRANSACTION";
				userValue = "";
			}
			else if(token.equalsIgnoreCase("ONE_SHOT")) {
				//we just ignore this keyword: the assignment follows it
				name = SqlTokens.nextToken(sql);
			}
			else
				name = token;		// Assume that it is a plain identifier
			// Get the value
			if(!setOp) {
				token = SqlTokens.readToken(sql, true);
				if(token == null)
					throw ErrorMessages.createException("sqlSyntaxException", "Syntax error.");
				if(!token.equals("="))
					throw ErrorMessages.createException("sqlSyntaxException", "Syntax error.");
				userValue = SqlTokens.readToken(sql, true);
			}
			// Verify that the identifier and value have been found
			if(name == null || userValue == null)
				throw ErrorMessages.createException("sqlSyntaxException", "Syntax error.");
			// Add the parameters to the array
			scopes.add(scope);
			names.add(name);
			values.add(userValue);
			// See if there is anything left
			if(sql.isAtEnd())
				break;
			// If the next character is a comma, then there will be another option
			SqlTokens.skipWhitespace(sql);
			// Parsing stops at the first token that is not a comma; whatever follows it is not
			// read here.
			if(!sql.peek().text.equals(","))
				break;
			// Eat the comma
			sql.next();
			// Get the next token
			token = SqlTokens.readToken(sql, true);
		}
		// Assign the data to the member variables
		this.count = names.size();
		// The three arrays line up by index, and a null scope means no scope was given.
		this.scopes = new String[count];
		this.names = new String[count];
		this.values = new String[count];
		for(int i = 0; i < count; i++) {
			this.scopes[i] = (String)scopes.get(i);
			this.names[i] = (String)names.get(i);
			this.values[i] = (String)values.get(i);
		}
	}

	/**
	 * Return the number of values assigned to the option variables.
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * Return the specified scope. If there is no scope specified, this is null.
	 */
	public String getScope(int index)
	{
		return scopes[index];
	}

	/**
	 * Return the specified variable name.
	 */
	public String getName(int index)
	{
		return names[index];
	}

	/**
	 * Return the value.
	 */
	public String getValue(int index)
	{
		return values[index];
	}
}
