package LorveTia;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A generator of random ints: the JDK's SHA1PRNG. Seeded with addSeed before its first int,
 * it gives what a SHA1PRNG given the same seed gives, with each int as four bytes, highest first.
 */
public class RandomNumberGenerator {
	private SecureRandom random;

	protected int nextBlock() {
		return random().nextInt();
	}

	/**
	 * Adds the ints, as four bytes each, highest first, to the seed.
	 */
	protected void addSeed(int[] data) {
		byte[] seed = new byte[data.length * 4];
		for (int i = 0; i < seed.length; i++)
			seed[i] = (byte) (data[i / 4] >>> (24 - 8 * (i % 4)));
		random().setSeed(seed);
	}

	private SecureRandom random() {
		try {
			// Made on first use; every later call shares the same instance.
			if (random == null)
				random = SecureRandom.getInstance("SHA1PRNG");
			return random;
		} catch (NoSuchAlgorithmException e) {
			// A platform without SHA1PRNG fails with an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
