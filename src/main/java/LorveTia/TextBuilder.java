package LorveTia;

/**
 * A growing piece of text; bytes written to it are taken one character per byte.
 */
public class TextBuilder {
	private StringBuilder text = new StringBuilder();

	public void set(String value) {
		text.setLength(0);
		text.append(value);
	}

	public void append(String value) {
		text.append(value);
	}

	void write(byte[] data) {
		// Each byte becomes the char of the same value (0 to 255), so the bytes can be read back
		// from the text unchanged.
		text.append(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public void clear() {
		text.setLength(0);
	}

	/**
	 * Replaces every occurrence of target.
	 */
	public void replace(String target, String replacement) {
		set(text.toString().replace(target, replacement));
	}

	public boolean contains(String value) {
		// An empty value is always found.
		return text.indexOf(value) >= 0;
	}

	public String getValue() {
		return text.toString();
	}

	public String build() {
		return text.toString();
	}
}
