package LorveTia;

/**
 * Decrypts data in CBC mode with AES, as XML Encryption has it: start takes the IV, transform the
 * cipher text, with the last piece marked, whose padding (ISO 10126, which takes PKCS7 too) it
 * removes. The progress Sink, if any, hears the bytes taken and given after each piece.
 */
class AesCipher {
	private Sink progress;
	private Object lock;
	private int keySize = 128;
	private byte[] key;
	private BlockCipherBase cipher;
	private long count;

	AesCipher(Sink progress, Object lock) {
		this.progress = progress;
		this.lock = lock;
	}

	/**
	 * The key size in bits.
	 */
	void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	void init(byte[] key) {
		this.key = key;
		cipher = null;
	}

	/**
	 * Starts the decryption from the IV.
	 */
	void start(byte[] iv) {
		cipher = create(key, iv);
	}

	byte[] transform(byte[] data, boolean last) {
		synchronized (lock) {
			try {
				// start must come before transform, because init sets the cipher to null. Only the
				// last piece has its padding removed.
				byte[] out = last ? cipher.transformFinalBlock(data, 0, data.length) : cipher.transformBlock(data, 0, data.length);
				if (progress != null)
					progress.onCount(count += data.length, out.length);
				return out;
			} catch (CryptoException e) {
				throw new StoreException(e.getMessage());
			}
		}
	}

	protected BlockCipherBase create(byte[] key, byte[] iv) {
		// The key length is checked only when a decryption starts, so init accepts any key.
		if (key.length * 8 != keySize)
			throw new StoreException("The key must be " + keySize + " bits long.");
		return new AesInverseCipher(key, iv, BlockCipherBase.CBC_DECRYPT, BlockCipherBase.ISO10126);
	}
}
