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
        Xxtea.readKey(key, _keyMat);
        keyInitialized = true;
    }

    @Override
    protected void processBlock()
        throws Exception
    {
        Xxtea.decrypt(block, _keyMat);
    }
}
