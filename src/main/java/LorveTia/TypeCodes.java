package LorveTia;

/**
 * A column's type, by its code.
 */
class TypeCodes
{
	final short code;

	private TypeCodes(short code)
	{
		this.code = code;
	}

	static TypeCodes forCode(short code)
	{
		// Each call returns a new instance, so compare instances by code, not by identity.
		return new TypeCodes(code);
	}
}
