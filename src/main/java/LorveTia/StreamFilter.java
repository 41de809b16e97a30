package LorveTia;

/**
 * A filter that takes bytes in through process and gives its output through write.
 */
interface StreamFilter extends ByteSink {
	/**
	 * Takes the length bytes of data that start at offset.
	 */
	int process(byte[] data, int offset, int length) throws EncodingException;
}
