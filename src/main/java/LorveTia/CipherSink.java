package LorveTia;

/**
 * Takes the text that a decrypting stream gives, in numbered parts.
 */
public interface CipherSink {
	KeyInfo getKeyInfo();

	/**
	 * Called for each part of the text; part tells which one it is.
	 */
	void writeOutput(int part, String text);
}
