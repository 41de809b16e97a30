/*
 * Holds an int starting at 0xFFFFFFFF, which is -1.
 */
package LorveTia;

abstract class ValueHolder
{
	protected int value = 0xFFFFFFFF;
	
	public void setValue(int newValue) {
		value = newValue;
	}
}
