package LorveTia;

/**
 * Receives the commands and messages that a connection's queued calls deliver.
 */
public interface SocketListener {
    /**
     * Both calls name the connection by its id, so one listener can tell connections apart.
     */
    void onCommand(String connectionId, String command);

    void onMessage(String connectionId, byte[] data, String messageId, String senderIP, String senderPort,
            boolean[] flags);
}
