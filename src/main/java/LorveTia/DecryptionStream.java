/*
 * Decrypts incoming text with AES, DES or triple DES and hands the plaintext to a CipherSink. init
 * picks the cipher from the algorithm name and keys it. write buffers input and feeds it through
 * in chunks, and finish flushes the last chunk and logs the result. The first blockSize bytes of
 * input become the IV and start the cipher before any later bytes are transformed. Decrypted bytes
 * build up and reach the sink only once, on the final flush.
 */
package LorveTia;

class DecryptionStream extends StreamBase
{
  private CipherSink sink;
  private TextBuilder algorithmName = new TextBuilder();
  private DesCipher desCipher;
  private AesCipher aesCipher;
  private TripleDesCipher tripleDesCipher;
  private int blockSize;
  private ByteQueue pendingInput = new ByteQueue();
  private ByteQueue ivBuffer = new ByteQueue();
  private int state;
  private TextBuilder decryptedResult = new TextBuilder();
  private ByteQueue decryptedBytes = new ByteQueue();

  public DecryptionStream()
  {
    super(null, new Object());
  }

  /**
   * Must run before write or finish. It clears the IV and result buffers and resets the state to
   * 0. Any name other than the three AES names or DES falls through to triple DES.
   */
  public void init(CipherSink sink, ByteQueue keyBuffer, String algorithm) {
    this.sink = sink;
    setOutput(sink.getKeyInfo());
    algorithmName.set(algorithm);
    ivBuffer.clear();
    decryptedResult.clear();
    decryptedBytes.clear();
    logMessage("Starting to decrypt data.");
    logMessage(format("Algorithm: {0}.", algorithm));
    state = 0;
    if (matchesAlgorithm(algorithmName.getValue(), "AES128") || matchesAlgorithm(algorithmName.getValue(), "AES192") || matchesAlgorithm(algorithmName.getValue(), "AES256")) {
      aesCipher = new AesCipher(null, new Object());
      int keyStrength = 128;
      if (matchesAlgorithm(algorithmName.getValue(), "AES192")) {
        keyStrength = 192;
      }
      if (matchesAlgorithm(algorithmName.getValue(), "AES256")) {
        keyStrength = 256;
      }
      aesCipher.setKeySize(keyStrength);
      aesCipher.init(keyBuffer.toArray());
      blockSize = 16;
    } else if (matchesAlgorithm(algorithmName.getValue(), "DES")) {
      desCipher = new DesCipher(null, new Object());
      desCipher.init(keyBuffer.toArray());
      blockSize = 8;
    } else {
      tripleDesCipher = new TripleDesCipher(null, new Object());
      tripleDesCipher.init(keyBuffer.toArray());
      blockSize = 8;
    }
  }

  @Override
  public void write(String text) {
    pendingInput.append(text);
    flushBlocks(false);
  }

  @Override
  public void finish() {
    flushBlocks(true);
    logMessage("Decrypting finished.");
    logResult(format("Decrypt result: {0}", decryptedResult.getValue()));
  }

  private void flushBlocks(boolean finalBlock) {
    // Only a multiple of 4 bytes is taken on each call, and the rest stays in pendingInput for the
    // next one. For 10 pending bytes, 8 are processed and 2 kept. Bytes still short of 4 when
    // finish runs are not processed.
    int usableLength = pendingInput.size() / 4 * 4;
    ByteQueue pending = new ByteQueue();
    pending.append(pendingInput.toArray(), usableLength);
    pending.rewind();
    consume(pendingInput, usableLength);
    switch (state) {
      case 0:
        // Copies just enough to complete the IV. With blockSize 16, 10 bytes already held and 12
        // pending, 6 are taken and 6 are left for the cipher.
        int toCopy = pending.size() > blockSize - ivBuffer.size() ? blockSize - ivBuffer.size() : pending.size();
        ivBuffer.append(pending.toArray(), toCopy);
        consume(pending, toCopy);
        if (ivBuffer.size() == blockSize) {
          startCipher(ivBuffer.toArray());
          state = 1;
        } else {
          // Without a full IV nothing is decrypted, even on the final flush.
          return;
        }
      // Case 0 falls through to here once the IV is complete, so the bytes after the IV in the
      // same chunk are decrypted at once.
      case 1:
        transformBlock(pending.toArray(), finalBlock);
        break;
    }
  }

  private void startCipher(byte[] iv) {
    if (matchesAlgorithm(algorithmName.getValue(), "AES128") || matchesAlgorithm(algorithmName.getValue(), "AES192") || matchesAlgorithm(algorithmName.getValue(), "AES256")) {
      aesCipher.start(iv);
    } else if (matchesAlgorithm(algorithmName.getValue(), "DES")) {
      desCipher.start(iv);
    } else {
      tripleDesCipher.start(iv);
    }
  }

  private void transformBlock(byte[] block, boolean finalBlock) {
    byte[] result = null;
    if (matchesAlgorithm(algorithmName.getValue(), "AES128") || matchesAlgorithm(algorithmName.getValue(), "AES192") || matchesAlgorithm(algorithmName.getValue(), "AES256")) {
      result = aesCipher.transform(block, finalBlock);
    } else if (matchesAlgorithm(algorithmName.getValue(), "DES")) {
      result = desCipher.transform(block, finalBlock);
    } else {
      result = tripleDesCipher.transform(block, finalBlock);
    }
    // The text is decoded whole at the end: a character's bytes may fall in two pieces.
    decryptedBytes.append(result, result.length);
    // Only the final flush emits output: every decrypted byte gathered so far goes to the sink as
    // one text.
    result = finalBlock ? decryptedBytes.toArray() : new byte[0];
    if (result.length > 0) {
      appendResult(result);
      sink.writeOutput(0, ByteUtil.toText(result));
    }
  }

  private void appendResult(byte[] bytes) {
    // The text is also kept for the finish log, but only when output info exists and its kind is
    // 3.
    if (getOutputInfo() != null && getOutputInfo().getKind() == 3) {
      decryptedResult.append(ByteUtil.toText(bytes));
    }
  }
}
