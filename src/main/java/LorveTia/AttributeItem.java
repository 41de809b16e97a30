package LorveTia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The attributes of an item, by name.
 */
public class AttributeItem {
	private Hashtable<String, String> attributes = new Hashtable<String, String>();
	private String name = "";

	public void setAttribute(String name, String value) throws OperationException {
		// Hashtable throws NullPointerException on a null name or value.
		attributes.put(name, value);
	}

	/**
	 * The attribute's value, or null when the item does not have it.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * The attribute's value; the flag, for items that inherit attributes, asks for the inherited
	 * ones too.
	 */
	public String getAttribute(String name, boolean inherit) throws OperationException {
		// inherit is not used here, so only this item's own attributes are seen.
		return getAttribute(name);
	}

	/**
	 * The names of the attributes that match the wildcard pattern.
	 */
	public Vector getAttributeNames(String pattern, boolean inherit) {
		Vector names = new Vector();
		for (String n : attributes.keySet()) {
			if (FileUtil.matchesWildcard(n, pattern)) names.add(n);
		}
		return names;
	}

	/**
	 * Copies the other item's attributes into this one; with replace, this item's own go first.
	 */
	public void copyFrom(AttributeItem other, boolean replace) throws OperationException {
		// Without replace, names shared with the other item take its values and the rest are kept.
		if (replace) attributes.clear();
		Vector names = other.getAttributeNames("*", false);
		for (int i = 0; i < names.size(); i++) setAttribute((String) names.get(i), other.getAttribute((String) names.get(i), false));
	}

	/**
	 * Names the item, as the items of a feed are named.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Like getAttribute; a required attribute that is missing is an error.
	 */
	public String getAttributeValue(String name, boolean required) throws OperationException {
		String value = getAttribute(name);
		if (value == null && required) {
			throw new OperationException("AttributeItem", "The attribute " + name + " is required.");
		}
		return value;
	}
}
