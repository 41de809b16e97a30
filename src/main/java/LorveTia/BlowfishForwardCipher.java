package LorveTia;

/**
 * Blowfish encryption for BlockCipherBase, with one key holder for its whole life.
 */
class BlowfishForwardCipher extends BlockCipherBase {
    private KeyHolder keyHolder = new KeyHolder();

    /**
     * The block and IV sizes are both 8. The key is ready as soon as it is built.
     */
    BlowfishForwardCipher(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);
        this.keyHolder.setKey(key);
        // Nothing else prepares the key, so it counts as ready as soon as setKey returns.
        this.keyInitialized = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Transforms the current data block in place with the stored key.
        Blowfish.encryptBlock(this.block, this.keyHolder);
    }
}
