package LorveTia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash of the bytes given to update, with the digest from the JDK. A subclass that calls the
 * protected constructor sets hashSize, which picks SHA-hashSize.
 */
public class HashAlgorithm {
	protected int hashSize;
	protected int algorithmId;
	private MessageDigest digest;

	protected HashAlgorithm() {
	}

	/**
	 * The hash of the JDK's algorithm of that name, such as "MD5" or "SHA-256".
	 */
	HashAlgorithm(String name) throws NoSuchAlgorithmException {
		digest = MessageDigest.getInstance(name);
		// Digest length is in bytes and hashSize in bits; 32 bytes for SHA-256 gives 256.
		hashSize = digest.getDigestLength() * 8;
	}

	/**
	 * Starts a new hash.
	 */
	public void reset() throws CryptoException {
		try {
			if (digest == null)
				digest = MessageDigest.getInstance("SHA-" + hashSize);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("No " + hashSize + "-bit hash is supported.");
		}
		digest.reset();
	}

	/**
	 * Hashes length bytes of input and copies them to output, unless output is null; returns length.
	 */
	public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
		update(input, offset, length);
		if (output != null)
			System.arraycopy(input, offset, output, outputOffset, length);
		return length;
	}

	public void update(byte[] input, int offset, int length) {
		// With the protected constructor, reset must run first, or digest is still null.
		digest.update(input, offset, length);
	}

	/**
	 * Hashes data and returns the hash of everything since the start; the next update starts anew.
	 */
	public byte[] digest(byte[] data) {
		update(data, 0, data.length);
		// MessageDigest.digest resets the digest, so the next update starts a new hash.
		return hashFinal();
	}

	/**
	 * Copies the state of the hash so far into copy.
	 */
	protected void copyTo(HashAlgorithm copy) throws CloneNotSupportedException {
		// The clone lets copy finish its own hash while this one goes on.
		copy.digest = (MessageDigest) digest.clone();
	}

	protected byte[] hashFinal() {
		return digest.digest();
	}
}
