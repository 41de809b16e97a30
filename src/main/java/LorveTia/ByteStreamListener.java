/*
 * Collects received bytes into a TextBuilder. setBuffer activates the receiver only when the
 * buffer is not null, and onData appends each chunk.
 */
package LorveTia;

class ByteStreamListener extends DataReceiver {

    TextBuilder buffer = null;

    public ByteStreamListener(Object owner, Object lock) {
        super(owner, lock);
    }

    public void setBuffer(TextBuilder buffer) {
        this.buffer = buffer;
        setActive(buffer != null);
    }

    /**
     * Clears the receiver state first. It then detaches the buffer, which also deactivates the
     * receiver.
     */
    public void reset() {
        clear();
        this.setBuffer(null);
    }

    @Override
    protected void onData(byte[] data, String nameOrId, long offset, int dataLength) {
        if (this.buffer != null) {
            this.buffer.write(data);
        }
    }
}
