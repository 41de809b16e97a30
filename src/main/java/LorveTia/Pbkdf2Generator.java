/*
 * Computes PBKDF2 with an HMAC chosen by name. The setters store the password, salt, iteration
 * count and key length in bits, and deriveKey runs pbkdf2 with them. pbkdf2 computes as many
 * MAC-sized blocks as the key needs, each one through computeBlock, and keeps just the leading key
 * bytes.
 */
package LorveTia;

public class Pbkdf2Generator
{

   private static byte[] EMPTY_BYTES = new byte[0];
   private String algorithm = "HMACSHA1";
   private byte[] password = new byte[0];
   private byte[] salt = new byte[0];
   private int iterations;
   private int keyLength;
   private byte[] derivedKey;


   public Pbkdf2Generator() {
      super();
   }

   public String getAlgorithm() {
      return algorithm;
   }

   public void setAlgorithm(String algorithm) {
      this.algorithm = algorithm;
   }

   public byte[] getPassword() {
      return password;
   }

   public void setPassword(byte newPassword[]) {
      password = newPassword;
   }

   public byte[] getSalt() {
      return salt;
   }

   public void setSalt(byte newSalt[]) {
      salt = newSalt;
   }

   public int getIterations() {
      return iterations;
   }

   public void setIterations(int cycles) {
      iterations = cycles;
   }

   public int getKeyLength() {
      return keyLength;
   }

   public void setKeyLength(int keyLength) {
      this.keyLength = keyLength;
   }

   public byte[] deriveKey()
      throws CryptoException
   {
      return pbkdf2(DigestUtil.createMac(getAlgorithm()), getPassword(), getSalt(), getIterations(), getKeyLength());
   }

   public byte[] pbkdf2(KeyedHashAlgorithm mac, byte[] password, byte[] salt, int iterations, int keyLength)
      throws CryptoException
   {
      // Lengths are given in bits and turned into bytes, so a key length that is not a multiple of
      // 8 is rounded down.
      int intKeyLenInBytes = keyLength / 8;
      int hLen = DigestUtil.getMacSize(mac) / 8;
      // derivedKey is replaced on every call.
      derivedKey = new byte[intKeyLenInBytes];
      if (intKeyLenInBytes > (Math.pow(2, 32) - 1) * hLen) {
         throw new DataFormatException(200, "derived key too long");
      }
      if (password == null) {
         password = EMPTY_BYTES;
      }
      if (salt == null) {
         salt = EMPTY_BYTES;
      }
      // Blocks are written back to back into a temporary array. With a 20-byte MAC and a 256-bit
      // key, 32 bytes need 2 blocks, so 40 bytes are computed and the first 32 returned.
      int intBlocks = blockCount(intKeyLenInBytes, hLen);
      byte[] bDKTemp = new byte[intBlocks * hLen];
      int place = 0;
      for (int i = 0; i < intBlocks; i++) {
         computeBlock(mac, password, salt, iterations, i, bDKTemp, place);

         place += hLen;
      }
      System.arraycopy(bDKTemp, 0, derivedKey, 0, intKeyLenInBytes);
      return derivedKey;
   }

   private static void computeBlock(KeyedHashAlgorithm mac, byte[] password, byte[] salt, int iterations, int blockNum, byte[] dst, int dstOfs)
      throws CryptoException
   {
      // Block numbers start at 1. Four bytes built from that number follow the salt in the first
      // MAC input.
      blockNum++;
      byte[] bFormerBlock = new byte[salt.length + 4];
      System.arraycopy(salt, 0, bFormerBlock, 0, salt.length);
      bFormerBlock[salt.length] = (byte) (blockNum & 0xFF000000);
      bFormerBlock[salt.length + 1] = (byte) (blockNum & 0x00FF0000);
      bFormerBlock[salt.length + 2] = (byte) (blockNum & 0x0000FF00);
      bFormerBlock[salt.length + 3] = (byte) (blockNum & 0x000000FF);


      byte[] bFinalBlock = new byte[DigestUtil.getMacSize(mac) / 8];

      // Each iteration keys the MAC with the password, MACs the previous output and XORs the
      // result into the accumulator. The block is therefore the XOR of every iteration's output,
      // and zero iterations leave it all zeros.
      for (int i = 0; i < iterations; i++) {
         mac.reset();
         DigestUtil.initMac(mac, password);

         mac.update(bFormerBlock, 0, bFormerBlock.length);
         bFormerBlock = DigestUtil.finishMac(mac);
         xorInto(bFinalBlock, bFormerBlock);
      }

      System.arraycopy(bFinalBlock, 0, dst, dstOfs, bFinalBlock.length);
   }

   private static void xorInto(byte[] target, byte[] source)
   {
      for (int i = 0; i < target.length; ++i) {
         target[i] ^= source[i];
      }
   }

   /**
    * Ceiling division: 32 bytes over 20-byte blocks gives 1 + 1 = 2.
    */
   private int blockCount(int intKeyLenInBytes, int hLen) {
      return intKeyLenInBytes / hLen + ((intKeyLenInBytes % hLen > 0) ? 1 : 0);
   }
}
