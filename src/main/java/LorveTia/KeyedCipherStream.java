package LorveTia;

class KeyedCipherStream
    extends BlockCipherBase
{

    private int _keyMat[];

    KeyedCipherStream(byte key[], byte initialBlock[], int i, int j)
    {
        // The initial block sets both the block size and the buffer size.
        super(initialBlock, initialBlock.length, initialBlock.length, i, j);
        _keyMat = new int[4];
        CipherCore.expandKey(key, _keyMat);
        // These flags are set because the key is expanded here and the initial block is already
        // supplied.
        keyReady = true;
        blockReady = true;
    }

    @Override
    protected void transform()
        throws Exception
    {
        CipherCore.transformBlock(block, _keyMat);
    }
}
