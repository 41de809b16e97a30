package LorveTia;

class CompressedDataParser extends AsnSequenceCodec
{
	public CompressedDataParser(ContentHandler input)
	{
		// All the work is in AsnSequenceCodec; this class adds only its name and this constructor.
		super(input);
	}
}
