package LorveTia;

/**
 * The defaults allow only a 128-bit key and a 64-bit block and feedback size; cipherMode and
 * paddingMode both start at 1.
 */
public class RijndaelAlgorithm extends BlockCipherAlgorithm {
  public RijndaelAlgorithm() {
    legalKeySizes = new SizeRange[] { new SizeRange(128, 128, 0) };
    legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
    feedbackSize = 64;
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
  public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new BlockDecryptor(key, iv, cipherMode, paddingMode);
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
  public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    return new BlockEncryptor(key, iv, cipherMode, paddingMode);
  }

  @Override
  public void generateKey() throws CryptoException {
    // The key size is given in bits, so 128 / 8 = 16 random bytes.
    setKey(RandomBytes.generate(keySize / 8));
  }
  @Override
  public void generateIV() throws CryptoException {
    // The block size is given in bits, so 64 / 8 = 8 random IV bytes.
    setIV(RandomBytes.generate(blockSize / 8));
  }
  
  @Override
  public void setKey(byte[] privateKey) throws CryptoException {
    super.setKey(privateKey);
  }


}
