/*
 * Declares one callback that receives part of a byte buffer, given by a start offset and a length.
 */
package LorveTia;

interface ChunkWriter
{
    public void write(byte[] buffer, int start, int length);
}
