package LorveTia;

/**
 * Used to update a block cipher algorithm.
 */
public interface BlockUpdater {

	/**
	 * Update processing for a byte array - used for data blocks.
	 * <p>
	 * @param	input
	 *				the input byte array.
	 * @param	offset
	 *				the updating start position.
	 * @param	length
	 *				the length of the block to be processed.
	 */
	public void updateBlock(byte[] input, int offset, int length);

	/**
	 * Update processing for a byte array - used for additional authenticated
	 * data blocks.
	 * <p>
	 * @param	input
	 *				the input byte array.
	 * @param	offset
	 *				the updating start position.
	 * @param	length
	 *				the length of the block to be processed.
	 */
	public void updateAad(byte[] input, int offset, int length);

	/**
	 * Update processing for a byte array - used for tail block.
	 * <p>
	 * @param	tag
	 *				the input byte array.
	 * @param	origin
	 *				the updating start position.
	 * @param	length
	 *				the length of the block to be processed.
	 */
	public void updateTail(byte[] tag, int origin, int length);

	/**
	 * Update processing for a byte array.
	 * <p>
	 * @param	input
	 *				the byte array to process.
	 * @param	offset
	 *				the offset value.
	 * @param	length
	 *				the length of the cipher block.
	 */
	public void update(byte[] input, int offset, int length);

}
