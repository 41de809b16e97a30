package LorveTia;

/**
 * A value of a condition: its text, or the name of its parameter.
 */
public class Value {
	public String text;
	public ValueType type;

	public Value(String text, ValueType type) {
		this.text = text;
		this.type = type;
	}

	public boolean isParameter() {
		// A null type counts as text, not as a parameter.
		return type == ValueType.Parameter;
	}
}
