package LorveTia;

import java.security.NoSuchAlgorithmException;

/**
 * Hashes and HMACs by name: "MD5", "SHA1", "SHA-256", "HMACSHA1", "HmacSHA256" and the like.
 */
class DigestUtil {
	static HashAlgorithm createDigest(String algorithm) throws CryptoException {
		// Dashes are dropped and SHA gets one back. "sha-256" and "SHA256" both give "SHA-256",
		// and "SHA1" gives "SHA-1".
		String name = algorithm.toUpperCase().replace("-", "");
		if (name.startsWith("SHA"))
			name = "SHA-" + name.substring(3);
		try {
			return new HashAlgorithm(name);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("Unsupported hash algorithm: " + algorithm + ".");
		}
	}

	/**
	 * The hash of what the digest was given.
	 */
	static byte[] finishDigest(HashAlgorithm digest) {
		return digest.digest(new byte[0]);
	}

	static KeyedHashAlgorithm createMac(String algorithm) throws CryptoException {
		// HMAC is stripped from the name, so "HmacSHA256" becomes "SHA256" and "HMACSHA1" becomes
		// "SHA1".
		return new KeyedHashAlgorithm(algorithm.toUpperCase().replace("HMAC", ""), null);
	}

	/**
	 * The size of the MAC in bits.
	 */
	static int getMacSize(KeyedHashAlgorithm mac) {
		return mac.hashSize;
	}

	static void initMac(KeyedHashAlgorithm mac, byte[] key) throws CryptoException {
		mac.setKey(key);
	}

	static byte[] finishMac(KeyedHashAlgorithm mac) {
		return mac.hashFinal();
	}
}
