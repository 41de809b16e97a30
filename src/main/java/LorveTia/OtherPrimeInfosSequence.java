package LorveTia;

class OtherPrimeInfosSequence extends SequenceBase
{
	public OtherPrimeInfosSequence()
	{
		// 0x30 is the DER tag for a constructed SEQUENCE.
		tag = 0x30;
	}
	
	@Override
	public void encode(DerSequence2 ds) throws AsnException
	{
		int ix;
		DerSequence2 seq;
		
		// Items go into a fresh sequence first, so a validation failure appends nothing to ds.
		seq = new DerSequence2();
		for (ix = 0; ix < items.size(); ix++)
		{
			if (!(items.get(ix) instanceof PrimeInfo))
				throw new AsnException(222, "Type validation error in OtherPrimeInfos.");
			((AsnEncodable)items.get(ix)).encode(seq);
		}
	
		seq.wrap(tag);
	
		ds.append(seq.toByteArray());
	}

	@Override
	protected TaskBase createElement()
	{
		return new PrimeInfo();
	}
}
