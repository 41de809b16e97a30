package LorveTia;

import java.sql.Types;

/**
 * The SQL of a cache database: its type names, how it quotes a name, and how a SELECT keeps a
 * window of rows. This one serves the databases that take LIMIT and OFFSET, such as H2,
 * PostgreSQL and MariaDB; OracleDialect serves Oracle. The cache's driver class chooses it.
 */
public class BaseDialect implements SqlDialect {
	/**
	 * forDriver compares each entry's getDriverName with equals, so every entry here must give a
	 * non-null driver name.
	 */
	private static final BaseDialect[] DIALECTS = { new OracleDialect() };
	/** The quote of names, as the cache database's metadata gives it. */
	String quote = "\"";

	/**
	 * A new dialect for the driver class: the one whose driver it is, else the plain one.
	 */
	static BaseDialect forDriver(String driver) {
		for (int i = 0; i < DIALECTS.length; i++) {
			// The entry gives a fresh instance, so setting quote on the returned dialect leaves
			// the shared entry untouched.
			if (DIALECTS[i].getDriverName().equals(driver)) return DIALECTS[i].createDialect();
		}
		return new BaseDialect();
	}

	protected BaseDialect createDialect() {
		return new BaseDialect();
	}

	public String getDriverName() {
		return null;
	}

	public String getDateTypeName() {
		return "DATE";
	}

	public String getTimestampTypeName() {
		return "TIMESTAMP";
	}

	public String getDoubleTypeName() {
		return "DOUBLE PRECISION";
	}

	/**
	 * The longest name the database takes; a longer one is cut.
	 */
	protected int getMaxNameLength() {
		return 128;
	}

	public String getLongTypeName() {
		return "BIGINT";
	}

	public String getShortTypeName() {
		return "SMALLINT";
	}

	public String getByteTypeName() {
		return "SMALLINT";
	}

	public String getBooleanTypeName() {
		return "BOOLEAN";
	}

	public String getVarcharTypeName(int length) {
		return "VARCHAR(" + length + ")";
	}

	public String getParameterMarker() {
		return "?";
	}

	/**
	 * Whether rows are inserted in batches rather than one by one.
	 */
	public boolean supportsBatch() {
		return false;
	}

	public boolean supportsSequences() {
		return true;
	}

	public boolean supportsIdentity() {
		return true;
	}

	public boolean supportsCalendarTypes() {
		return true;
	}

	/**
	 * The JDBC type that a value of the type is bound as.
	 */
	public int mapSqlType(int type) {
		return type;
	}

	/**
	 * The column type for a JDBC type of a script's column; text of the given length.
	 */
	String getTypeName(int type, int length) {
		switch (type) {
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return getLongTypeName();
			case Types.DOUBLE:
				return getDoubleTypeName();
			case Types.BOOLEAN:
				return getBooleanTypeName();
			case Types.DATE:
				return getDateTypeName();
			case Types.TIMESTAMP:
				return getTimestampTypeName();
			// Every other JDBC type, CHAR and unknown codes among them, becomes text of the given
			// length.
			default:
				return getVarcharTypeName(length);
		}
	}

	public String quoteIdentifier(String name) {
		// The name is cut before quoting, so the limit counts the name's own characters, not the
		// quotes. A quote inside is doubled: with quote ", a"b becomes "a""b".
		String n = name.length() > getMaxNameLength() ? name.substring(0, getMaxNameLength()) : name;
		return quote + n.replace(quote, quote + quote) + quote;
	}

	public IdentifierQuoter getQuoter() {
		return this::quoteIdentifier;
	}

	/**
	 * The statement's SQL (SqlStatement.toSql) with its LIMIT and OFFSET.
	 */
	public String buildSelect(SqlStatement stmt) throws Exception {
		String sql = stmt.toSql(getQuoter());
		RowLimit limit = stmt.getRowLimit();
		// A limit or offset of 0 or less adds no clause, and LIMIT is written before OFFSET. Limit
		// 10 and offset 20 give "... LIMIT 10 OFFSET 20"; offset 20 alone gives "... OFFSET 20".
		if (limit != null && limit.limit > 0) sql += " LIMIT " + limit.limit;
		if (limit != null && limit.offset > 0) sql += " OFFSET " + limit.offset;
		return sql;
	}

	public String buildRenameTable(String tableName, String newName) throws Exception {
		return "ALTER TABLE " + quoteIdentifier(tableName) + " RENAME TO " + quoteIdentifier(newName);
	}
}
