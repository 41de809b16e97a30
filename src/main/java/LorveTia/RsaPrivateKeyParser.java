/*
 * Reads an RSA private key from encoded bytes into the inherited modulus, exponent, prime and
 * coefficient fields, then stores the password. Flags on the reader decide whether one or two
 * wrapping layers are opened before the key integers. The eight integers are then read in fixed
 * order. Failures while reading the outer header or the integers become a DataFormatException with
 * code 280.
 */
package LorveTia;

import java.math.BigInteger;

class RsaPrivateKeyParser extends RsaKeyBase {
  public RsaPrivateKeyParser(byte[] keyBytes, String password) {
    ExtensionBuffer buffer = new ExtensionBuffer(keyBytes);

    try {
      buffer.readTag();
      buffer.readLength();
    } catch (Exception e) {
      throw new DataFormatException(280, "Error decoding key: password was incorrect.");
    }

    byte[] keyData = buffer.readBytes();
    // When flag bit 0x10 is set after the first read, the inner layer is checked and the key bytes
    // are read again from the outer buffer. Flag bit 0x4 then opens one more nested layer.
    if ((buffer.getFlags() & 0x10) == 16) {
      ExtensionBuffer buffer1 = new ExtensionBuffer(keyData);

      buffer1.readTag();
      buffer1.readEnd();

      keyData = buffer.readBytes();

      if ((buffer.getFlags() & 0x4) == 4) {
        buffer = new ExtensionBuffer(keyData);
        buffer.readTag();
        buffer.readLength();
        keyData = buffer.readBytes();
      }
    }

    // The value read last must carry flag bit 0x2. Otherwise decoding stops with code 280.
    if ((buffer.getFlags() & 0x2) != 2)
      throw new DataFormatException(280, "Unknown ASN.1 format for RSA key.");

    try {
      // Sign 1 makes each magnitude positive, even when its top bit is set.
      modulus = new BigInteger(1, keyData);
      publicExponent = new BigInteger(1, buffer.readBytes());

      privateExponent = new BigInteger(1, buffer.readBytes());
      prime1 = new BigInteger(1, buffer.readBytes());
      prime2 = new BigInteger(1, buffer.readBytes());
      exponent1 = new BigInteger(1, buffer.readBytes());
      exponent2 = new BigInteger(1, buffer.readBytes());
      coefficient = new BigInteger(1, buffer.readBytes());
    } catch (Exception e) {
      throw new DataFormatException(280, "Error decoding key: password was incorrect.");
    }

    setPassword(password);
  }
}
