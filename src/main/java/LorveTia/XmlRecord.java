package LorveTia;

/**
 * A record read from an XML element, which keeps the element's attributes.
 */
public class XmlRecord extends Record {
	private AttributeItem attributes = new AttributeItem();

	/**
	 * Returns this record's own attribute set, not a copy, so changes made through it stay on the
	 * record.
	 */
	public AttributeItem getAttributes() {
		return attributes;
	}
}
