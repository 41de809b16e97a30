package LorveTia;

/**
 * Decrypts data in CBC mode with triple DES (a 16- or 24-byte key), as AesCipher does with AES.
 */
class TripleDesCipher extends AesCipher {
	TripleDesCipher(Sink progress, Object lock) {
		super(progress, lock);
	}

	@Override
	protected BlockCipherBase create(byte[] key, byte[] iv) {
		// Always CBC decryption with ISO10126 padding, whatever key length is passed.
		return new TripleKeyBlockEngine(key, iv, BlockCipherBase.CBC_DECRYPT, BlockCipherBase.ISO10126);
	}
}
