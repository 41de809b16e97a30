package LorveTia;

import java.util.Hashtable;

/**
 * A record to write: its kind, its values by name and the expression naming its types.
 */
class RecordMap
{
	private RecordKind kind;
	private String expression;
	private Hashtable<String, String> values;

	RecordMap(RecordKind kind, String expression, Hashtable<String, String> values)
	{
		this.kind = kind;
		this.expression = expression;
		this.values = values;
	}

	RecordKind getKind()
	{
		return kind;
	}

	String getExpression()
	{
		return expression;
	}

	String get(String name)
	{
		return values.get(name);
	}

	/**
	 * Reads "first.second.third"; leading names may be left out, so "b.c" gives the second and
	 * third and "c" the third.
	 */
	static TypeTriple parseTypeNames(String text)
	{
		// split drops trailing empty strings, so "a.b." reads as "a.b".
		String[] names = text.split("\\.");
		// Four or more names fail with code 15.
		if (names.length > 3)
			throw new CodedException(15, "At most three type names can be given: " + text);
		TypeTriple t = new TypeTriple();
		t.third = names[names.length - 1];
		t.second = names.length > 1 ? names[names.length - 2] : null;
		// Names are taken from the end, so missing leading names stay null.
		t.first = names.length > 2 ? names[0] : null;
		return t;
	}
}
