package LorveTia;

/**
 * Decrypts data in CBC mode with DES, as AesCipher does with AES.
 */
class DesCipher extends AesCipher {
	DesCipher(Sink progress, Object lock) {
		super(progress, lock);
	}

	@Override
	protected BlockCipherBase create(byte[] key, byte[] iv) {
		// ISO 10126 padding fills with random bytes, and the last byte gives the pad length.
		return new DesBlockCipher(key, iv, BlockCipherBase.CBC_DECRYPT, BlockCipherBase.ISO10126);
	}
}
