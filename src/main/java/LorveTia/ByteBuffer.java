package LorveTia;

/**
 * Collects the bytes written to it.
 */
class ByteBuffer {

    private final ByteBuilder bytes = new ByteBuilder();

    void write(byte[] data) {
        bytes.append(data);
    }
}
