package LorveTia;

import java.util.Vector;

/**
 * A set of SignerInfo records, encoded under tag 0x31.
 */
class SignerInfos extends RecordBase {

  /**
   * Raw Vector, so encode checks each element's type before writing.
   */
  Vector signerInfos = new Vector();

  /**
   * creates an instance of SignerInfos.
   */
  public SignerInfos() {
    tag = 0x0031;
  }

  /**
   * Adds a signer info.
   *
   * @param signerInfo The signer info to add.
   */
  public void addSignerInfo(SignerInfo signerInfo) {
    this.signerInfos.add(signerInfo);
  }

  /**
   * The number of signer info entries.
   *
   * @return The number of signer info entries.
   */
  public int getSignerInfoCount() {
    return this.signerInfos.size();
  }

  /**
   * The signer info entry at the given index.
   *
   * @param index The index.
   * @return The signer info entry.
   */
  public SignerInfo getSignerInfo(int index) {
    return(SignerInfo) this.signerInfos.get(index);
  }

  /**
   * Encodes the SignerInfos instance.
   *
   * @param outBuffer The buffer to encode into.
   * @throws ExtensionException
   */
  @Override
  public void encode(ExtensionBuffer outBuffer) throws ExtensionException {

    ExtensionBuffer buffer = new ExtensionBuffer();

    for (int i = 0; i < signerInfos.size(); i++) {

      Object record = signerInfos.get(i);

      if (record instanceof SignerInfo) {
        ((SignerInfo) record).encode(buffer);
      }
      else {
        // Anything other than a SignerInfo aborts the whole encoding with error 222.
        throw new ExtensionException(222, "Type validation error in SignerInfos.");
      }

    }

    // The tag is written after the contents so the length is known when the segment is emitted.
    buffer.wrap(tag);
    outBuffer.append(buffer.toByteArray());
  }

  /**
   * decodes the SignerInfos instance from the input buffer.
   *
   * @param inBuffer The buffer to decode from.
   * @throws ExtensionException
   */
  @Override
  public void decode(ExtensionBuffer inBuffer) throws ExtensionException {

    ExtensionBuffer buffer = inBuffer.openNested();

    readHeader(buffer);

    // Decoding replaces any entries added before, and reads records until the sequence ends, so an
    // empty set yields zero entries.
    signerInfos = new Vector();

    while (!buffer.atEnd()) {
      SignerInfo record = new SignerInfo();
      record.decode(buffer);

      signerInfos.add(record);
    }

    buffer.endNested();
  }
}
