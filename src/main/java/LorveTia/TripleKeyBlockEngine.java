package LorveTia;

class TripleKeyBlockEngine extends BlockCipherBase {
	private int[] key1, key2, key3;
	
	TripleKeyBlockEngine(byte[] key, byte[] iv, int mode, int padding ) {
		super(iv, 8, 8, mode, padding);
		// Each key schedule holds 32 ints.
		key1 = new int[32];
		key2 = new int[32];
		
		// Check to see if we have two or three keys
		key3 = new int[32];  

		DesAlgorithm.expandKey(key, 0, key1);
		DesAlgorithm.expandKey(key, 8, key2);
		
		// A 24-byte key gives three independent keys; otherwise the third key reuses key1, which
		// is the two-key form.
		if (key.length == 24)
			DesAlgorithm.expandKey(key, 16, key3);
		else 
			key3 = key1;
		
		keyInitialized = true;
	}
	
	/**
	 * Processes one block with the three keys.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 decrypt; every other mode runs the encryption.
		if (mode == ECB_DECRYPT || mode == CBC_DECRYPT)
			IntPairCipher.decryptBlock(block, key1, key2, key3);
		else
			IntPairCipher.encryptBlock(block, key1, key2, key3);
	}
}
