package LorveTia;

/**
 * AES decryption, for the CBC and ECB decryption modes.
 */
class AesInverseCipher extends BlockCipherBase {

	// Variables.
	private int[] roundKeys = new int[64];
	/**
	 * Starts at 10 until the constructor replaces it with expandKey's round count.
	 */
	private int numRounds = 10;

	/**
	 * Constructor.
	 * <p>
	 * @param	key
	 *				a key value.
	 * @param	iv
	 *				a initial vector value.
	 * @param	encryptMode
	 *				the cipher mode.
	 * @param	paddingMode
	 *				the padding mode.
	 */
	AesInverseCipher(byte[] key, byte[] iv, int encryptMode, int paddingMode) {
		// Block and IV sizes are both 16 bytes.
		super(iv, 16, 16, encryptMode, paddingMode);

		// Expand the key.
		numRounds = AesAlgorithm.expandKey(key, roundKeys, new int[64]);

		// Set key state.
		keyInitialized = true;
	}

	/**
	 * Always decrypts, whatever the mode, using expandKey's first schedule.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Transform cipher block.
		AesAlgorithm.decryptBlock(block, roundKeys, numRounds);
	}

}
