package LorveTia;

import java.text.MessageFormat;

/**
 * Base of a stage that takes text in pieces (write) until finish. Its log lines go to the Sink it
 * was made with, if any: number 1 for a message, 2 for a result.
 */
abstract class StreamBase {
	private Sink log;
	/**
	 * consume holds this lock while it reads, so stages that share a queue should share the lock.
	 */
	private Object lock;
	private KeyInfo outputInfo;

	StreamBase(Sink log, Object lock) {
		this.log = log;
		this.lock = lock;
	}

	/**
	 * Takes what the output says about the data it wants.
	 */
	protected void setOutput(KeyInfo info) {
		outputInfo = info;
	}

	protected KeyInfo getOutputInfo() {
		return outputInfo;
	}

	public abstract void write(String text);

	public abstract void finish();

	protected void logMessage(String message) {
		if (log != null)
			log.onText(1, message);
	}

	protected void logResult(String message) {
		if (log != null)
			log.onText(2, message);
	}

	protected static String format(String pattern, Object... arguments) {
		// MessageFormat treats single quotes as escapes, so a literal ' in a pattern must be
		// doubled.
		return MessageFormat.format(pattern, arguments);
	}

	/**
	 * Whether the value names the algorithm, in any case.
	 */
	protected static boolean matchesAlgorithm(String value, String algorithm) {
		// A null value throws NullPointerException; a null algorithm gives false.
		return value.equalsIgnoreCase(algorithm);
	}

	/**
	 * Drops the first count unread bytes of the queue.
	 */
	protected void consume(ByteQueue queue, int count) {
		synchronized (lock) {
			// A count of 0 or less drops nothing.
			for (int i = 0; i < count; i++)
				queue.read();
		}
	}
}
