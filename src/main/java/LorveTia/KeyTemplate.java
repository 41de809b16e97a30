package LorveTia;

/**
 * The names of the values that make up a record's key.
 */
class KeyTemplate
{
	/**
	 * The names in the order in which KeyData keeps a record's key values.
	 */
	String[] names;

	KeyTemplate(String[] names)
	{
		this.names = names;
	}
}
