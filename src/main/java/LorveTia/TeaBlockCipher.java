package LorveTia;

/**
 * A cipher block engine.
 */
class TeaBlockCipher extends BlockCipherBase {

	// Variables.
	private int[] keyWords = new int[4];
	private int rounds = 32;
	private int variant = 0;

	/**
	 * Constructor of TeaBlockCipher.
	 * <p>
	 * @param	key
	 *				a key value.
	 * @param	iv
	 *				a initial vector value.
	 * @param	encryptMode
	 *				the cipher mode.
	 * @param	paddingMode
	 *				the padding mode.
	 * @param	rounds
	 *				the number of rounds.
	 * @param	variant
	 *				the cipher variant.
	 */
	TeaBlockCipher(byte[] key, byte[] iv, int encryptMode, int paddingMode, int rounds, int variant) {
		// Block and IV sizes are both 8 bytes; keyWords holds four ints.
		super(iv, 8, 8, encryptMode, paddingMode);

		// Expand the key.
		BlockCipherCore.expandKey(key, keyWords);
		// Every block uses these rounds and this variant, so decryption needs the same values that
		// encryption used.
		this.rounds = rounds;
		this.variant = variant;

		// Set key state.
		keyInitialized = true;
	}

	/**
	 * Modes 3 and 4 use the decryption transform; every other mode value encrypts.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 use the decryption transform; all others encrypt.
		if (mode == ECB_DECRYPT || mode == CBC_DECRYPT)
			BlockCipherCore.decryptBlock(block, keyWords, rounds, variant);
		else
			BlockCipherCore.encryptBlock(block, keyWords, rounds, variant);
	}

}
