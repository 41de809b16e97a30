package LorveTia;

/**
 * An encryption or decryption under one key and IV. transformBlock returns what the data so far
 * gives and keeps back what the next call or the final block needs; transformFinalBlock ends the
 * data (padding it, or checking and removing the padding) and starts over from the IV.
 */
public interface CryptoTransform {
	/**
	 * The output need not match length, because bytes are held back across calls.
	 */
	byte[] transformBlock(byte[] data, int offset, int length) throws CryptoException;

	/**
	 * Call once to end the data; afterwards the transform starts again from the IV.
	 */
	byte[] transformFinalBlock(byte[] data, int offset, int length) throws CryptoException;
}
