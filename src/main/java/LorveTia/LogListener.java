package LorveTia;

/**
 * Receives ServerConnections' events about accepted connections and its log messages.
 */
public interface LogListener {
    /** allowConnection[0] holds the server's decision; setting it overrides that decision. */
    void onAccept(String address, int port, boolean[] allowConnection);

    /** Code 0 when a connection is ready; otherwise why it failed, and it is already removed. */
    void onConnect(String connectionId, int code, String detail);

    /** Data as read from the socket; endOfLine is false, as data is not split into lines. */
    void onData(String connectionId, byte[] data, boolean endOfLine);

    /** The connection has ended and is removed; code 0 unless a read failed. */
    void onDisconnect(String connectionId, int code, String detail);

    void onAbort(String connectionId);

    /** Severity 1 is an error, 2 a warning, 3 information; server events use id "0". */
    void onError(String connectionId, int severity, String message);
}
