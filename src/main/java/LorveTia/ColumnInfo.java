package LorveTia;

/**
 * A column that a script's rsb:info declares.
 */
public class ColumnInfo {
	/**
	 * Every field is a plain String, columnSize and readOnly included; none is parsed here.
	 */
	public String name;
	public String alias;
	public String dataType;
	public String columnSize;
	public String description;
	public String key;
	public String value;
	public String readOnly;
}
