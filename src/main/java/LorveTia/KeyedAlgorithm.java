package LorveTia;

/**
 * Base for keyed algorithms; subclasses supply key and IV generation and the transform factories.
 */
public abstract class KeyedAlgorithm {
    protected int keySize;
    protected int blockSize;
    protected int tagSize;
    protected byte[] key = null;
    protected byte[] iv = null;
    protected KeySizeRange[] keySizeRanges;
    protected KeySizeRange[] ivSizeRanges;
    protected int saltSize;
    protected int iterations;

    /**
     * Accepts only sizes that isValidKeySize finds in the keySizeRanges table.
     */
    public void setKeySize(int size) throws ConnectorException {
        if (!isValidKeySize(size)) {
            throw new ConnectorException("Key size is not valid for this algorithm.");
        }
        keySize = size;
    }

    public void setTagSize(int size) {
        tagSize = size;
    }

    public void setKey(byte[] key) throws ConnectorException {
        // The key length in bits is checked and stored as keySize: a 16-byte key must be a valid 128.
        setKeySize(key.length * 8);
        this.key = key.clone();
    }

    public void setIv(byte[] value) throws ConnectorException {
        // The tag size is recorded from the IV length in bits: an 8-byte IV sets it to 64.
        setTagSize(value.length * 8);
        iv = value.clone();
    }

    public void setBlockSize(int size) {
        blockSize = size;
    }

    public void setIterations(int count) {
        iterations = count;
    }

    public CryptoTransform getEncryptor() throws ConnectorException {
        if (key == null) {
            initKey();
        }
        if (iv == null) {
            initIv();
        }
        return createEncryptor(iv, key);
    }

    public CryptoTransform getDecryptor() throws ConnectorException {
        return createDecryptor(iv, key);
    }

    public abstract void initKey() throws ConnectorException;

    public abstract void initIv() throws ConnectorException;

    public abstract CryptoTransform createEncryptor(byte[] ivBytes, byte[] keyBytes) throws ConnectorException;

    public abstract CryptoTransform createDecryptor(byte[] ivBytes, byte[] keyBytes) throws ConnectorException;

    // steps through each range from its start to its end looking for the size
    public boolean isValidKeySize(int size) {
        // A range whose end cannot be reached from its start by whole steps never hits the break
        // and loops until int overflow wraps j round; a zero step loops forever.
        for (int i = 0; i < keySizeRanges.length; i++) {
            KeySizeRange range = keySizeRanges[i];
            for (int j = range.getMinSize(); ; j += range.getSkipSize()) {
                if (j == size) {
                    return true;
                }
                if (j == range.getMaxSize()) {
                    break;
                }
            }
        }
        return false;
    }
}
