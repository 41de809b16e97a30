package LorveTia;

class KeyedStreamCipher extends CipherStreamBase {
    private KeyHolder keyHolder = new KeyHolder();

    /**
     * The block and step sizes are both 8. The stream is marked ready for both reading and writing
     * as soon as it is built.
     */
    KeyedStreamCipher(byte[] buffer, byte[] input, int from, int dlen) {
        super(input, 8, 8, from, dlen);
        this.keyHolder.setKey(buffer);
        this.prepared = true;
        this.readEnabled = (this.writeEnabled = true);
    }

    @Override
    protected void process() throws Exception {
        // Transforms the current data block in place with the stored key.
        BlockProcessor.run(this.data, this.keyHolder);
    }
}
