package LorveTia;

/**
 * Up to three type names; a name that is not given is null.
 */
class TypeTriple
{
	/**
	 * Fields stay null until set.
	 */
	String first;
	String second;
	String third;
}
