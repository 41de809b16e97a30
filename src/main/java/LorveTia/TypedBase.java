package LorveTia;

/**
 * Base of the wrappers that pair a configuration source and a type source under a type code.
 */
public class TypedBase {
	protected Object configSource;
	protected Object typeSource;
	protected int type;

	/**
	 * The references are stored as given, without checks.
	 */
	public TypedBase(Object configSource, Object typeSource, int type) {
		this.configSource = configSource;
		this.typeSource = typeSource;
		this.type = type;
	}
}
