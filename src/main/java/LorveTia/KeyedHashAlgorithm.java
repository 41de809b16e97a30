package LorveTia;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HMAC of the bytes given to update, with the MAC from the JDK.
 */
public class KeyedHashAlgorithm extends HashAlgorithm {
	private Mac mac;

	/**
	 * hash names the hash, such as "SHA256" or "SHA-1"; key may be null and set later.
	 */
	public KeyedHashAlgorithm(String hash, byte[] key) throws CryptoException {
		try {
			// Dashes are removed, so "SHA-1" gives "HmacSHA1" and "SHA256" gives "HmacSHA256".
			mac = Mac.getInstance("Hmac" + hash.replace("-", ""));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Unsupported HMAC algorithm: " + hash + ".");
		}
		// hashSize is in bits: the 32 MAC bytes of HMAC-SHA256 give 256.
		hashSize = mac.getMacLength() * 8;
		// With a null key, the MAC is not initialized until setKey is called, and update throws
		// IllegalStateException before then.
		if (key != null)
			setKey(key);
	}

	/**
	 * Keys the MAC and starts it anew. An empty key is one zero byte, which HMAC pads the same.
	 */
	public void setKey(byte[] key) throws CryptoException {
		try {
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	@Override
	public void reset() {
		mac.reset();
	}

	@Override
	public void update(byte[] input, int offset, int length) {
		mac.update(input, offset, length);
	}

	@Override
	protected byte[] hashFinal() {
		// doFinal also resets the MAC, so the same key serves the next hash.
		return mac.doFinal();
	}
}
