package LorveTia;

/**
 * The extended key usage extension, as a list of KeyPurposeId.
 */
class KeyPurposeList extends ExtKeyUsage
{
	public int size()
	{
		return purposes.size();
	}

	/**
	 * i runs from 0 to size() - 1, over the extension's purposes in order.
	 */
	public Object get(int i)
	{
		return purposes.get(i);
	}
}
