package LorveTia;

/**
 * Takes the calls that a PendingOperation queues: a number, a text record, a block of bytes at an
 * offset, or the close with its code.
 */
interface RecordSink {
    void applyInt(int value);

    void applyString(String value, String assembledXml, boolean encoded, long length, String contentType);

    /**
     * value holds the block's bytes; pos and offset are passed on as the queued call gave them.
     */
    void applyBytes(int pos, long offset, byte[] value);

    void applyClose(int code);
}
