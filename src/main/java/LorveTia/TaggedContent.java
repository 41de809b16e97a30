package LorveTia;

class TaggedContent extends CertificateHolder
{
	public TaggedContent(int tag)
	{
		super(tag);
	}
}
