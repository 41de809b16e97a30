package LorveTia;

/**
 * An input or output that a script's rsb:info declares.
 */
public class ParameterInfo {
	public String name;
	public String description;
	/**
	 * Kept as the text rsb:info gives, such as "true".
	 */
	public String required;
	public String type;
	public String defaultValue;
}
