package LorveTia;

/**
 * Gives bytes on demand: fill adds the next bytes it has to the buffer, or none at the end.
 */
interface ByteSource
{
	/**
	 * There is no count, so the source decides how many bytes each call adds.
	 */
	void fill(DataBuffer queue);
}
