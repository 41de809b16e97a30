package LorveTia;

/**
 * Fills caller arrays with bytes of the ints from nextBlock(), four per int with the most
 * significant byte first. blockOffset records how far into the current block the previous nextBytes
 * got.
 */
public class RandomByteGenerator extends RandomNumberGenerator {

	//--- Data members ---

	private byte[] block = new byte[4];
	/**
	 * Zero means no bytes of block are left over; otherwise the bytes from blockOffset to 3 are
	 * still unused.
	 */
	private int blockOffset = 0;

	//--- Public methods ---

	public void nextBytes(byte[] data) {

		// Null or empty input is ignored and does not change blockOffset.
		if (null == data || 0 == data.length)
			return;

		int outputOffset = 0;
		int inputOffset = 0;
		// outputBlock is the same array as block, so leftover bytes stay there for the next call.
		byte[] outputBlock = block;
		// Bytes left in the previous block are used first, so consecutive calls continue one
		// byte stream.
		if (blockOffset > 0) {
			// Use the rest of the block left from earlier calls
			int available = data.length - inputOffset;
			int needed = 4 - blockOffset;
			int delta = available < needed ? available : needed;
			System.arraycopy(block, blockOffset, data, outputOffset, delta);
			blockOffset += delta;
			inputOffset += delta;
		}
		// e.g. from offset 0, 6 bytes draw two ints: four bytes from the first, two from the
		// second, whose last two wait for the next call.
		int rest = data.length - inputOffset;
		while (rest > 0) {
			intToBytes(nextBlock(), outputBlock, 0);
			int len = rest > 4 ? 4 : rest;
			System.arraycopy(outputBlock, 0, data, inputOffset, len);
			inputOffset += len;
			blockOffset += len;
			rest = data.length - inputOffset;
		}
		block = outputBlock;
		// Reduces the count to a position within a block; e.g. 6 bytes consumed from offset 0
		// leaves 2.
		blockOffset %= 4;
	}

	public void addSeed(byte[] data) {

		if (null == data || 0 == data.length)
			return;

		// Rounds up to whole 4-byte groups and fills the rest with zeros; e.g. 5 bytes become 8.
		byte[] paddedData = new byte[(data.length + 3) / 4 * 4];
		System.arraycopy(data, 0, paddedData, 0, data.length);
		/*
		 * final padding, convert data into an integer array.
		 */
		int[] finishData = new int[(data.length + 3) / 4];
		// Each group packs four bytes highest first, and addSeed(int[]) unpacks them the same way,
		// so the seed is the given bytes plus zero padding.
		for (int i = 0; i < finishData.length; i++)
			finishData[i] |= bytesToInt(paddedData, i * 4);
		/*
		 * process the final blocks.
		 */
		addSeed(finishData);
	}

	//--- Private static methods ---

	// Convert integer into byte array
	private static void intToBytes(int value, byte[] bytes, int offset) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}

	// Convert byte array into integer
	private static int bytesToInt(byte[] bytes, int offset) {
		// The first byte needs no mask: shifting it by 24 drops the sign-extended bits.
		return ((bytes[offset] << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF));
	}
}
