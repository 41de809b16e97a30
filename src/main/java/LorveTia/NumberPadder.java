package LorveTia;

/**
 * Pads a number's text with zeros on its left.
 */
class NumberPadder {
	/**
	 * The text args[0] padded to the width args[1].
	 */
	String pad(String[] args) {
		StringBuilder sb = new StringBuilder(args[0]);
		// Text already at or past the width comes back unchanged; "7" padded to width 3 gives
		// "007".
		for (int width = Integer.parseInt(args[1]); sb.length() < width; ) sb.insert(0, '0');
		return sb.toString();
	}
}
