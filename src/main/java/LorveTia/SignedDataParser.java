package LorveTia;

class SignedDataParser extends ExtendedSequence2
{
	public SignedDataParser(ContentHandler input)
	{
		super(input);
	}
}
