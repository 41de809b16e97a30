package LorveTia;

/**
 * The SEQUENCE of GeneralName of a subject alternative name extension.
 */
class GeneralNames extends SequenceBase
{
	public GeneralNames()
	{
		tag = 48;
	}

	/**
	 * Each element of the sequence decodes as a GeneralName.
	 */
	protected RecordBase createElement()
	{
		return new GeneralName();
	}

	public int size()
	{
		return elements.size();
	}

	public Object get(int i)
	{
		return elements.get(i);
	}
}
