package LorveTia;

import java.security.SecureRandom;

/**
 * Random keys and IVs.
 */
class RandomBytes {
	private static final SecureRandom random = new SecureRandom();

	static byte[] generate(int count) {
		// A count of zero gives an empty array; a negative count throws
		// NegativeArraySizeException.
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
