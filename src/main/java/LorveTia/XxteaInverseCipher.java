package LorveTia;

class XxteaInverseCipher
    extends BlockCipherBase
{

    private int _keyMat[];

    XxteaInverseCipher(byte key[], byte iv[], int mode, int padding)
    {
        // The IV sets both the block size and the IV size.
        super(iv, iv.length, iv.length, mode, padding);
        _keyMat = new int[4];
        // Only the first 16 key bytes are read, and a shorter key throws
        // ArrayIndexOutOfBoundsException.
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
