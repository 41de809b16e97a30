package LorveTia;

/**
 * Checks the columns that a statement's WHERE names against the table.
 */
public class ParameterValidator {
	/**
	 * Each column of the WHERE must be a column or input that the table's script declares, or one
	 * of the table's other names.
	 */
	public static void validate(ExecutionContext ctx, SettingsStore settings, String table, String[] names) throws OperationException {
		SettingsStore where = ((LanguageService) ctx.getService("language.service")).getRecord("_where");
		// Without a WHERE record there is nothing to check.
		if (where == null) return;
		SchemaParser schema = new SchemaParser();
		ScriptEngine.forName(table + ".RSD", ctx.getConfig()).describe(schema);
		java.util.Vector known = new java.util.Vector();
		// Names are compared lower-cased, so matching ignores case.
		for (int i = 0; i < schema.columns.size(); i++) known.add(((ColumnInfo) schema.columns.get(i)).name.toLowerCase());
		for (int i = 0; i < schema.parameters.size(); i++) known.add(((ParameterInfo) schema.parameters.get(i)).name.toLowerCase());
		// The table's other names are accepted as well.
		for (int i = 0; i < names.length; i++) known.add(names[i].toLowerCase());
		String[] columns = where.getNames();
		for (int i = 0; i < columns.length; i++) {
			if (!known.contains(columns[i].toLowerCase())) {
				// Only the first unknown column is reported.
				throw ErrorMessages.createException("ValidationException", "The column {0} does not exist in the {1} table.", columns[i], table);
			}
		}
	}
}
