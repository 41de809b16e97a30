package LorveTia;

/**
 * Decryption with the 64-bit block cipher of BlowfishSpec and Blowfish128Spec.
 */
class DecryptorImpl extends EncryptorImpl {
	/**
	 * Takes the same arguments as EncryptorImpl and passes true as the last one, for decryption.
	 */
	DecryptorImpl(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
		super(key, iv, cipherMode, paddingMode, true);
	}
}
