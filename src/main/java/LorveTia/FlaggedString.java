package LorveTia;

/**
 * Helper class storing a String value and 4 additional boolean flags that can
 * be accessed or modified independently.
 */
class FlaggedString {
	/**
	 * Only value takes part in equals. The flags have no meaning of their own in this class.
	 */
	private String value;
	private boolean flagB;
	private boolean flagC;
	private boolean flagD;
	private boolean flagE;

	/**
	 * Create a new FlaggedString with a specified value and all flags false.
	 * 
	 * @param value
	 */
	public FlaggedString(String value) {
		this.value = value;
		flagB = false;
		flagC = false;
		flagD = false;
		flagE = false;
	}

	/**
	 * Get value of the FlaggedString, or an empty string if it is null.
	 * 
	 * @return Value
	 */
	public String getValue() {
		return this.value == null ? "" : this.value;
	}

	/**
	 * Set value of the FlaggedString.
	 * 
	 * @param value Value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Get the value of the B flag.
	 * 
	 * @return B
	 */
	public boolean isFlagB() {
		return this.flagB;
	}

	/**
	 * Set the value of the B flag.
	 * 
	 * @param flagB B
	 */
	public void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}

	/**
	 * Get the value of the C flag.
	 * 
	 * @return C
	 */
	public boolean isFlagC() {
		return this.flagC;
	}

	/**
	 * Set the value of the C flag.
	 * 
	 * @param flagC C
	 */
	public void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}

	/**
	 * Get the value of the D flag.
	 * 
	 * @return D
	 */
	public boolean isFlagD() {
		return this.flagD;
	}

	/**
	 * Set the value of the D flag.
	 * 
	 * @param flagD D
	 */
	public void setFlagD(boolean flagD) {
		this.flagD = flagD;
	}

	/**
	 * Get the value of the E flag.
	 * 
	 * @return E
	 */
	public boolean isFlagE() {
		return this.flagE;
	}

	/**
	 * Set the value of the E flag.
	 * 
	 * @param flagE E
	 */
	public void setFlagE(boolean flagE) {
		this.flagE = flagE;
	}

	/**
	 * Returns the value of the FlaggedString.
	 * 
	 * @return Value
	 */
	@Override
	public String toString() {
		return getValue();
	}

	/**
	 * Compares the value case-insensitively with another FlaggedString or a
	 * String. Two FlaggedStrings with null values are equal.
	 * 
	 * @param obj Object to be compared
	 */
	@Override
	public boolean equals(Object obj) {
		String other = null;
		if (obj instanceof FlaggedString)
			other = ((FlaggedString) obj).value;
		else if (obj instanceof String)
			other = (String) obj;
		if (other == null && this.value == null && obj instanceof FlaggedString)
			return true;
		else if (other != null && other.equalsIgnoreCase(this.value))
			return true;
		return false;
	}
}
