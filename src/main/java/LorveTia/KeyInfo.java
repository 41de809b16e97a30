package LorveTia;

/**
 * What a CipherSink says about the data it takes: its kind, 3 when it is text that a log may show.
 */
public interface KeyInfo {
	/**
	 * The kind of data taken; 3 means text that a log may show.
	 */
	int getKind();
}
