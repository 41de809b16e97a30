package LorveTia;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Vector;

/**
 * The rows a statement read, as text, read forward once. A value is converted to its column's
 * type when it is read as an object or a number; the same object serves as the result's
 * metadata.
 */
class DriverResultSet {
	final ResultSet proxy;
	private String table;
	private String[] names;
	private int[] types;
	private boolean[] readOnly;
	private Vector<String[]> rows;
	/**
	 * -1 is before the first row. rows.size() is after the last.
	 */
	private int row = -1;
	private boolean wasNull = false;
	private boolean closed = false;

	DriverResultSet(String table, String[] names, int[] types, boolean[] readOnly, Vector<String[]> rows) {
		this.table = table;
		this.names = names;
		this.types = types;
		this.readOnly = readOnly;
		this.rows = rows;
		proxy = JdbcProxy.wrap(this, ResultSet.class);
	}

	/**
	 * The JDBC type of a script's xs:type.
	 */
	static int sqlType(String dataType) {
		// Ignores case. A null or unknown type is VARCHAR.
		String t = dataType == null ? "" : dataType.toLowerCase();
		if (t.equals("int") || t.equals("integer")) return Types.INTEGER;
		if (t.equals("long")) return Types.BIGINT;
		if (t.equals("boolean") || t.equals("bool")) return Types.BOOLEAN;
		if (t.equals("datetime")) return Types.TIMESTAMP;
		if (t.equals("date")) return Types.DATE;
		if (t.equals("double") || t.equals("decimal") || t.equals("float")) return Types.DOUBLE;
		return Types.VARCHAR;
	}

	/**
	 * A date (yyyy-MM-dd) or a date and time, with or without an offset, such as
	 * 2015-01-01T10:00:00Z.
	 */
	static Timestamp toTimestamp(String value) {
		String v = value.trim();
		// Exactly ten characters is read as a date, at midnight in the default time zone.
		if (v.length() == 10) return Timestamp.valueOf(LocalDate.parse(v).atStartOfDay());
		try {
			return Timestamp.from(OffsetDateTime.parse(v).toInstant());
		} catch (Exception ex) {
			// Text without an offset is local time, and a space may separate date and time. A
			// failure here throws the parse exception.
			return Timestamp.valueOf(LocalDateTime.parse(v.replace(' ', 'T')));
		}
	}

	public boolean next() throws SQLException {
		if (closed) throw new DriverException("The result set is closed.");
		// row stops at rows.size(), so next keeps returning false after the end and getRow gives
		// 0.
		if (row < rows.size()) row++;
		return row < rows.size();
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public int getRow() {
		return row < rows.size() ? row + 1 : 0;
	}

	public int getType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}

	public boolean wasNull() {
		return wasNull;
	}

	public ResultSetMetaData getMetaData() {
		// A second proxy over the same object: the column methods below answer as its metadata.
		return JdbcProxy.wrap(this, ResultSetMetaData.class);
	}

	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(label)) return i + 1;
		}
		throw new DriverException("The result has no column " + label + ".");
	}

	public String getString(int column) throws SQLException {
		// Throws before the first row and after the last.
		if (row < 0 || row >= rows.size()) throw new DriverException("The result set is not on a row.");
		if (column < 1 || column > names.length) throw new DriverException("The result has no column " + column + ".");
		String value = rows.get(row)[column - 1];
		wasNull = value == null;
		return value;
	}

	public Object getObject(int column) throws SQLException {
		String value = getString(column);
		// Text columns are returned unconverted.
		if (value == null || types[column - 1] == Types.VARCHAR) return value;
		try {
			switch (types[column - 1]) {
			case Types.INTEGER: return Integer.valueOf(value.trim());
			case Types.BIGINT: return Long.valueOf(value.trim());
			case Types.DOUBLE: return Double.valueOf(value.trim());
			case Types.BOOLEAN: return Boolean.valueOf(StringUtils.toBoolean(value, false));
			// Keeps the first ten characters, so a date with a time gives its date. Shorter text
			// fails and is reported as a type error.
			case Types.DATE: return Date.valueOf(LocalDate.parse(value.trim().substring(0, 10)));
			default: return toTimestamp(value);
			}
		} catch (Exception ex) {
			throw new DriverException("The value " + value + " of " + names[column - 1] + " is not a " + getColumnTypeName(column) + ".");
		}
	}

	private Object number(int column) throws SQLException {
		Object o = getObject(column);
		// Text is parsed as a double for the numeric getters: "3.7" gives 3 from getInt, because
		// intValue truncates.
		if (o instanceof String) {
			try {
				return Double.valueOf(((String) o).trim());
			} catch (NumberFormatException ex) {
				throw new DriverException("The value " + o + " of " + names[column - 1] + " is not a number.");
			}
		}
		return o;
	}

	public int getInt(int column) throws SQLException {
		Object o = number(column);
		// SQL NULL gives 0, and wasNull tells it apart. Booleans give 1 or 0.
		return o == null ? 0 : o instanceof Boolean ? ((Boolean) o ? 1 : 0) : ((Number) o).intValue();
	}

	public long getLong(int column) throws SQLException {
		Object o = number(column);
		return o == null ? 0 : o instanceof Boolean ? ((Boolean) o ? 1 : 0) : ((Number) o).longValue();
	}

	public double getDouble(int column) throws SQLException {
		Object o = number(column);
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	public boolean getBoolean(int column) throws SQLException {
		String value = getString(column);
		// Reads the text directly, so NULL and unrecognised text both give false.
		return StringUtils.toBoolean(value, false);
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		Object o = getObject(column);
		// A DATE becomes a Timestamp at the same instant.
		return o == null ? null : o instanceof Date ? new Timestamp(((Date) o).getTime()) : (Timestamp) o;
	}

	public String getString(String label) throws SQLException { return getString(findColumn(label)); }
	public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int column) {
		return names[column - 1];
	}

	public String getColumnLabel(int column) {
		return names[column - 1];
	}

	public int getColumnType(int column) {
		return types[column - 1];
	}

	public String getColumnTypeName(int column) {
		switch (types[column - 1]) {
		case Types.INTEGER: return "INTEGER";
		case Types.BIGINT: return "BIGINT";
		case Types.DOUBLE: return "DOUBLE";
		case Types.BOOLEAN: return "BOOLEAN";
		case Types.DATE: return "DATE";
		case Types.TIMESTAMP: return "TIMESTAMP";
		default: return "VARCHAR";
		}
	}

	public String getColumnClassName(int column) {
		switch (types[column - 1]) {
		case Types.INTEGER: return Integer.class.getName();
		case Types.BIGINT: return Long.class.getName();
		case Types.DOUBLE: return Double.class.getName();
		case Types.BOOLEAN: return Boolean.class.getName();
		case Types.DATE: return Date.class.getName();
		case Types.TIMESTAMP: return Timestamp.class.getName();
		default: return String.class.getName();
		}
	}

	public int getColumnDisplaySize(int column) {
		// 2000 matches COLUMN_SIZE in DriverMetaData.getColumns.
		return 2000;
	}

	public int getPrecision(int column) {
		return 2000;
	}

	public int getScale(int column) {
		return 0;
	}

	public String getTableName(int column) {
		return table;
	}

	public String getSchemaName(int column) {
		return "";
	}

	public String getCatalogName(int column) {
		return "";
	}

	public int isNullable(int column) {
		return ResultSetMetaData.columnNullable;
	}

	public boolean isReadOnly(int column) {
		// Columns are 1-based, so column 1 reads readOnly[0].
		return readOnly[column - 1];
	}

	public boolean isWritable(int column) {
		return !readOnly[column - 1];
	}

	public boolean isAutoIncrement(int column) {
		return false;
	}

	public boolean isCaseSensitive(int column) {
		return true;
	}

	public boolean isSearchable(int column) {
		return true;
	}

	public boolean isSigned(int column) {
		return types[column - 1] == Types.INTEGER || types[column - 1] == Types.BIGINT || types[column - 1] == Types.DOUBLE;
	}

	public boolean isCurrency(int column) {
		return false;
	}
}
