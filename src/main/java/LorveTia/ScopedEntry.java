/*
 * Holds one key, its value text and a start and an end position. set replaces all four at once, so
 * one instance can be refilled and reused; matches compares a key through the key buffer's
 * matchesText.
 */
package LorveTia;

public class ScopedEntry
{
    private TextBuffer keyText;
    private TextBuffer valueText;
    private int start;
    private int end;

    public ScopedEntry()
    {
        keyText = new TextBuffer();
        valueText = new TextBuffer();
    }

    public void set(String key, String value, int start, int end)
    {
        keyText.setText(key);
        valueText.setText(value);
        this.start = start;
        this.end = end;
    }

    public boolean matches(String key)
    {
        return keyText.matchesText(key);
    }

    public String getValueText()
    {
        return valueText.getText();
    }

    public int getStart()
    {
        return start;
    }

    public int getEnd()
    {
        return end;
    }
}
