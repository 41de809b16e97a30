/*
 * Declares the write calls that a feed output target must provide. Each call takes a fixed mix of
 * ints, strings, a boolean or flag array, or a byte array. Only the signatures are fixed here, so
 * the output each call produces is up to the implementing class.
 */
package LorveTia;

public interface FeedWriter {

	public void writeIntText(int number, String text);
	
	public void writeTextIntText(String text1, int number, String text2);
	
	public void writeIntTextAlt(int number, String text);
	
	public void writeInt(int number);
	
	public void writeIntTextBlock(int number, String text);
	
	public void writePair(String text1, String text2);
	
	public void writePairAlt(String text1, String text2);
	
	public void writeRecord(int number, String text1, String text2, String text3, String text4, String text5, String text6, String text7, String text8, String text9);
	
	public void writeFlags(String text1, boolean[] bool);
	
	public void writeRow(String text1, String text2, String text3, String text4, String text5, boolean bool);
	
	public void writeCount(int number);
	
	public void writeTextIntTextAlt(String text1, int number, String text2);
	
	public void writeBlob(int number2, long number, int count, byte[] temp);
}
