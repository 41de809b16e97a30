/*
 * Holds a symmetric cipher's settings (key, IV, block size, cipher and padding modes) and hands
 * them to subclasses, which build the encrypting and decrypting transforms. Sizes are kept in
 * bits. They are checked against the key and block size ranges that the subclass supplies, and
 * setKey and setBlockSize reject other sizes with CryptoException. getEncryptor first fills a
 * missing key or IV through the subclass generators. getDecryptor generates nothing and passes the
 * fields as they stand.
 */
package LorveTia;

public abstract class CipherSpec{
	protected int keySize   = 0;
	protected int blockSize = 0;
	protected int ivSize    = 0;
	protected byte [] iv = null;
	protected byte [] key = null;
	protected KeySizeRange[] blockSizeRanges;	
	protected KeySizeRange[] keySizeRanges;
	protected int cipherMode;
	protected int paddingMode;	
	public int getKeySize()
	{
		return keySize;
	}
	public void setKeySize(int size) throws CryptoException
	{
		if ( !isValidKeySize(size) )
			throw new CryptoException("Key size is not valid for this algorithm.");
		keySize = size;
	}
	public int getBlockSize()
	{
		return blockSize;
	}
	public void setBlockSize(int v) throws CryptoException
	{
		if (!isValidBlockSize(v) )
			throw new CryptoException("Block size is not valid for this algorithm.");
		blockSize = v;
	}
	public void setIvSize(int size)
	{
		 ivSize = size;
	}
	public void setIv(byte [] value)
	{
		// The size is in bits, so a 16-byte IV gives ivSize 128; no range check is made for the
		// IV.
		setIvSize(value.length * 8);
		iv = value.clone(); 
	}
	public void setKey(byte [] value) throws CryptoException
	{
		// The size check runs before the copy, so a rejected key throws and leaves key and keySize
		// as they were; for example, 32 bytes is checked as 256 bits.
		setKeySize(value.length * 8);
		key = value.clone(); 
	}
	public void setCipherMode(int mode)
	{
		cipherMode = mode;
	}	
	public void setPaddingMode(int mode)
	{
		paddingMode = mode;
	}
	public CryptoTransform getEncryptor() throws CryptoException
	{
		if (key == null) 
			generateKey();
		if (iv == null)
			generateIv();
		return createEncryptor(key, iv);
	}
	public CryptoTransform getDecryptor() throws CryptoException
	{
		return createDecryptor(key, iv);
	}
	public abstract void generateKey() throws CryptoException;
	public abstract void generateIv() throws CryptoException;	
	public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException ;
	public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException ;
	/**
	 * Walks each range from its minimum in steps of its skip size until it reaches the maximum.
	 * For min 128, max 256 and skip 64, the sizes 128, 192 and 256 match.
	 */
	public boolean isValidKeySize(int size)
	{ 
		for (int i =0; i< keySizeRanges.length; i++)
		{ 
			KeySizeRange range = keySizeRanges[i];
			// the range's upper bound is included
			for (int j=range.getMinSize(); ; j+=range.getSkipSize())
			{  
				if (j == size)
					return true;
				if (j == range.getMaxSize())
					break;
			} 
		}
		return false;
	}
	/**
	 * Same walk as isValidKeySize, but bounded by j <= max; returns false when no range lists the
	 * size.
	 */
	private boolean isValidBlockSize(int size)
	{ 
		boolean found = false; 
		
		for (int i =0; i< blockSizeRanges.length; i++)
		{ 
			KeySizeRange range = blockSizeRanges[i];
			for (int j=range.getMinSize(); j <= range.getMaxSize(); j+=range.getSkipSize())
			{ 
				if (j == size)	{	found = true; break; } 
			} 
		} 
		return found;
	}
}
