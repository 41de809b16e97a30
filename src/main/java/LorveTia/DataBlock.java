package LorveTia;

/**
 * The last chunk of a transfer and the count of bytes it ends at.
 */
class DataBlock
{
	/**
	 * The position starts at -1, so before setData every position gets no bytes.
	 */
	private long position = -1;
	private byte[] data = new byte[0];

	void setData(long position, byte[] data)
	{
		this.position = position;
		this.data = data;
	}

	/** The chunk that ends at position, or no bytes if the last one does not. */
	byte[] getData(long position)
	{
		// The stored array itself is returned, not a copy.
		return position == this.position ? data : new byte[0];
	}
}
