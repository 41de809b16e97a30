package LorveTia;

/**
 * A range of legal sizes in bits: from the minimum to the maximum in steps of the skip size.
 */
public class KeySizeRange {
	private int minSize;
	private int maxSize;
	private int skipSize;

	/**
	 * Sizes are in bits. For example, 512, 1024, 64 allows 512, 576, 640 and so on up to 1024.
	 */
	public KeySizeRange(int minSize, int maxSize, int skipSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getSkipSize() {
		return skipSize;
	}
}
