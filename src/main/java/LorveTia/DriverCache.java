package LorveTia;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * A connection's cache database: the JDBC URL CacheConnection, else an H2 file at CacheLocation,
 * through the driver class CacheDriver, which also chooses the dialect of its SQL. AutoCache
 * stores the rows a SELECT reads in a table of the same name, Offline answers a SELECT from it,
 * and DROP TABLE drops a table of it. With CacheMetadata it keeps each table's columns as well,
 * in sys_columns, and Offline metadata lists those.
 */
class DriverCache {
	/**
	 * Holds one row per cached column: TableName, Ordinal, ColumnName, DataType, Description.
	 */
	private static final String COLUMNS = "sys_columns";
	private Connection db;
	private BaseDialect dialect;
	private SettingsStore settings;

	/**
	 * The cache database of the settings, or null when neither CacheConnection nor CacheLocation
	 * is set.
	 */
	static DriverCache open(SettingsStore settings) throws SQLException {
		String url = settings.get("CacheConnection");
		String driver = settings.get("CacheDriver");
		if (StringUtils.isEmpty(url)) {
			if (StringUtils.isEmpty(settings.get("CacheLocation"))) return null;
			// The path is made absolute so the H2 file does not depend on the working directory.
			url = "jdbc:h2:" + new File(settings.get("CacheLocation")).getAbsolutePath();
			// The H2 driver is the default only here. With CacheConnection set and no CacheDriver,
			// driver stays empty when the dialect is chosen.
			if (StringUtils.isEmpty(driver)) driver = "org.h2.Driver";
		}
		if (!StringUtils.isEmpty(driver)) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException ex) {
				// A driver that registers itself is found by the URL alone.
			}
		}
		DriverCache cache = new DriverCache();
		cache.db = DriverManager.getConnection(url);
		cache.dialect = BaseDialect.forDriver(driver);
		// Identifiers are quoted as the cache database quotes them, not as this driver does.
		cache.dialect.quote = cache.db.getMetaData().getIdentifierQuoteString();
		cache.settings = settings;
		return cache;
	}

	void close() throws SQLException {
		db.close();
	}

	/**
	 * The name of the cache's table, found without regard to case, or null.
	 */
	private String find(String name) throws SQLException {
		// Names are compared ignoring case because some databases store unquoted names in upper
		// case.
		try (ResultSet rs = db.getMetaData().getTables(db.getCatalog(), db.getSchema(), null, null)) {
			while (rs.next()) {
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(name)) return rs.getString("TABLE_NAME");
			}
		}
		return null;
	}

	private static String title(SqlStatement st, SchemaParser schema) {
		return StringUtils.isEmpty(schema.title) ? st.table : schema.title;
	}

	private static int type(ColumnInfo ci) {
		return DriverResultSet.sqlType(ci.dataType);
	}

	private void execute(String sql) throws SQLException {
		try (java.sql.Statement s = db.createStatement()) {
			s.execute(sql);
		}
	}

	/**
	 * Binds the text as a value of the JDBC type, as the dialect binds it; an empty value of a
	 * type other than text is null.
	 */
	private void bind(PreparedStatement ps, int index, String value, int type) throws SQLException {
		int mapped = dialect.mapSqlType(type);
		// && binds tighter than ||, so null always binds SQL NULL. An empty string stays "" only
		// for VARCHAR.
		if (value == null || value.isEmpty() && type != Types.VARCHAR) {
			ps.setNull(index, mapped);
		} else if (type == Types.TIMESTAMP || type == Types.DATE) {
			// DATE columns are bound through a Timestamp as well.
			ps.setObject(index, DriverResultSet.toTimestamp(value), mapped);
		} else if (type == Types.BOOLEAN) {
			ps.setObject(index, StringUtils.toBoolean(value, false), mapped);
		} else {
			ps.setObject(index, value, mapped);
		}
	}

	/**
	 * A column's value as text, in the form the rows from Google give it.
	 */
	private static String read(ResultSet rs, int index, int type) throws SQLException {
		if (type == Types.BOOLEAN) {
			boolean b = rs.getBoolean(index);
			// wasNull is needed because getBoolean returns false for SQL NULL.
			return rs.wasNull() ? null : "" + b;
		}
		if (type == Types.TIMESTAMP) {
			Timestamp t = rs.getTimestamp(index);
			// Returns a UTC instant, such as yyyy-MM-ddTHH:mm:ssZ.
			return t == null ? null : t.toInstant().toString();
		}
		if (type == Types.DATE) {
			Date d = rs.getDate(index);
			return d == null ? null : d.toString();
		}
		return rs.getString(index);
	}

	/**
	 * Stores the rows that a SELECT read, in the table of its name, created from the table's
	 * columns when there is none; a row replaces those of the same key.
	 */
	void store(SqlStatement st, SchemaParser schema, Vector<String[]> rows) throws SQLException {
		String table = find(title(st, schema));
		StringBuffer create = new StringBuffer(), columns = new StringBuffer(), markers = new StringBuffer(), keys = new StringBuffer();
		for (int c = 0; c < schema.columns.size(); c++) {
			ColumnInfo ci = (ColumnInfo) schema.columns.get(c);
			String name = dialect.quoteIdentifier(ci.name);
			// A missing or unreadable columnSize gives a size of 2000.
			create.append(c == 0 ? "" : ", ").append(name).append(' ').append(dialect.getTypeName(type(ci), StringUtils.toInt(ci.columnSize, 2000)));
			columns.append(c == 0 ? "" : ", ").append(name);
			markers.append(c == 0 ? "?" : ", ?");
			// Builds one marker per key column, in column order. For keys Id and Name this is
			// WHERE "Id" = ? AND "Name" = ?.
			if (StringUtils.toBoolean(ci.key, false)) keys.append(keys.length() == 0 ? " WHERE " : " AND ").append(name).append(" = ?");
		}
		// The table is created under the title's own case, and table takes that name for the
		// statements below.
		if (table == null) execute("CREATE TABLE " + dialect.quoteIdentifier(table = title(st, schema)) + " (" + create + ")");
		// The column metadata is rewritten on every store.
		if (StringUtils.toBoolean(settings.get("CacheMetadata"), false)) keepColumns(table, schema);
		try (PreparedStatement delete = db.prepareStatement("DELETE FROM " + dialect.quoteIdentifier(table) + keys);
				PreparedStatement insert = db.prepareStatement("INSERT INTO " + dialect.quoteIdentifier(table) + " (" + columns + ") VALUES (" + markers + ")")) {
			for (int r = 0; r < rows.size(); r++) {
				for (int c = 0, k = 0; c < schema.columns.size(); c++) {
					ColumnInfo ci = (ColumnInfo) schema.columns.get(c);
					// k counts only key columns, so the delete's markers follow the order of keys.
					// The insert's markers follow every column, at c + 1.
					if (StringUtils.toBoolean(ci.key, false)) bind(delete, ++k, rows.get(r)[c], type(ci));
					bind(insert, c + 1, rows.get(r)[c], type(ci));
				}
				// With no key column nothing is deleted, and each store adds its rows again. In
				// batch mode every delete runs before any insert.
				if (keys.length() > 0) delete.executeUpdate();
				if (dialect.supportsBatch()) insert.addBatch();
				else insert.executeUpdate();
			}
			if (dialect.supportsBatch()) insert.executeBatch();
		}
	}

	/**
	 * Answers a SELECT from the table of its name: the rows that its WHERE and LIMIT keep, in the
	 * dialect's SQL, each with the table's columns.
	 */
	void select(SqlStatement st, SchemaParser schema, DriverStatement statement, Vector<String[]> rows) throws SQLException {
		String table = find(title(st, schema));
		// The error names the table as the statement gives it.
		if (table == null) throw new DriverException("The cache holds no table " + st.table + ".");
		// Changes the caller's statement to the cache's own spelling of the name.
		st.table = table;
		String sql;
		try {
			sql = dialect.buildSelect(st);
		} catch (Exception ex) {
			// Rewrapped so that callers see an SQLException.
			throw new DriverException(ex.getMessage());
		}
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			// Binds markers from 1 in the order bindWhere walks the tree, left before right. The
			// SQL that buildSelect emits has to follow the same order.
			bindWhere(ps, st.condition, schema, statement, 0);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String[] row = new String[schema.columns.size()];
				// Values are read by position: the i-th selected column is taken as schema column
				// i.
				for (int c = 0; c < row.length; c++) row[c] = read(rs, c + 1, type((ColumnInfo) schema.columns.get(c)));
				rows.add(row);
			}
		}
	}

	/**
	 * Binds the WHERE's values in order, each as its column's type; the last index bound.
	 */
	private int bindWhere(PreparedStatement ps, QueryNode node, SchemaParser schema, DriverStatement statement, int index) throws SQLException {
		if (node instanceof CompoundNode) {
			index = bindWhere(ps, ((CompoundNode) node).left, schema, statement, index);
			return bindWhere(ps, ((CompoundNode) node).right, schema, statement, index);
		}
		if (node == null) return index;
		QueryItem item = (QueryItem) node;
		int type = Types.VARCHAR;
		// LIKE operands always bind as text. Otherwise the column's type is found ignoring case,
		// and an unknown column stays VARCHAR.
		for (int c = 0; c < schema.columns.size() && !item.operator.endsWith("LIKE"); c++) {
			ColumnInfo ci = (ColumnInfo) schema.columns.get(c);
			if (ci.name.equalsIgnoreCase(item.column.name)) type = type(ci);
		}
		bind(ps, ++index, statement.value(item.value), type);
		return index;
	}

	/**
	 * DROP TABLE on the cache's table of that name, and its columns.
	 */
	void drop(DropTableStatement st) throws SQLException {
		// A copy, so the caller's statement keeps its table name.
		DropTableStatement drop = (DropTableStatement) st.copy();
		String table = find(drop.tableName);
		// A name the cache lacks is dropped as given.
		if (table != null) drop.tableName = table;
		execute(drop.toSql(dialect));
		// Column rows are removed only when sys_columns exists.
		if (find(COLUMNS) != null) deleteColumns(drop.tableName);
	}

	private void deleteColumns(String table) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement("DELETE FROM " + dialect.quoteIdentifier(COLUMNS) + " WHERE " + dialect.quoteIdentifier("TableName") + " = ?")) {
			ps.setString(1, table);
			ps.executeUpdate();
		}
	}

	/**
	 * Keeps the table's columns in sys_columns, in place of those kept before.
	 */
	private void keepColumns(String table, SchemaParser schema) throws SQLException {
		String[] names = { "TableName", "Ordinal", "ColumnName", "DataType", "Description" };
		if (find(COLUMNS) == null) {
			StringBuffer create = new StringBuffer();
			for (int i = 0; i < names.length; i++) {
				// Ordinal is INTEGER and the other columns are VARCHAR of 2000.
				create.append(i == 0 ? "" : ", ").append(dialect.quoteIdentifier(names[i])).append(' ').append(dialect.getTypeName(i == 1 ? Types.INTEGER : Types.VARCHAR, 2000));
			}
			execute("CREATE TABLE " + dialect.quoteIdentifier(COLUMNS) + " (" + create + ")");
		}
		// Old rows go first, so columns no longer in the schema do not linger.
		deleteColumns(table);
		StringBuffer columns = new StringBuffer();
		for (int i = 0; i < names.length; i++) columns.append(i == 0 ? "" : ", ").append(dialect.quoteIdentifier(names[i]));
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + dialect.quoteIdentifier(COLUMNS) + " (" + columns + ") VALUES (?, ?, ?, ?, ?)")) {
			for (int c = 0; c < schema.columns.size(); c++) {
				ColumnInfo ci = (ColumnInfo) schema.columns.get(c);
				ps.setString(1, table);
				ps.setInt(2, c + 1);
				ps.setString(3, ci.name);
				ps.setString(4, ci.dataType);
				ps.setString(5, ci.description);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The tables whose columns the cache keeps, in name order, each with its columns.
	 */
	Vector<SchemaParser> tables() throws SQLException {
		Vector<SchemaParser> tables = new Vector<SchemaParser>();
		if (find(COLUMNS) == null) return tables;
		String sql = "SELECT * FROM " + dialect.quoteIdentifier(COLUMNS) + " ORDER BY " + dialect.quoteIdentifier("TableName") + ", " + dialect.quoteIdentifier("Ordinal");
		try (java.sql.Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				// Relies on ORDER BY TableName: rows of one table arrive together, and a new entry
				// starts when the name changes. Values are read by the positions in which
				// sys_columns was created.
				if (tables.isEmpty() || !tables.lastElement().title.equals(rs.getString(1))) {
					tables.add(new SchemaParser());
					tables.lastElement().title = rs.getString(1);
				}
				ColumnInfo ci = new ColumnInfo();
				ci.name = rs.getString(3);
				ci.dataType = rs.getString(4);
				ci.description = rs.getString(5);
				tables.lastElement().columns.add(ci);
			}
		}
		return tables;
	}
}
