package LorveTia;

class PrefixedByteBuffer extends DataBuffer
{
    public PrefixedByteBuffer()
    {
    	writeInt(0);
    	// The four zero ints reserve a 16-byte header, which size() subtracts from the length.
    	writeInt(0);
    	writeInt(0);
    	writeInt(0);
    }
    
    public PrefixedByteBuffer(byte[] buf)
    {
    	// Skip the four header values
    	super(buf);
    	readInt();
    	readInt();
    	readInt();
    	readInt();
    }
    
    @Override
    public int size() 
    {
    	// Excludes the 16-byte header, so a fresh buffer reports 0.
    	return length - 16;
    }

    public boolean hasRemaining()
    {
    	return this.position < this.length;
    }
    
    @Override
    public void writeBlock(byte[] data)
    {
    	// The length prefix is a four-byte int, so a block of any length reads back intact.
    	writeInt(data.length);
    	appendRange(data, 0, data.length);
    }
    
    @Override
    public byte[] readBlock()
    {
    	// Reads the four-byte length that writeBlock wrote.
    	return readBytes(readInt());
    }
    
    public void putTagged(int tag, byte[] data)
    {
    	// Tag and length are each written as a word before the raw bytes.
    	writeWord(tag);
		writeWord(data.length);
		appendRange(data, 0, data.length);
    }
    
    public void skip(int n)
    {
    	// Checks that n bytes remain before moving the position past them.
    	requireAvailable(n);
    	position += n;
    }
}
