/*
 * Derives key and IV bytes from a password and a salt. Algorithm names containing hmac go to
 * PBKDF2 through Pbkdf2Generator. Any other name is used as a plain digest, iterated over the
 * password, the salt and the previous round's output. fillKeysWithMode derives one run of bytes
 * and splits it between the key and IV arrays it is given.
 */
package LorveTia;

public class PbeKeyGenerator
{

  private static byte[] EMPTY_BYTES = new byte[0];
  private String algorithm = "MD5";
  private String password = "";
  private byte[] salt = new byte[0];


  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSalt(byte salt[]) {
    this.salt = salt;
  }

  public void fillKeys(int iterationCount, byte encryptionKey[], byte ivSeed[])
      throws CryptoException {
    fillKeysWithMode(iterationCount, encryptionKey, ivSeed, false);
  }

  /**
   * The arrays' lengths decide how much is derived, and either array may be null. With a 16-byte
   * key and an 8-byte IV, 24 bytes are derived: bytes 0 to 15 fill the key and bytes 16 to 23 fill
   * the IV.
   */
  public void fillKeysWithMode(int iterationCount, byte encryptionKey[],
      byte ivSeed[], boolean passwordFirst) throws CryptoException {
    int outLength = 0;
    if (encryptionKey != null) {
      outLength += encryptionKey.length;
    }
    if (ivSeed != null) {
      outLength += ivSeed.length;
    }
    byte out[] = deriveBytes(iterationCount, algorithm, password, salt,
        outLength, passwordFirst);
    int offset = 0;
    if (encryptionKey != null) {
      System.arraycopy(out, offset, encryptionKey, 0, encryptionKey.length);
      offset += encryptionKey.length;
    }
    if (ivSeed != null) {
      System.arraycopy(out, offset, ivSeed, 0, ivSeed.length);
      offset += ivSeed.length;
    }
  }

  public static byte[] deriveBytes(int iterationCount, String algorithm,
                                   String password, byte salt[],
                                   int byteCount, boolean passwordFirst)
      throws CryptoException {
    // The check ignores case, so HMACSHA1 and HmacSha256 both use PBKDF2, with the byte count
    // converted to bits.
    if (algorithm.toLowerCase().indexOf("hmac") >= 0) {
      Pbkdf2Generator generator = new Pbkdf2Generator();
      generator.setAlgorithm(algorithm);
      generator.setKeyLength(byteCount * 8);
      generator.setPassword(ByteUtil.toBytes(password));
      generator.setIterations(iterationCount);
      generator.setSalt(salt);
      return generator.deriveKey();
    }
    HashAlgorithm digest = DigestUtil.createDigest(algorithm);
    byte passBytes[] = EMPTY_BYTES;
    if (password != null && password.length() > 0) {
      passBytes = ByteUtil.toBytes(password);
    }
    if (salt == null) {
      salt = EMPTY_BYTES;
    }
    byte result[] = new byte[byteCount];
    byte iter[] = EMPTY_BYTES;
    int pos = 0;
    int blockOffset = 0;
    // Each round hashes the previous round's output (empty in the first round), the password and
    // the salt, in the order set by passwordFirst. It then rehashes the result iterationCount
    // minus 1 more times. With a 16-byte digest and byteCount 24, the first round gives bytes 0 to
    // 15, and 8 bytes of the second round finish the result.
    while (blockOffset < byteCount) {
      digest.reset();
      if (!passwordFirst) {
        digest.update(iter, 0, iter.length, iter, 0);
      }
      digest.update(passBytes, 0, passBytes.length, passBytes, 0);
      if (passwordFirst) {
        digest.update(iter, 0, iter.length, iter, 0);
      }
      digest.update(salt, 0, salt.length);
      iter = DigestUtil.finishDigest(digest);
      for (int i = 1; i < iterationCount; i++) {
        digest.reset();
        iter = digest.digest(iter);
      }
      while (blockOffset < byteCount && pos < iter.length) {
        result[blockOffset++] = iter[pos++];
      }
      pos = 0;
    }
    return result;
  }
}
