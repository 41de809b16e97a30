package LorveTia;

/**
 * Receives data in chunks and, while active, hands each on to onData with its offset in what
 * came since the last clear.
 */
abstract class DataReceiver {

    private boolean active = false;
    private long received = 0;

    /** The owner and lock are for subclasses; this class does not use them. */
    DataReceiver(Object owner, Object lock) {
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void clear() {
        received = 0;
    }

    void receive(byte[] data, String nameOrId) {
        if (active) {
            onData(data, nameOrId, received, data.length);
            received += data.length;
        }
    }

    protected abstract void onData(byte[] data, String nameOrId, long offset, int dataLength);
}
