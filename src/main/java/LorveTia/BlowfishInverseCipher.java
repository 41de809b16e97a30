package LorveTia;

/**
 * Blowfish decryption, for the CBC and ECB decryption modes.
 */
class BlowfishInverseCipher extends BlockCipherBase {

	// Variables.
	private KeyHolder keySchedule = new KeyHolder();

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
	BlowfishInverseCipher(byte[] key, byte[] iv, int encryptMode, int paddingMode) {
		// Block and IV sizes are both 8 bytes.
		super(iv, 8, 8, encryptMode, paddingMode);

		// Expand the key.
		keySchedule.setKey(key);

		// Set key state.
		keyInitialized = true;
	}

	/**
	 * The block is decrypted in place with the same kind of key holder that encryption uses; only
	 * the direction differs.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Transform cipher block.
		Blowfish.decryptBlock(block, keySchedule);
	}

}
