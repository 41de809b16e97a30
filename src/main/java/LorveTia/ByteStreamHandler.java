/*
 * Declares the operations of a byte-stream handler: reading into a buffer range, updating from a
 * buffer range with from/to bounds, finishing, recording an error, resetting, enabling or
 * disabling, and closing.
 */
package LorveTia;

interface ByteStreamHandler {
    int read(byte[] buffer, int offset, int length) throws ExtensionException;

    void update(byte[] buffer, int offset, int length, int from, int to) throws ExtensionException;

    void finish(byte[] buffer);

    void setError(ExtensionException extensionException);

    void reset();

    void setEnabled(boolean enabled);

    void close();
}
