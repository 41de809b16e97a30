package LorveTia;

import java.util.Vector;

/**
 * The values of a record's key, in the order of its template.
 */
class KeyData
{
	/**
	 * Values by index, in the same order as the names of the record's KeyTemplate.
	 */
	Vector<String> values = new Vector<String>();

	int size()
	{
		return values.size();
	}
}
