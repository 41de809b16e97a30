package LorveTia;

interface ChainableDb  extends ByteSink
{

	public abstract void setNext(ByteSink datasink);
}
