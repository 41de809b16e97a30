/*
 * Interface for a store of keys and certificates addressed by alias. Implementations add, look up,
 * rename and remove entries, return certificate chains and public or private keys, and write
 * changes through save. Only load declares a checked exception, so implementations of the other
 * methods can report failures only through unchecked exceptions or their return values.
 */
package LorveTia;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Access to stored keys and certificates by alias.
 */
public interface KeyStoreAccessor {

  public void setKeyEntry(String alias, Certificate chain, PrivateKey privateKey, String password,
      Certificate[] certificateChain);

  public Certificate[] getCertificateChain(String alias);

  public void setRecord(String name, int first, int second, EntryInfo info, StoredEntry entry, Vector values,
      String type, int flags, String alias);

  public void load(LoadParameter loadParameter) throws Exception;

  /**
   * remove and renameAlias return nothing, so a caller can learn whether an alias exists only
   * through containsAlias.
   */
  public void remove(String alias);

  public StoredEntry getEntry(String sort, byte[] q);

  public void renameAlias(String oldAlias, String newAlias);

  public EntryInfo[] getEntries(String includeCerts);

  public X509Certificate getCertificate();

  public int size();

  public String getAliasFor(String alias, String type);

  public boolean containsAlias(String alias);

  public String getEntryType(String alias);

  /**
   * The password is passed with each call, not held by the interface.
   */
  public PrivateKey getPrivateKey(String alias, String password);

  public String encodeEntry(String alias, byte[] data);

  public PublicKey getPublicKey(String alias, byte[] data);

  public void setKeyProtection(String alias, String oldKey, String newKey, int keySize);

  public void importKey(byte[] contact, String password, String keyAttributes, int privateExponent);

  public void updateRecord(String oldFlags, int format, int keySize, EntryInfo newParams, StoredEntry record,
      Vector primeFactors, String signature, int flags, String updateErrors);
  
  public void writeBlock(int index, byte[] data, String name);

  /**
   * save takes no arguments and returns nothing, so any failure while saving can surface only as
   * an unchecked exception.
   */
  public void save();

  public void setCertificate(X509Certificate certificate);

  public String encodeWithTimestamp(byte[] data, long timestamp, int flags);
}
