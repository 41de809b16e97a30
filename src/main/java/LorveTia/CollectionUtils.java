package LorveTia;

import java.net.Socket;
import java.util.Hashtable;

/**
 * Static helpers for the server's connection table, sockets and locks.
 */
final class CollectionUtils {
    private CollectionUtils() {
    }

    static int size(Hashtable table) {
        return table.size();
    }

    static IteratorEnumeration keys(Hashtable table) {
        // Goes through the table's live key set, so changing the table while enumerating may throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(table.keySet().iterator());
    }

    static void put(Hashtable table, Object key, Object value) {
        table.put(key, value);
    }

    /** Unlike Hashtable.get, a null key finds nothing instead of throwing. */
    static Object get(Hashtable table, Object key) {
        return key == null ? null : table.get(key);
    }

    static String getRemoteAddress(Socket socket) {
        return socket.getInetAddress().getHostAddress();
    }

    static int getRemotePort(Socket socket) {
        return socket.getPort();
    }

    /** Wakes every thread waiting on lock; the caller must hold it. */
    static void signal(Object lock) {
        // Otherwise notifyAll throws IllegalMonitorStateException.
        lock.notifyAll();
    }

    /** Wakes every thread waiting on lock, taking it first. */
    static void release(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** The thread of the call in progress, which the component's events run on. */
    static Thread masterThread() {
        return Thread.currentThread();
    }

    /** Waits on lock, which the caller holds, up to millis; a thread interrupt fails the wait. */
    static void waitOn(Object lock, int millis) throws CodedException {
        try {
            // A millis of 0 waits with no time limit; a negative value throws.
            lock.wait(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so callers further up still
            // see it.
            Thread.currentThread().interrupt();
            throw new CodedException(e, 301, "Interrupted.");
        }
    }
}
