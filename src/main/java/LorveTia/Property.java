package LorveTia;

/**
 * A named value of an XmlNode, in a namespace ("" for none): an attribute or a parameter.
 */
class Property {
	/**
	 * The fields are set only by the constructor, so a Property does not change after it is made.
	 */
	private String namespace;
	private String name;
	private String value;

	Property(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	String getNamespace() {
		return namespace;
	}

	String getName() {
		return name;
	}

	String getValue() {
		return value;
	}
}
