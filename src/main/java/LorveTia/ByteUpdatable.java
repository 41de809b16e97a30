package LorveTia;

/**
 * Accepts input bytes and reports how many were processed.
 */
interface ByteUpdatable {

	/**
	 * Update with a byte array.
	 * <p>
	 * @param  input
	 *             the input byte array.
	 * @param  offset
	 *             the offset for input bytes.
	 * @param  length
	 *             the length of the bytes to be processed.
	 */
	public void update(byte[] input, int offset, int length);

	/**
	 * Get the length of processed input bytes.
	 * <p>
	 * @return	the length of processed input bytes.
	 */
	public long getByteCount();

}
