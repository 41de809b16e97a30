package LorveTia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * What the driver tells of itself and of its tables: each table script (.RSD) of the connection
 * is a table whose rsb:info gives its title, description and columns.
 */
class DriverMetaData {
	final DatabaseMetaData proxy;
	private DriverConnection connection;

	DriverMetaData(DriverConnection connection) {
		this.connection = connection;
		proxy = JdbcProxy.wrap(this, DatabaseMetaData.class);
	}

	public Connection getConnection() {
		return connection.proxy;
	}

	public String getURL() {
		return connection.settings.url;
	}

	public String getUserName() {
		return connection.settings.getSettings().get("Email");
	}

	public String getDriverName() {
		return "Acme JDBC Driver for Google Apps 2015";
	}

	public String getDriverVersion() {
		return "15.0.5731.0";
	}

	public int getDriverMajorVersion() {
		return 0;
	}

	public int getDriverMinorVersion() {
		return 0;
	}

	public String getDatabaseProductName() {
		return "Google Apps";
	}

	public String getDatabaseProductVersion() {
		return "2015";
	}

	public String getIdentifierQuoteString() {
		return "\"";
	}

	public boolean isReadOnly() {
		return connection.isReadOnly();
	}

	public boolean supportsTransactions() {
		return false;
	}

	/**
	 * Whether the name matches an SQL LIKE pattern (% and _), without regard to case; a null
	 * pattern matches every name.
	 */
	private static boolean like(String name, String pattern) {
		// JDBC passes a null pattern to mean no filter.
		return pattern == null || FileUtil.matchesWildcard(name, pattern, '%', '_');
	}

	/**
	 * The table scripts in name order, each with its rsb:info.
	 */
	private Vector<SchemaParser> tables(String pattern) throws SQLException {
		Vector<SchemaParser> tables = new Vector<SchemaParser>();
		// Offline with CacheMetadata, the tables are those whose columns the cache keeps.
		if (connection.is("Offline") && connection.is("CacheMetadata")) {
			for (SchemaParser schema : connection.needCache().tables()) if (like(schema.title, pattern)) tables.add(schema);
			return tables;
		}
		try {
			ScriptRegistry registry = ScriptRegistry.forConnection(connection.settings.getSettings());
			String[] scripts = registry.getScriptNames();
			// Sorting gives the name order. The registry's own order is not relied on.
			Arrays.sort(scripts);
			for (int i = 0; i < scripts.length; i++) {
				// The suffix check is case-sensitive.
				if (!scripts[i].endsWith(".RSD")) continue;
				SchemaParser schema = new SchemaParser();
				new ScriptEngine(registry.getScript(scripts[i])).describe(schema);
				// Falls back to the script name without its four-character suffix: Files.RSD gives
				// Files.
				if (StringUtils.isEmpty(schema.title)) schema.title = scripts[i].substring(0, scripts[i].length() - 4);
				if (like(schema.title, pattern)) tables.add(schema);
			}
		} catch (OperationException ex) {
			throw new DriverException(ex.getMessage());
		}
		return tables;
	}

	private static ResultSet result(String[] names, int[] types, Vector<String[]> rows) {
		// The readOnly array is all false, and the table name is empty.
		return new DriverResultSet("", names, types, new boolean[names.length], rows).proxy;
	}

	public ResultSet getTableTypes() {
		Vector<String[]> rows = new Vector<String[]>();
		rows.add(new String[] { "TABLE" });
		return result(new String[] { "TABLE_TYPE" }, new int[] { Types.VARCHAR }, rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		Vector<String[]> rows = new Vector<String[]>();
		// null types means every type. TABLE is the only type there is.
		if (types == null || Arrays.asList(types).contains("TABLE")) {
			Vector<SchemaParser> tables = tables(tableNamePattern);
			for (int i = 0; i < tables.size(); i++) {
				// Ten values in the order of names below. REMARKS is the script's summary.
				rows.add(new String[] { null, null, tables.get(i).title, "TABLE", tables.get(i).summary, null, null, null, null, null });
			}
		}
		String[] names = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };
		int[] t = new int[names.length];
		Arrays.fill(t, Types.VARCHAR);
		return result(names, t, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		Vector<String[]> rows = new Vector<String[]>();
		Vector<SchemaParser> tables = tables(tableNamePattern);
		for (int i = 0; i < tables.size(); i++) {
			for (int c = 0; c < tables.get(i).columns.size(); c++) {
				ColumnInfo ci = (ColumnInfo) tables.get(i).columns.get(c);
				if (!like(ci.name, columnNamePattern)) continue;
				// Used only to map xs:type to a JDBC type and name, so getColumns reports the same
				// types as query results.
				DriverResultSet type = new DriverResultSet("", new String[] { ci.name }, new int[] { DriverResultSet.sqlType(ci.dataType) }, new boolean[1], null);
				// Size 2000, 0 decimal digits and radix 10 match DriverResultSet. ORDINAL_POSITION
				// counts every column of the table, including ones the pattern skips.
				rows.add(new String[] { null, null, tables.get(i).title, ci.name, "" + type.getColumnType(1), type.getColumnTypeName(1),
						"2000", null, "0", "10", "" + DatabaseMetaData.columnNullable, ci.description, null, null, null, "2000", "" + (c + 1),
						"YES", null, null, null, null, "NO", "NO" });
			}
		}
		String[] names = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
				"ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };
		int[] t = new int[names.length];
		Arrays.fill(t, Types.VARCHAR);
		// Zero-based indexes of DATA_TYPE, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS,
		// NUM_PREC_RADIX, NULLABLE, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH,
		// ORDINAL_POSITION and SOURCE_DATA_TYPE.
		for (int i : new int[] { 4, 6, 7, 8, 9, 10, 13, 14, 15, 16, 21 }) t[i] = Types.INTEGER;
		return result(names, t, rows);
	}
}
