package LorveTia;

import java.io.ByteArrayOutputStream;

/**
 * Takes bytes one at a time into blocks of blockSize and runs each full block through the cipher;
 * without a cipher the blocks go on as they are. The output goes to the sink once bufferSize bytes
 * are ready. reset ends the data: the last block goes through the cipher's final transform,
 * everything goes out, and the next byte starts anew.
 */
class Encryptor {
	private CryptoTransform cipher;
	private int blockSize;
	private ByteSink output;
	private int bufferSize;
	private ByteArrayOutputStream block = new ByteArrayOutputStream();
	private ByteArrayOutputStream ready = new ByteArrayOutputStream();

	Encryptor(CryptoTransform cipher, int blockSize, ByteSink output, int bufferSize) {
		this.cipher = cipher;
		this.blockSize = blockSize;
		this.output = output;
		this.bufferSize = bufferSize;
	}

	void update(int value) throws CryptoException {
		block.write(value);
		// The cipher is only given full blocks; a partial block waits for the next bytes or for
		// reset.
		if (block.size() == blockSize) {
			byte[] data = block.toByteArray();
			ready.writeBytes(cipher == null ? data : cipher.transformBlock(data, 0, data.length));
			block.reset();
		}
		// Checked after every byte, so a flush may hold up to a block more than bufferSize.
		if (ready.size() >= bufferSize)
			flush();
	}

	void reset() throws CryptoException {
		byte[] data = block.toByteArray();
		// The final transform runs even on an empty block, so padding can still add a block.
		ready.writeBytes(cipher == null ? data : cipher.transformFinalBlock(data, 0, data.length));
		block.reset();
		flush();
	}

	private void flush() {
		byte[] data = ready.toByteArray();
		// Cleared before writing, and the sink is never called with nothing.
		ready.reset();
		if (data.length > 0)
			output.write(data, 0, data.length);
	}
}
