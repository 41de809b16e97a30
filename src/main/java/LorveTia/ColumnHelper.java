package LorveTia;

/**
 * Reads a column's metadata record.
 */
class ColumnHelper {
	static String getColumnName(SettingsStore column) {
		// Gives whatever the store holds under "ColumnName", unchanged.
		return column.get("ColumnName");
	}
}
