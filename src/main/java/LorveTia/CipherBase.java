package LorveTia;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the static block cipher cores. The cores of the standard ciphers (AES, DES, Blowfish)
 * hand each block to the JDK; their key schedule holds the key itself.
 */
abstract class CipherBase {
	// The JDK's cipher of each algorithm, one per thread, keyed anew for each block: getting a cipher
	// costs far more than keying it.
	private static final ThreadLocal<Map<String, Cipher>> ciphers = ThreadLocal.withInitial(HashMap::new);

	/**
	 * Stores length key bytes from offset into schedule, four to an int, the first byte highest.
	 */
	static void storeKey(byte[] key, int offset, int length, int[] schedule) {
		// The schedule must start zeroed, because bytes are ORed in. Example: key bytes 01 02 03
		// 04 give schedule[0] = 0x01020304.
		for (int i = 0; i < length; i++)
			schedule[i / 4] |= (key[offset + i] & 0xFF) << (24 - 8 * (i % 4));
	}

	/**
	 * The first length key bytes that storeKey put into schedule.
	 */
	static byte[] loadKey(int[] schedule, int length) {
		byte[] key = new byte[length];
		for (int i = 0; i < length; i++)
			key[i] = (byte) (schedule[i / 4] >>> (24 - 8 * (i % 4)));
		return key;
	}

	/**
	 * Encrypts or decrypts the block at offset in place with the JDK's algorithm.
	 */
	static void runBlock(String algorithm, byte[] key, boolean decrypt, byte[] block, int offset) {
		try {
			Cipher cipher = ciphers.get().get(algorithm);
			if (cipher == null)
				ciphers.get().put(algorithm, cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding"));
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
			// Input and output share the array, so the result overwrites the block at offset.
			cipher.doFinal(block, offset, cipher.getBlockSize(), block, offset);
		} catch (GeneralSecurityException e) {
			// Key and algorithm errors become unchecked, with the original kept as the cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
