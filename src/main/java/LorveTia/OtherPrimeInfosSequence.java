/*
 * Encodes a list of PrimeInfo records as a SEQUENCE with tag 0x30, and createElement supplies
 * PrimeInfo for new elements. Any other element type fails with error 222 before anything is
 * appended to ds.
 */
package LorveTia;

class OtherPrimeInfosSequence extends SequenceBase
{
	public OtherPrimeInfosSequence()
	{
		tag = 0x30;
	}
	
	@Override
	public void encode(ExtensionBuffer ds) throws AsnException
	{
		int ix;
		ExtensionBuffer seq;
		
		seq = new ExtensionBuffer();
		for (ix = 0; ix < elements.size(); ix++)
		{
			if (!(elements.get(ix) instanceof PrimeInfo))
				throw new AsnException(222, "Type validation error in OtherPrimeInfos.");
			((RecordBase)elements.get(ix)).encode(seq);
		}
	
		seq.wrap(tag);
	
		ds.append(seq.toByteArray());
	}

	@Override
	protected RecordBase createElement()
	{
		return new PrimeInfo();
	}
}
