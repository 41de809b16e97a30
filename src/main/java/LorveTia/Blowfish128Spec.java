package LorveTia;

/**
 * The defaults allow only a 128-bit key and a 64-bit block and feedback size; cipherMode and
 * paddingMode both start at 1.
 */
public class Blowfish128Spec extends CipherSpec {
  public Blowfish128Spec() {
    // Minimum and maximum are both 128, so no other key size fits.
    keySizeRanges = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
    blockSizeRanges = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    // The IV is one block, so ivSize equals blockSize.
    ivSize = 64;
    blockSize = 64;
    keySize = 128;
    cipherMode = 1;
    paddingMode = 1;

  }

  /**
  * Create a decryption instance.
  * @param key secret key.
  * @param iv Initialization vector (IV).
  * @return decryptor instance.
  * @throws CryptoException Thrown if there is a problem with the
  * initialization.
  */
  @Override
  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    // The spec's current modes are passed as ints, so later changes to the spec leave this
    // transform as it is.
    return new DecryptorImpl(key, iv, cipherMode, paddingMode);
  }

  /**
  * Create an encryption instance.
  * @param key secret key.
  * @param iv Initialization vector (IV).
  * @return encryptor instance.
  * @throws CryptoException Thrown if there is a problem with the
  * initialization.
  */
  @Override
  public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    // Same as createDecryptor: the modes in force now are fixed into the encryptor.
    return new EncryptorImpl(key, iv, cipherMode, paddingMode);
  }

  @Override
  public void generateKey() throws CryptoException {
    // The key size is given in bits, so 128 / 8 = 16 random bytes.
    setKey(RandomBytes.generate(keySize / 8));
  }
  /**
   * This uses blockSize, while BlowfishSpec uses ivSize; both are 64 here.
   */
  @Override
  public void generateIv() throws CryptoException {
    // The block size is given in bits, so 64 / 8 = 8 random IV bytes.
    setIv(RandomBytes.generate(blockSize / 8));
  }
  
  /**
   * Only delegates, and adds no check of its own.
   */
  @Override
  public void setKey(byte[] privateKey) throws CryptoException {
    super.setKey(privateKey);
  }


}
