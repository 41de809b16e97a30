/*
 * Holds a primary name and value, plus an optional list of extra values for the same name that is
 * created lazily and searched case-insensitively.
 */
package LorveTia;

import java.util.Vector;

/**
  * This is a helper class for passing name/value pairs.
  */
public class NamedValues {
	protected String name;
	protected String value;

	protected Vector values;

	public NamedValues() { this("", ""); }

	public NamedValues(String name, String value) {
		super();

		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public String getValue() { return value; }

	/**
	 * Adds an additional value with the same instance name.
	 */
	public void addValue(String value) {
		if (values == null)
			values = new Vector();

		values.add(value);
	}

	/**
	 * Returns false until addValue has run or when value is null; only the extra values are
	 * searched, not the primary value, and null entries are skipped.
	 */
	public boolean containsValue(String value) {
		if (values == null || value == null) {
			return false;
		} else {
			for (int i = 0; i < values.size(); i++) {
				String s = (String)values.get(i);
				if (s != null && value.equalsIgnoreCase(s)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public Object clone() {
		// The copy carries name and value only, without the extra values.
		return new NamedValues(name, value);
	}
}
