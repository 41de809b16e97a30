package LorveTia;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listening side of a TCP server: while running it holds a bound ServerSocket and an accept
 * thread that hands each socket to acceptConnection. It also keeps the socket and SSL settings
 * that subclasses copy onto their connections.
 */
public abstract class ServerBase {
    /**
     * Guards serverSocket and listening between callers and the accept thread.
     */
    protected final Object lock = new Object();
    /**
     * While set, setRunning(true) throws code 101; it does not stop a server that is already
     * listening.
     */
    protected boolean closed = false;
    protected volatile boolean listening = false;
    /**
     * When set, address reuse stays off even if reuseAddress is set.
     */
    protected boolean exclusiveAddress = false;
    protected boolean reuseAddress = false;
    protected boolean listenerAttached = false;
    /**
     * Read only when the accept thread starts, so a change takes effect at the next start.
     */
    protected boolean daemonThreads = false;
    /**
     * A single 16384-byte (16 * 1024) buffer per server; this class never uses it.
     */
    protected byte[] defaultBuffer = new byte[16 * 1024];
    private ServerSocket serverSocket = null;
    /**
     * 0 lets the OS pick a free port; getLocalPort then reports the bound one while listening.
     */
    private int localPort = 0;
    private int receiveBufferSize = 0;
    private int sendBufferSize = 0;
    private boolean keepAlive = false;
    private boolean linger = false;
    private boolean sslClientSide = false;
    private String sslProvider = "";
    private int sslCipherStrength = 0;
    private int sslEnabledProtocols = 0;
    private String sslEnabledCipherSuites = "";
    private int sslSecurityFlags = 0;
    // These settings have getters only, so they keep their defaults.
    private boolean tcpNoDelay = false;
    private int lingerTime = 0, sendTimeout = 0, keepAliveTime = 0, keepAliveInterval = 0;
    private int connectMode = 0, sslAcceptFlags = 0, sslStartMode = 0, sslProtocolVersion = 0;
    private int sslAuthMode = 0;
    private String localHost = null, bindAddress = null;
    private String sslCertStore = null, sslCertSubject = null, sslServerCert = null;

    /** The listener and owner are for subclasses; this class does not use them. */
    protected ServerBase(Object listener, Object owner) {
    }

    /** Takes or refuses an accepted socket; a refused socket is closed by the accept loop. */
    protected abstract boolean acceptConnection(Socket socket) throws CodedException;

    /**
     * Asked only after a socket is refused, and only to choose whether to log a capacity warning.
     */
    protected abstract boolean hasCapacity();

    /**
     * This class logs accept failures at severity 1 and failed closes and refusals at severity 2.
     */
    public abstract void logEvent(int severity, String message);

    public abstract void setSslClientMode(boolean useClientMode);

    public abstract boolean isClientMode();

    /** Subclasses handle their own settings first, so a name that gets here is unknown. */
    protected String configure(OptionRequest request) throws CodedException {
        throw new CodedException(103, "Unknown setting: " + request.getName());
    }

    /** No SSL server certificate can be configured here, so there is nothing to set up. */
    protected void initSsl() throws CodedException {
    }

    /** Sleeps briefly so that a caller polling for a condition lets other threads run. */
    protected void doEvents() {
        try {
            // Sleeps 10 ms per call.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * true binds the local port (0 lets the OS choose) and starts the accept thread, a daemon
     * thread iff daemonThreads; false closes the listening socket, which ends that thread.
     */
    public void setRunning(boolean running) throws CodedException {
        synchronized (lock) {
            // Asking for the current state does nothing, so repeated calls are ignored.
            if (running == listening)
                return;
            if (!running) {
                // Cleared before the close; the accept thread, woken by the close, finds s closed
                // and exits without logging.
                listening = false;
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    logEvent(2, "Closing the listening socket failed: " + e.getMessage());
                }
                return;
            }
            // A closed server cannot start again, but it can still be stopped.
            if (closed)
                throw new CodedException(101, "The server is closed.");
            // If bind throws, listening stays false and no thread is started.
            ServerSocket s = bind();
            serverSocket = s;
            listening = true;
            // The thread gets s itself, not the field, so each loop keeps its own socket. It is
            // named after the bound port, e.g. accept:8080.
            Thread t = new Thread(() -> acceptLoop(s), "accept:" + s.getLocalPort());
            t.setDaemon(daemonThreads);
            t.start();
        }
    }

    private ServerSocket bind() throws CodedException {
        ServerSocket s = null;
        try {
            s = new ServerSocket();
            // Set before bind, because Java leaves the option's effect undefined once the socket
            // is bound.
            s.setReuseAddress(reuseAddress && !exclusiveAddress);
            // Without a bind address, the socket listens on every local address.
            s.bind(bindAddress == null ? new InetSocketAddress(localPort)
                    : new InetSocketAddress(bindAddress, localPort));
            return s;
        } catch (IOException e) {
            // Closes the unbound socket so a failed bind leaves nothing open.
            try {
                if (s != null)
                    s.close();
            } catch (IOException ignored) {
            }
            throw new CodedException(e, 102, "Cannot listen on port " + localPort + ": " + e.getMessage());
        }
    }

    private void acceptLoop(ServerSocket s) {
        while (true) {
            Socket socket;
            try {
                // Blocks until a connection arrives or s is closed.
                socket = s.accept();
            } catch (IOException e) {
                // setRunning(false) ends accept by closing s; any other failure stops listening.
                synchronized (lock) {
                    if (!s.isClosed()) {
                        logEvent(1, "Accept failed: " + e.getMessage());
                        // Re-enters the lock this thread already holds, which Java allows.
                        setRunning(false);
                    }
                }
                return;
            }
            // Stays false if acceptConnection throws a runtime exception, so the socket is then
            // closed.
            boolean accepted = false;
            try {
                // Under the lock, so a socket is either taken before setRunning(false) or refused.
                synchronized (lock) {
                    // A socket that arrives after the stop is refused without reaching
                    // acceptConnection.
                    accepted = !s.isClosed() && acceptConnection(socket);
                }
            } catch (RuntimeException e) {
                logEvent(1, "Cannot accept " + socket.getRemoteSocketAddress() + ": " + e.getMessage());
            }
            if (!accepted) {
                // Capacity only decides whether a warning is logged; a refused socket is closed
                // either way.
                if (!hasCapacity())
                    logEvent(2, "Refused " + socket.getRemoteSocketAddress() + ": no capacity.");
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The bound port while listening, otherwise the configured one. */
    public int getLocalPort() {
        synchronized (lock) {
            // serverSocket is read only while listening, when it is bound.
            return listening ? serverSocket.getLocalPort() : localPort;
        }
    }

    public void setLocalPort(int localPort) { this.localPort = localPort; }
    public int getReceiveBufferSize() { return receiveBufferSize; }
    public void setReceiveBufferSize(int size) { this.receiveBufferSize = size; }
    public int getSendBufferSize() { return sendBufferSize; }
    public void setSendBufferSize(int size) { this.sendBufferSize = size; }
    public boolean isKeepAlive() { return keepAlive; }
    public void setKeepAlive(boolean keepAlive) { this.keepAlive = keepAlive; }
    public boolean isLinger() { return linger; }
    public void setLinger(boolean linger) { this.linger = linger; }
    public boolean isSslClientSide() { return sslClientSide; }
    public void setSslClientSide(boolean clientSide) { this.sslClientSide = clientSide; }
    public String getSslProvider() { return sslProvider; }
    public void setSslProvider(String provider) { this.sslProvider = provider; }
    public int getSslCipherStrength() { return sslCipherStrength; }
    public void setSslCipherStrength(int strength) { this.sslCipherStrength = strength; }
    public int getSslEnabledProtocols() { return sslEnabledProtocols; }
    public void setSslEnabledProtocols(int protocols) { this.sslEnabledProtocols = protocols; }
    public String getSslEnabledCipherSuites() { return sslEnabledCipherSuites; }
    public void setSslEnabledCipherSuites(String suites) { this.sslEnabledCipherSuites = suites; }
    public int getSslSecurityFlags() { return sslSecurityFlags; }
    public void setSslSecurityFlags(int flags) { this.sslSecurityFlags = flags; }
    public boolean isTcpNoDelay() { return tcpNoDelay; }
    public int getLingerTime() { return lingerTime; }
    public int getSendTimeout() { return sendTimeout; }
    public int getKeepAliveTime() { return keepAliveTime; }
    public int getKeepAliveInterval() { return keepAliveInterval; }
    public int getConnectMode() { return connectMode; }
    public int getSslAcceptFlags() { return sslAcceptFlags; }
    public int getSslStartMode() { return sslStartMode; }
    public int getSslProtocolVersion() { return sslProtocolVersion; }
    public int getSslAuthMode() { return sslAuthMode; }
    public String getLocalHost() { return localHost; }
    public String getBindAddress() { return bindAddress; }
    public String getSslCertStore() { return sslCertStore; }
    public String getSslCertSubject() { return sslCertSubject; }
    public String getSslServerCert() { return sslServerCert; }
}
