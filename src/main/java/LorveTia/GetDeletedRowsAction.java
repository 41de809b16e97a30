/*
 * Describes its inputs and outputs as markup, and hands execution to SqlActionRunner with the
 * request's connection input.
 */
package LorveTia;

public class GetDeletedRowsAction extends SqlAction implements Operation {

	public String describe() {

		// Parameters are given either as param:* inputs or as indexed paramname#, paramvalue# and
		// paramtype# triples. The wildcard output returns every result column.
		return "<rsb:info desc='Gets deleted rows for a table.'>" +
		"<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
		"<input name='param:*' desc='The parameters for the Query. It is not recommended to use this style of input for Java editions.'/> \r\n" + 
		"<input name='paramname#'  desc='The name of the parameter.'/> \r\n" + 
		"<input name='paramvalue#' desc='The value of the parameter.'/> \r\n" + 
		"<input name='paramtype#'  desc='The type of the parameter.'/>" + 
		"<output name='*' desc='The results returned by the stored procedure.'/>" +
		"</rsb:info>";
	}

	public void execute(ExecutionContext request) throws OperationException {
		// The connection string is passed on unchanged, and a missing value is not checked here.
		SqlActionRunner.run(this, request, request.getInput("connection"));
	}
}
