package LorveTia;

/**
 * Receives a cipher engine's notices, and its progress after each piece of data: the bytes taken
 * in so far and the bytes the piece gave.
 */
public interface CipherCallback extends EngineListener {
	/**
	 * input adds up across the engine's pieces until it is reset; output counts only this piece.
	 */
	void notifyProgress(long input, int output);
}
