package LorveTia;

/**
 * What a value of a condition is: text, or a parameter marker whose argument gives the text.
 */
public enum ValueType {
	/**
	 * Value.isParameter tests only for Parameter; every other constant counts as text.
	 */
	Str, Parameter
}
