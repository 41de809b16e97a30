package LorveTia;

/**
 * Implements adapter of keyed cipher.
 */
class KeyedCipherAdapter extends BlockCipherAdapter {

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
	KeyedCipherAdapter(byte[] key, byte[] iv, int encryptMode, int paddingMode) {
		// Block and IV sizes are both 8 bytes.
		super(iv, 8, 8, encryptMode, paddingMode);

		// Expand the key.
		keySchedule.setKey(key);

		// Set schedule and transform flags.
		keyScheduled = true;
		// The key schedule is built in the constructor, so blocks can be processed without a
		// separate scheduling step.
		softwareTransform = true;

		// Set key state.
		keyInitialized = true;
	}

	@Override
	protected void processBlocks() throws Exception {
		// Transform cipher block.
		BlockProcessor.transformBlock(block, keySchedule);
	}

}
