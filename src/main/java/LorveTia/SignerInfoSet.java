/*
 * SET (tag 49) of SignerInfo records. encode rejects any other element with StoreException 222,
 * and createElement returns a new SignerInfo.
 */
package LorveTia;

class SignerInfoSet extends SequenceBase {
	public SignerInfoSet()
	{
		tag = 49;
	}
	@Override
	public void encode(ExtensionBuffer cb) throws StoreException
	{
		ExtensionBuffer sb = new ExtensionBuffer();
		for (int i = 0; i < elements.size(); i++)
		{
			if (!(elements.get(i) instanceof SignerInfo))
				throw new StoreException(222, "Type validation error in SignerInfos.");
			((SignerInfo)elements.get(i)).encode(sb);
		}
		sb.wrap(tag);
		cb.append(sb.toByteArray());
	}
	@Override
	protected RecordBase createElement()
	{	
		return new SignerInfo();
	}
}
