package LorveTia;

class Asn1Reader extends ExtensionBuffer
{
	public Asn1Reader()
	{
	}

	public Asn1Reader(byte[] data)
	{
		super(data);
	}
}
