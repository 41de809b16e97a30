package LorveTia;

import java.util.Hashtable;

/**
 * The attributes of an item, by name.
 */
public class AttributeItem {
	private Hashtable<String, String> attributes = new Hashtable<String, String>();

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * The attribute's value, or null when the item does not have it.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Like getAttribute; a required attribute that is missing is an error.
	 */
	public String getAttributeValue(String name, boolean required) throws ConnectorException2 {
		String value = getAttribute(name);
		if (value == null && required) {
			throw new ConnectorException2("AttributeItem", "The attribute " + name + " is required.");
		}
		return value;
	}
}
