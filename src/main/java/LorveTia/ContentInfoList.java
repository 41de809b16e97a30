package LorveTia;

class ContentInfoList extends SequenceBase
{
	public ContentInfoList()
	{
		super();
		// 48 is the DER constructed SEQUENCE tag (0x30), used to wrap the encoded list.
		tag = 48;
	}

	// Encodes every element, then wraps them together under this list's tag
	@Override
	public void encode(ExtensionBuffer parseData) throws StoreException
	{
		ExtensionBuffer temp = new ExtensionBuffer();

		for(int i = 0; i < elements.size(); i++)
		{
			// Only ContentInfo elements are encodable; any other type fails the whole encode,
			// and nothing is appended to parseData.
			if(elements.get(i) instanceof ContentInfo)
			{
				((ContentInfo) elements.get(i)).encode(temp);
			}
			else
			{
				throw new StoreException(222, "Type validation error in ContentInfos.");
			}
		}
		// With no elements this still writes an empty tagged sequence.
		temp.wrap(tag);
		parseData.append(temp.toByteArray());
	}

	@Override
	protected SequenceElement createElement()
	{
		return new ContentInfo();
	}
}
