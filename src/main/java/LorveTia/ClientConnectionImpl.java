package LorveTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Socket-backed connection. Its thread runs close(true, false): it reports the connection ready,
 * reports the data it reads until the peer or a local close ends the connection, then removes it.
 */
class ClientConnectionImpl extends ClientConnection {
    private final Socket socket;
    private final Object ownLock = new Object();

    ClientConnectionImpl(ServerConnections server, Socket socket, Object lock, String id) {
        super(server, lock, id);
        this.socket = socket;
    }

    /** Held by the connection thread for the connection's whole life. */
    Object getLock() {
        return ownLock;
    }

    @Override
    public void sendText(String text) throws CodedException {
        sendBytes(CharsetSettings.getBytes(text));
    }

    @Override
    public void sendBytes(byte[] data) throws CodedException {
        try {
            OutputStream out = socket.getOutputStream();
            // Locks the stream so that concurrent sends do not interleave within one write.
            synchronized (out) {
                out.write(data);
            }
        } catch (IOException e) {
            throw new CodedException(e, 105, "Send failed: " + e.getMessage());
        }
    }

    /** An accepted connection cannot be reopened, so only false has an effect: a reset. */
    @Override
    public void setActive(boolean active) {
        if (!active)
            close(false, true);
    }

    /** Sends FIN; the connection ends when the peer closes its side as well. */
    @Override
    public void disconnect() {
        try {
            socket.shutdownOutput();
        } catch (IOException e) {
            // If FIN cannot be sent, the socket is closed outright without draining, so no removal
            // is reported from here.
            close(false, false);
        }
    }

    /**
     * With drain, first reads until the connection ends (the connection thread's work); then
     * closes the socket, with a reset if abort. Only the draining call reports the removal.
     */
    @Override
    public void close(boolean drain, boolean abort) {
        int code = 0;
        String detail = "";
        if (drain) {
            try {
                read();
            } catch (IOException e) {
                // An error after a local close is the expected end of reading, not a failure, and
                // the code stays 0.
                if (!socket.isClosed()) {
                    code = 106;
                    detail = e.getMessage();
                }
            }
        }
        // try-with-resources closes the socket even when setSoLinger throws. A linger time of 0
        // makes the close send a reset instead of FIN.
        try (Socket s = socket) {
            if (abort)
                s.setSoLinger(true, 0);
        } catch (IOException e) {
            // already closed
        }
        // Only the draining call reports the removal, so it is reported once.
        if (drain)
            server.removeConnection(id, code, detail);
    }

    private void read() throws IOException {
        if (tlsEnabled) {
            // A TLS connection is refused with code 104 and nothing is read; the draining close
            // still closes and removes it.
            server.reportConnect(id, 104, "TLS is not supported.");
            return;
        }
        // The settings are applied once, here; setters called later do not reach the socket. A
        // timeout of 0 waits forever.
        socket.setSoTimeout(timeout);
        socket.setTcpNoDelay(tcpNoDelay);
        socket.setKeepAlive(keepAlive);
        // Java's linger time 0 means reset, so linger without a time keeps the default close.
        socket.setSoLinger(linger && lingerTime > 0, lingerTime);
        // A size of 0 keeps the system's buffer sizes.
        if (receiveBufferSize > 0)
            socket.setReceiveBufferSize(receiveBufferSize);
        if (sendBufferSize > 0)
            socket.setSendBufferSize(sendBufferSize);
        // Code 0 tells the server this connection is ready; closeAll waits for that.
        server.reportConnect(id, 0, "");
        // The server hands every connection the same buffer, so only its size is used.
        byte[] buf = new byte[buffer != null && buffer.length > 0 ? buffer.length : 4096];
        InputStream in = socket.getInputStream();
        // Each read is copied, because buf is reused by the next read. A return of -1 means the
        // peer closed its side.
        for (int n; (n = in.read(buf)) != -1;)
            server.reportData(id, Arrays.copyOf(buf, n), false);
    }
}
