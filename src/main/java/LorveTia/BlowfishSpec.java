package LorveTia;

/**
 * Implements spec of a 64-bit block cipher algorithm.
 */
public class BlowfishSpec extends CipherSpec {

	/**
	 * Constructor.
	 */
	public BlowfishSpec() {
		// Keys may be 1 to 448 bits in steps of 1; the block is fixed at 64 bits.
		keySizeRanges = new KeySizeRange[] {new KeySizeRange(1, 448, 1)};
		// The block size is fixed, so the 64-bit IV always matches it.
		blockSizeRanges = new KeySizeRange[] {new KeySizeRange(64, 64, 0)};
		// generateKey cuts key sizes that are not a multiple of 8 down to whole bytes: 100 bits
		// gives 100 / 8 = 12 bytes.
		blockSize = 64;
		ivSize = 64;
		// A default 128-bit key gives 16 random bytes, and the 64-bit IV gives 8.
		keySize = 128;
		// Same default modes as Blowfish128Spec.
		cipherMode = 1;
		paddingMode = 1;
	}

	/**
	 * Create encryptor of provided specification.
	 * <p>
	 * @param	key
	 *				the key value.
	 * @param	iv
	 *				the IV value.
	 */
	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		// The modes are passed as ints, so later changes to the spec leave this encryptor as it
		// is.
		return new EncryptorImpl(key, iv, cipherMode, paddingMode);
	}

	/**
	 * Create decryptor of provided specification.
	 * <p>
	 * @param	key
	 *				the key value.
	 * @param	iv
	 *				the IV value.
	 */
	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new DecryptorImpl(key, iv, cipherMode, paddingMode);
	}

	/**
	 * Initialize with a random key.
	 */
	@Override
	public void generateKey() throws CryptoException {
		// The random key replaces any key set earlier.
		setKey(RandomBytes.generate(keySize / 8));
	}

	/**
	 * Initialize with a random IV.
	 */
	@Override
	public void generateIv() throws CryptoException {
		// 64 / 8 = 8 random IV bytes.
		setIv(RandomBytes.generate(ivSize / 8));
	}

	/**
	 * Set key of encryption.
	 * <p>
	 * @param	key
	 *				the key value.
	 */
	@Override
	public void setKey(byte[] key) throws CryptoException {
		// Only delegates; key sizes get no check here.
		super.setKey(key);
	}

}
