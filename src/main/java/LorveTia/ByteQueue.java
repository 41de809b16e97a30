package LorveTia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A queue of bytes: appended at the end, read from the front. size and toArray cover the bytes
 * not read yet; rewind makes every byte unread again.
 */
public class ByteQueue {
	/**
	 * Bytes before position stay until clear, so rewind can read them again.
	 */
	private byte[] bytes = new byte[64];
	private int count = 0;
	private int position = 0;

	/**
	 * Appends the text's characters as bytes, one byte each (ISO-8859-1).
	 */
	public void append(String text) {
		// A char above U+00FF has no ISO-8859-1 byte and becomes '?'.
		byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
		append(data, 0, data.length);
	}

	/**
	 * Appends the first length bytes of data.
	 */
	public void append(byte[] data, int length) {
		append(data, 0, length);
	}

	public void append(byte[] data, int offset, int length) {
		// Grows the same way as ByteBuilder: double, or the exact need if that is larger.
		if (count + length > bytes.length)
			bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, count + length));
		System.arraycopy(data, offset, bytes, count, length);
		count += length;
	}

	/**
	 * The next byte, or -1 when every byte has been read.
	 */
	public int read() {
		// & 0xFF gives 0 to 255, so -1 can only mean the end.
		return position < count ? bytes[position++] & 0xFF : -1;
	}

	public int size() {
		return count - position;
	}

	public byte[] toArray() {
		return Arrays.copyOfRange(bytes, position, count);
	}

	public void rewind() {
		position = 0;
	}

	public void clear() {
		// The capacity is kept for reuse.
		count = 0;
		position = 0;
	}
}
