package LorveTia;

/**
 * Encryption with the 64-bit block cipher of BlowfishSpec and Blowfish128Spec, in the cipher mode
 * and padding mode of the algorithm (see BlockCipherBase).
 */
class EncryptorImpl implements CryptoTransform {
	private BlockCipherBase cipher;

	EncryptorImpl(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
		// Without a direction, the transform encrypts.
		this(key, iv, cipherMode, paddingMode, false);
	}

	/**
	 * CBC, ECB and CTS decrypt with the inverse cipher (BlowfishInverseCipher); everything else runs
	 * the forward one (BlowfishForwardCipher).
	 */
	EncryptorImpl(byte[] key, byte[] iv, int cipherMode, int paddingMode, boolean decrypt) {
		// The code combines the cipher mode with the direction.
		int mode = BlockCipherBase.modeCode(cipherMode, decrypt);
		int padding = BlockCipherBase.paddingCode(cipherMode, paddingMode);
		// Only the CBC and ECB decrypt codes take the inverse cipher; every other code runs the
		// forward one.
		if (mode == BlockCipherBase.CBC_DECRYPT || mode == BlockCipherBase.ECB_DECRYPT)
			cipher = new BlowfishInverseCipher(key, iv, mode, padding);
		else
			cipher = new BlowfishForwardCipher(key, iv, mode, padding);
	}

	public byte[] transformBlock(byte[] data, int offset, int length) throws CryptoException {
		return cipher.transformBlock(data, offset, length);
	}

	public byte[] transformFinalBlock(byte[] data, int offset, int length) throws CryptoException {
		return cipher.transformFinalBlock(data, offset, length);
	}
}
