package LorveTia;

class TaggedElement extends CertificateHolder
{
	public TaggedElement(int tag)
	{
		super(tag);
	}
}
