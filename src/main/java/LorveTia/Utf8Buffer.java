package LorveTia;

public class Utf8Buffer extends CloneableRecord {
	private String name;
	private TextBuffer buffer = new TextBuffer(); 
	private String value;
	public Utf8Buffer()
	{
		this("", "");
	}
	public Utf8Buffer(String name, String text)
	{
		this(name, text, "");
	}
	/**
	 * The text is stored as UTF8.
	 */
	public Utf8Buffer(String name, String text, String value)
	{
		this.name = name;
		buffer.setEncoding("UTF8");
		buffer.setText(text);
		this.value = value;
	}
	public String getName( )
	{
		return name;
	}
	public String getText()
	{
		return buffer.getText();
	}
	public byte[] getBytes(int start, int stop)
	{
		// stop is a count, not an end index: getBytes(2, 3) asks the buffer for offsets 2 to 5.
		return buffer.getBytes(start, start + stop);
	}
	public int length()
	{
		return buffer.length();
	}
	public String getValue()
	{
		return value;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setText(String text)
	{
		buffer.setText(text);
	}
	public void setValue(String val)
	{
		value = val;
	}
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The copy gets a text buffer of its own, so setText on it leaves this item's text alone.
		Utf8Buffer copy = (Utf8Buffer) super.clone();
		copy.buffer = new TextBuffer();
		copy.buffer.setText(getText());
		return copy;
	}
}
