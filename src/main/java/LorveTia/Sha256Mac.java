/*
 * A keyed SHA256 hash; the no-argument constructor passes a null key.
 */
package LorveTia;

public class Sha256Mac extends KeyedHashAlgorithm
{

  public Sha256Mac()
      throws CryptoException
  {
    this(null);
  }

  public Sha256Mac(byte key[])
      throws CryptoException
  {
    super("SHA256", key);
  }
}
