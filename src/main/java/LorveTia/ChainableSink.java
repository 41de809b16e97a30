/*
 * Byte sink that can pass its output on to a following sink set through setNext.
 */
package LorveTia;

interface ChainableSink  extends ByteSink
{

	public abstract void setNext(ByteSink datasink);
}
