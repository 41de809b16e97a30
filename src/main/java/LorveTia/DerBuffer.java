package LorveTia;

class DerBuffer extends ExtensionBuffer
{
	public DerBuffer()
	{
	}

	public DerBuffer(byte[] data)
	{
		super(data);
	}
}
