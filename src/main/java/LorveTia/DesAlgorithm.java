package LorveTia;

/**
 * DES: the SymmetricAlgorithm (PKCS7 padding), and the static block core of DesBlockCipher,
 * TripleKeyBlockEngine and IntPairCipher, which hands each block to the JDK.
 */
public class DesAlgorithm extends SymmetricAlgorithm {
	public DesAlgorithm() {
		// DES takes only 64-bit keys (eight bytes, parity bits included) and 64-bit blocks.
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		legalBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		keySize = 64;
		blockSize = 64;
		feedbackSize = 64;
		mode = 1;
	}

	@Override
	public void generateKey() throws ConnectorException {
		// keySize is in bits, so 64 / 8 gives an 8-byte key.
		setKey(RandomBytes.generate(keySize / 8));
	}

	@Override
	public void generateIV() throws ConnectorException {
		setIV(RandomBytes.generate(blockSize / 8));
	}

	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws ConnectorException {
		// The encryptor passes false to modeCode and the decryptor passes true. Both use PKCS7
		// padding.
		return new DesBlockCipher(key, iv, BlockCipherBase.modeCode(mode, false), BlockCipherBase.paddingCode(mode, BlockCipherBase.PKCS7));
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ConnectorException {
		return new DesBlockCipher(key, iv, BlockCipherBase.modeCode(mode, true), BlockCipherBase.paddingCode(mode, BlockCipherBase.PKCS7));
	}

	/**
	 * Fills schedule with the 8-byte key at offset.
	 */
	static void expandKey(byte[] key, int offset, int[] schedule) {
		CipherBase.storeKey(key, offset, 8, schedule);
	}

	static void encryptBlock(byte[] block, int[] schedule) {
		CipherBase.runBlock("DES", CipherBase.loadKey(schedule, 8), false, block, 0);
	}

	static void decryptBlock(byte[] block, int[] schedule) {
		CipherBase.runBlock("DES", CipherBase.loadKey(schedule, 8), true, block, 0);
	}

	/**
	 * Encrypts a block held as two ints, each packed from four bytes with the first byte lowest.
	 */
	static void encrypt(int[] pair, int[] schedule) {
		run(pair, schedule, false);
	}

	static void decrypt(int[] pair, int[] schedule) {
		run(pair, schedule, true);
	}

	/**
	 * Byte i comes from int i / 4, shifted by 8 * (i % 4). So pair[0] = 0x04030201 gives the bytes
	 * 01 02 03 04.
	 */
	private static void run(int[] pair, int[] schedule, boolean decrypt) {
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++)
			block[i] = (byte) (pair[i / 4] >>> (8 * (i % 4)));
		CipherBase.runBlock("DES", CipherBase.loadKey(schedule, 8), decrypt, block, 0);
		// Cleared first, because the loop below only ORs bytes in.
		pair[0] = pair[1] = 0;
		// Each byte is masked with 0xFF so that bytes from 0x80 up do not sign-extend into the
		// higher bits.
		for (int i = 0; i < 8; i++)
			pair[i / 4] |= (block[i] & 0xFF) << (8 * (i % 4));
	}
}
