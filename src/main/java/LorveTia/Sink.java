package LorveTia;

/**
 * Receives numbered text pieces and count notices.
 */
public interface Sink {
	/**
	 * @param num  Number.
	 * @param text Text.
	 */
	void onText(int num, String text);

	/**
	 * @param cnt  Count.
	 * @param subs Number.
	 */
	void onCount(long cnt, int subs);
}
