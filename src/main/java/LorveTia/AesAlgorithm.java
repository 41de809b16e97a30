package LorveTia;

/**
 * AES: the SymmetricAlgorithm (PKCS7 padding), and the static block core of AesBlockCipher and
 * AesInverseCipher, which hands the rounds to the JDK.
 */
public class AesAlgorithm extends SymmetricAlgorithm {
	public AesAlgorithm() {
		// Keys may be 128, 192 or 256 bits long. Blocks are 128 bits only.
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
		legalBlockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		keySize = 256;
		blockSize = 128;
		feedbackSize = 128;
		mode = 1;
	}

	@Override
	public void generateKey() throws ConnectorException {
		// keySize is in bits, so the default of 256 gives a 32-byte key.
		setKey(RandomBytes.generate(keySize / 8));
	}

	@Override
	public void generateIV() throws ConnectorException {
		setIV(RandomBytes.generate(blockSize / 8));
	}

	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws ConnectorException {
		return new AesBlockCipher(key, iv, BlockCipherBase.modeCode(mode, false), BlockCipherBase.paddingCode(mode, BlockCipherBase.PKCS7));
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ConnectorException {
		return new AesBlockCipher(key, iv, BlockCipherBase.modeCode(mode, true), BlockCipherBase.paddingCode(mode, BlockCipherBase.PKCS7));
	}

	/**
	 * Fills both schedules (decryption, then encryption) with the key; returns the round count.
	 */
	static int expandKey(byte[] key, int[] decryptSchedule, int[] encryptSchedule) {
		CipherBase.storeKey(key, 0, key.length, decryptSchedule);
		CipherBase.storeKey(key, 0, key.length, encryptSchedule);
		// The round count comes from the key length: 16 bytes give 10, 24 give 12 and 32 give 14.
		return key.length / 4 + 6;
	}

	static void encryptBlock(byte[] block, int[] schedule, int rounds) {
		// (rounds - 6) * 4 recovers the key length in bytes, so 10 rounds give 16.
		CipherBase.runBlock("AES", CipherBase.loadKey(schedule, (rounds - 6) * 4), false, block, 0);
	}

	static void decryptBlock(byte[] block, int[] schedule, int rounds) {
		CipherBase.runBlock("AES", CipherBase.loadKey(schedule, (rounds - 6) * 4), true, block, 0);
	}
}
