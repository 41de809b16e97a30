package LorveTia;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A text that is set or built by appending, read as text or as bytes in its encoding (UTF8 by
 * default).
 */
class TextBuffer {
	private StringBuffer text = new StringBuffer();
	private String encoding = "UTF8";

	void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	void setText(String value) {
		text.setLength(0);
		text.append(value);
	}

	void append(Object value) {
		text.append(value);
	}

	String getText() {
		return text.toString();
	}

	boolean matchesText(String value) {
		return text.toString().equals(value);
	}

	private byte[] bytes() {
		try {
			// The text is encoded anew on every call, so length() and getBytes() always match the
			// current text. An unknown encoding name surfaces as an unchecked CodedException.
			return text.toString().getBytes(encoding);
		} catch (UnsupportedEncodingException ex) {
			throw new CodedException(ex);
		}
	}

	/**
	 * The bytes from start up to end; an end past the text stops at its end.
	 */
	byte[] getBytes(int start, int end) {
		byte[] b = bytes();
		// Only end is clamped: for 5 bytes, (2, 10) gives bytes 2 to 4. A start past the length
		// throws.
		return Arrays.copyOfRange(b, start, Math.min(end, b.length));
	}

	/**
	 * The length of the text in bytes.
	 */
	int length() {
		// This counts encoded bytes, not chars: "é" counts 2 in UTF8.
		return bytes().length;
	}
}
