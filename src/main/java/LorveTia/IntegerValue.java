package LorveTia;

/**
 * A class to hold integer value.
 */
public class IntegerValue {

	// The integer value.
	int value = 0;

	/**
	 * Constructor.
	 * <p>
	 * @param  value   the integer value to initialize.
	 */
	public IntegerValue(int value) {
		// Holds one int; parseInt below throws NumberFormatException for non-numeric text.
		this.value = value;
	}

	/**
	 * Get the integer value.
	 * <p>
	 * @return  the integer value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Helper method to parse string to integer value.
	 * <p>
	 * @param  text   the string to be parsed.
	 * @return   the integer value parsed from the string.
	 * @throws NumberFormatException if the string cannot be parsed as an integer.
	 */
	public static int parseInt(String text) throws NumberFormatException {
		return Integer.parseInt(text);
	}

};
