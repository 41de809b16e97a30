package LorveTia;

class ExplicitField extends CertificateHolder
{
	public ExplicitField(int tag)
	{
		super(tag);
	}
}
