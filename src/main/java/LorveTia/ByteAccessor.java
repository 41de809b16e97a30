package LorveTia;

/**
 * Reads or writes byte ranges; a write takes an explicit offset, while a read returns a long.
 */
abstract class ByteAccessor
{
	public abstract void write( long nOffset, byte[] data, int nOffs, int nLen );
	public abstract long read( byte[] data, int nOffs, int nLen );
}
