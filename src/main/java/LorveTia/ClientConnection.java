package LorveTia;

/**
 * One accepted connection as ServerConnections sees it: the settings it copies from the server,
 * the send and close operations, and the fire methods through which a PendingCall reaches the
 * server's listeners.
 */
public abstract class ClientConnection {
    /**
     * Every event is passed to the server together with this connection's id, which is how the
     * server tells connections apart.
     */
    protected final ServerConnections server;
    protected final String id;
    /** The server's lock; PendingCall dispatches under it. */
    final Object syncLock;
    protected int timeout = 0;
    protected byte[] buffer = null;
    protected boolean tlsEnabled = false;
    protected boolean linger = false;
    protected int lingerTime = 0;
    protected boolean tcpNoDelay = false;
    protected boolean keepAlive = false;
    protected int receiveBufferSize = 0;
    protected int sendBufferSize = 0;
    // Kept only: this implementation has no use for them.
    private boolean blocking = true;
    private int maxLineLength = 0, sendTimeout = 0, keepAliveTime = 0;
    private String localHost = null;
    private int sslStartMode = 0, sslCipherStrength = 0, sslEnabledProtocols = 0;
    private int sslSecurityFlags = 0, sslAuthMode = 0;
    private boolean sslClientSide = false, sslClientMode = false;
    private String sslCertStore = null, sslCertSubject = null, sslServerCert = null;
    private String sslProvider = null, sslEnabledCipherSuites = null;

    protected ClientConnection(ServerConnections server, Object syncLock, String id) {
        this.server = server;
        this.syncLock = syncLock;
        this.id = id;
    }

    public abstract void sendText(String text) throws CodedException;

    public abstract void sendBytes(byte[] data) throws CodedException;

    public abstract void setActive(boolean active);

    public abstract void disconnect();

    public abstract void close(boolean drain, boolean abort);

    void fireText(String text) {
        server.sendCommand(id, text);
    }

    void fireData(byte[] data, String messageId, String senderIP, String senderPort, boolean[] flags) {
        server.sendMessage(id, data, messageId, senderIP, senderPort, flags);
    }

    void fireError(CodedException error) {
        // Errors and status differ only in the level number passed to logMessage.
        server.logMessage(id, 1, describe(error));
    }

    void fireStatus(CodedException status) {
        server.logMessage(id, 3, describe(status));
    }

    void fireErrorDetails(CodedException error, Object first, Object second) {
        // For example: "[105] Send failed: reset (a, b)".
        server.logMessage(id, 1, describe(error) + " (" + first + ", " + second + ")");
    }

    void fireNamedError(String source, CodedException error) {
        server.logMessage(id, 1, source + ": " + describe(error));
    }

    void fireEnd(CodedException error) {
        // The server is always asked to abort the connection; an error, when present, is logged
        // first.
        if (error != null)
            fireError(error);
        server.abortConnection(id);
    }

    private static String describe(CodedException e) {
        // A null exception gives an empty text. Otherwise the code leads, in brackets.
        return e == null ? "" : "[" + e.getErrorCode() + "] " + e.getMessage();
    }

    public boolean isTlsEnabled() { return tlsEnabled; }
    public void setTlsEnabled(boolean tlsEnabled) { this.tlsEnabled = tlsEnabled; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setBuffer(byte[] buffer) { this.buffer = buffer; }
    public void setLinger(boolean linger) { this.linger = linger; }
    public void setLingerTime(int lingerTime) { this.lingerTime = lingerTime; }
    public void setTcpNoDelay(boolean tcpNoDelay) { this.tcpNoDelay = tcpNoDelay; }
    public void setKeepAlive(boolean keepAlive) { this.keepAlive = keepAlive; }
    public void setReceiveBufferSize(int size) { this.receiveBufferSize = size; }
    public void setSendBufferSize(int size) { this.sendBufferSize = size; }
    public void setBlocking(boolean blocking) { this.blocking = blocking; }
    public void setMaxLineLength(int maxLineLength) { this.maxLineLength = maxLineLength; }
    public void setSendTimeout(int sendTimeout) { this.sendTimeout = sendTimeout; }
    public void setKeepAliveTime(int keepAliveTime) { this.keepAliveTime = keepAliveTime; }
    public void setLocalHost(String localHost) { this.localHost = localHost; }
    public void setSslStartMode(int mode) { this.sslStartMode = mode; }
    public void setSslCipherStrength(int strength) { this.sslCipherStrength = strength; }
    public void setSslEnabledProtocols(int protocols) { this.sslEnabledProtocols = protocols; }
    public void setSslSecurityFlags(int flags) { this.sslSecurityFlags = flags; }
    public void setSslAuthMode(int mode) { this.sslAuthMode = mode; }
    public void setSslClientSide(boolean clientSide) { this.sslClientSide = clientSide; }
    public void setSslClientMode(boolean clientMode) { this.sslClientMode = clientMode; }
    public void setSslCertStore(String store) { this.sslCertStore = store; }
    public void setSslCertSubject(String subject) { this.sslCertSubject = subject; }
    public void setSslServerCert(String cert) { this.sslServerCert = cert; }
    public void setSslProvider(String provider) { this.sslProvider = provider; }
    public void setSslEnabledCipherSuites(String suites) { this.sslEnabledCipherSuites = suites; }
}
