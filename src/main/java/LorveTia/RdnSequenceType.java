package LorveTia;

/**
* This class extends SequenceBase by providing validation for the contents of the sequence.
* The entries in a RDNSequence must all be RelativeDistinguishedName elements.
*/
class RdnSequenceType extends SequenceBase
{
	/**
	 * The tag is 49, the value the write method below applies to the output.
	 */
	public RdnSequenceType()
	{
		// Set the tag for the element
		tag = 49;
	}
	/**
	* Write the element out.
	*/
	@Override
	public void encode(ExtensionBuffer parent)
		throws Pkcs12Exception
	{
		// Build the attribute using a temporary sequence
		ExtensionBuffer	obj = new ExtensionBuffer();
		// Every entry must be a RelativeDistinguishedName; any other element aborts the whole
		// write with error 222.
		for(int i = 0; i < elements.size(); i++)
		{
			if((elements.get(i)) instanceof RelativeDistinguishedName)
			{
				((RelativeDistinguishedName)elements.get(i)).encode(obj);
			}
			else
				throw new Pkcs12Exception(222, "Type validation error in RDNSequence.");
		}
		// Set the tag for the data
		obj.wrap(tag);
		// Add the data to the parent
		parent.append(obj.toByteArray());
	}
	/**
	* Return a type appropriate for the subclass.
	*/
	@Override
	protected RecordBase createElement()
	{
		return new RelativeDistinguishedName();
	}
}
