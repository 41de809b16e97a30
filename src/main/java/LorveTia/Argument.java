package LorveTia;

/**
 * A statement's parameter, by name, with the value bound to it.
 */
public class Argument {
	public String name;
	/**
	 * The value may be any object, null included; nothing here checks it.
	 */
	public Object value;

	public Argument(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
