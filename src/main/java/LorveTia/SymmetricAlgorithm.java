package LorveTia;

/**
 * Base class for block ciphers. Subclasses fill in the legal size ranges that the key-size and
 * block-size setters check.
 */
public abstract class SymmetricAlgorithm {
	protected int keySize;
	protected int blockSize;
	protected int feedbackSize;
	protected byte[] iv = null;
	protected byte[] key = null;
	protected KeySizeRange[] legalBlockSizes;
	protected KeySizeRange[] legalKeySizes;
	protected int rounds;
	protected int mode;
	
	/**
	 * Get the size of the key in bits
	 */
	public int getKeySize() {
		return keySize;
	}
	
	/**
	 * Set the size of the key in bits
	 */
	public void setKeySize(int keySize) throws ConnectorException {
		if (!isValidKeySize(keySize)) {
			throw new ConnectorException("Key size is not valid for this algorithm.");
		}
		
		this.keySize = keySize;
	}
	
	/**
	 * Get the size of a block in bits
	 */
	public int getBlockSize() {
		return this.blockSize;
	}
	
	/**
	 * Set the size of a block in bits
	 */
	public void setBlockSize(int blockSize) throws ConnectorException {
		if (!isValidBlockSize(blockSize)) {
			throw new ConnectorException("Block size is not valid for this algorithm.");
		}

		this.blockSize = blockSize;
	}
	
	/**
	 * Get the feedback size of the transform
	 */
	public int getFeedbackSize() {
		return feedbackSize;
	}
	
	/**
	 * Set the feedback size of the transform
	 */
	public void setFeedbackSize(int feedbackSize) {
		this.feedbackSize = feedbackSize;
	}	

	/**
	 * Get the initialization vector
	 */
	public byte[] getIV() {
		return iv;
	}
	
	/**
	 * Set the initialization vector
	 */
	public void setIV(byte[] iv) {
		// The feedback size is tied to the IV length in bits. For example, a 16-byte IV sets it to
		// 128.
		setFeedbackSize(iv.length * 8);
		// The key and IV arrays are cloned on set, so later changes to the caller's array have no
		// effect here. The getters return the stored arrays themselves.
		this.iv = iv.clone();
	}
	
	/**
	 * Get the key
	 */
	public byte[] getKey() {
		return this.key;
	}
	
	/**
	 * Set the key
	 */
	public void setKey(byte[] key) throws ConnectorException {
		// The key length is checked in bits before anything is stored. A 24-byte key is checked as
		// 192, and an invalid length leaves the old key in place.
		setKeySize(key.length * 8);
		this.key = key.clone();
	}
	
	/**
	 * Get an array of the legal block sizes this algorithm supports
	 */
	public KeySizeRange[] getLegalBlockSizes() {
		return legalBlockSizes;
	}
	
	/**
	 * Get an array of the legal key sizes this algorithm supports
	 */
	public KeySizeRange[] getLegalKeySizes() {
		return legalKeySizes;
	}
	
	/**
	 * Get the number of rounds to transform
	 */
	public int getRounds() {
		return rounds;
	}
	
	/**
	 * Set the number of rounds to transform
	 */
	public void setRounds(int rounds) {
		this.rounds = rounds;
	}
	
	/**
	 * Get the modification mode for the cryptographic transformation
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * Set the modification mode for the cryptographic transformation
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Get an encryption transform for this algorithm
	 */ 
	public CryptoTransform createEncryptor() throws ConnectorException {
		// A key and IV are generated only if they are missing, so values set earlier are kept for
		// encryption.
		if (this.key == null) generateKey();
		if (this.iv == null) generateIV();

		return this.createEncryptor(this.key, this.iv);
	}
	
	/**
	 * Get a decryption transform for this algorithm
	 */
	public CryptoTransform createDecryptor() throws ConnectorException {
		// Decryption never generates anything. The key and IV must already be set, or null is
		// passed through to the subclass.
		return this.createDecryptor(this.key, this.iv);
	}
	
	public abstract void generateKey() throws ConnectorException;
	
	public abstract void generateIV() throws ConnectorException;
	
	public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws ConnectorException;

	public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ConnectorException;
	
	public static SymmetricAlgorithm createDefault() throws ConnectorException {
		return SymmetricAlgorithm.getInstance("Rijndael");
	}
	
	/**
	 * Get the symmetric algorithm for the specified encryption algorithm
	 */
	public static SymmetricAlgorithm getInstance(String algorithm) throws ConnectorException {
		if(algorithm.equals("AES") || algorithm.equals("Rijndael")) {
			return new AesAlgorithm();
		} else if (algorithm.equals("DES")) {
			return new DesAlgorithm();
		} else if (algorithm.equals("3DES") || algorithm.equals("TripleDES")) {
			return new TripleDesAlgorithm();
		} else {
			throw new ConnectorException("Cryptographic algorithm " + algorithm + " is not supported.");
		}
	}
	
	/**
	 * Determine if the size is valid for this algorithm
	 */
	public boolean isValidKeySize(int keySize) {
		int i = 0;
		// Each range is walked from its minimum in skip-size steps until it equals the maximum. A
		// range whose maximum is not reachable exactly from the minimum never ends.
		while (i < legalKeySizes.length) {
			KeySizeRange rs = legalKeySizes[i];
			int j = rs.getMinSize();
			// step through the range until its maximum is reached
			while (true) {
				if (j == keySize) return true;
				if (j == rs.getMaxSize()) {
					i++;
					break;
				}
				j += rs.getSkipSize();
			}
		}
		
		return false;
	}
	
	/**
	 * Determine if the size is valid for this algorithm
	 */
	private boolean isValidBlockSize(int blockSize) {
		// Block sizes are looked up in legalBlockSizes, but the loop is bounded by the length of
		// legalKeySizes.
		for (int i = 0; i < legalKeySizes.length; i++) {
			KeySizeRange rs = legalBlockSizes[i];
			for (int j = rs.getMinSize(); j <= rs.getMaxSize(); j += rs.getSkipSize()) {
				if (j == blockSize) return true;
			}
		}
		
		return false;
	}
}
