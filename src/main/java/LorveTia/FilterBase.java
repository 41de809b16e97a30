package LorveTia;

/**
 * Base of a filter: the bytes put into it queue up in buffer, and process runs them through. state
 * starts at 0; end sets it to 1, for the filter to give out what it holds, and processes once more.
 */
abstract class FilterBase {
	protected ByteQueue buffer;
	protected int state;
	protected long totalBytes;

	public abstract int process(byte[] data, int offset, int length) throws EncodingException;

	/**
	 * Queues length bytes of data and processes them.
	 */
	public int put(byte[] data, int offset, int length) throws EncodingException {
		// The bytes are queued before process runs, so process can read them back through
		// readByte.
		buffer.append(data, offset, length);
		return process(data, offset, length);
	}

	/**
	 * Ends the data.
	 */
	public void end() throws EncodingException {
		state = 1;
		// An empty call lets process see state 1 and give out what is left in the buffer.
		process(new byte[0], 0, 0);
	}

	/**
	 * Empties the buffer and the count of bytes given out.
	 */
	public void reset() {
		buffer.clear();
		totalBytes = 0;
	}

	/**
	 * True when nothing waits in the buffer.
	 */
	protected boolean isEmpty() {
		return buffer.size() == 0;
	}

	/**
	 * The next byte in the buffer, or -1.
	 */
	protected int readByte() {
		return buffer.read();
	}
}
