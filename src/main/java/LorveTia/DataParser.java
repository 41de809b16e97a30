package LorveTia;

class DataParser extends DataContentParser
{
	public DataParser(ContentHandler input)
	{
		super(input);
	}
}
