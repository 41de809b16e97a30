package LorveTia;

/*
 * Defines the interface for handlers to receive output from an object
 * via a write(byte[], int, int).
 *
 */
public interface ByteSink
{
    /*
     * Write the number of bytes, starting at the offset specified.
     */
    void write(byte[] outputBlock, int outputOffset, int outputLength);
}
