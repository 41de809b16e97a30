package LorveTia;

/**
 * The static core of the TEA family that TeaBlockCipher runs on 8-byte blocks. variant 0 is
 * XXTEA (Xxtea), 1 XTEA, 2 TEA (Tea); rounds counts cycles of two Feistel rounds, except
 * for XXTEA, which sets its own.
 */
class BlockCipherCore extends CipherBase {
	private static final int DELTA = 0x9E3779B9;

	/**
	 * Reads the 16-byte key as four big-endian words.
	 */
	static void expandKey(byte[] key, int[] words) {
		Xxtea.readKey(key, words);
	}

	static void encryptBlock(byte[] block, int[] key, int rounds, int variant) {
		// Any variant other than 0 or 2 runs XTEA.
		if (variant == 0)
			Xxtea.encrypt(block, key);
		else if (variant == 2)
			Tea.encipher(block, key, rounds);
		else
			xtea(block, key, rounds, false);
	}

	static void decryptBlock(byte[] block, int[] key, int rounds, int variant) {
		if (variant == 0)
			Xxtea.decrypt(block, key);
		else if (variant == 2)
			Tea.decipher(block, key, rounds);
		else
			xtea(block, key, rounds, true);
	}

	private static void xtea(byte[] block, int[] k, int rounds, boolean decrypt) {
		int v0 = word(block, 0), v1 = word(block, 4);
		// Decryption starts where encryption ended: after rounds additions of DELTA the sum is
		// DELTA * rounds, and int overflow wraps the same way both times.
		int sum = decrypt ? DELTA * rounds : 0;
		for (int i = 0; i < rounds; i++) {
			if (decrypt) {
				// Undoes the encrypt steps in reverse order: v1 with the sum it was added under,
				// then sum steps back, then v0.
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
			} else {
				// v0 uses the sum before the step and key word sum & 3; v1 uses the stepped sum
				// and its bits 11 and 12.
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
			}
		}
		// Writes both words back big-endian, the order word() reads them in.
		for (int i = 0; i < 4; i++) {
			block[i] = (byte) (v0 >>> (24 - 8 * i));
			block[4 + i] = (byte) (v1 >>> (24 - 8 * i));
		}
	}

	/**
	 * & 0xFF keeps a negative byte from sign-extending over the higher bytes.
	 */
	private static int word(byte[] b, int o) {
		return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF);
	}
}
