package LorveTia;

/**
 * Writes a long into a byte range, or reads one from it.
 */
abstract class ByteAccessor
{
	public abstract void write( long value, byte[] data, int nOffs, int nLen );
	public abstract long read( byte[] data, int nOffs, int nLen );
}
