/*
 * Tracks the client connections accepted by a listening server and relays their events to the
 * listener given at construction. acceptConnection lets the log listener approve each socket,
 * builds a connection carrying the server's socket and SSL settings, stores it in the shared
 * connections table and starts a thread for it. reportConnect, reportData, removeConnection and
 * the log methods forward to a LogListener; sendCommand and sendMessage forward to a
 * SocketListener, when the listener implements that interface. closeAll stops the server and
 * drains the table, using pendingIds to tell when every connection has reported.
 */
package LorveTia;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class ServerConnections extends ServerBase {
    /**
     * Guards closeAll against a second caller while a shutdown is already draining connections. It
     * is reset in the finally block.
     */
    private boolean closing = false;
    protected boolean enabled = false;
    protected SocketListener socketListener = null;
    /**
     * Keyed by the string form of each socket's hash code. getConnection and removeConnection take
     * the inherited lock around their access.
     */
    public Hashtable connections = new Hashtable();
    /**
     * Holds the ids of connections that reported code 0 to reportConnect. closeAll waits until its
     * size reaches the table size before it closes anything.
     */
    public Vector pendingIds = new Vector();
    /**
     * Upper bound on the table size, checked by hasCapacity and acceptConnection. Once the count
     * equals it, a connection is refused unless the accept listener overrides the decision.
     */
    protected int maxConnections = 100000;
    /**
     * This same array reference is passed to setBuffer on each accepted connection.
     */
    private byte[] buffer = defaultBuffer;
    private boolean tlsEnabled = false;
    private int readTimeout = 0;
    /**
     * Default of 2048, handed to each connection when it is accepted.
     */
    private int maxLineLength = 2048;

    /**
     * Set only when the constructor's listener implements LogListener. Every notify and log method
     * checks it for null, so without such a listener those events go nowhere.
     */
    private LogListener logListener = null;

    /**
     * Runs each accepted connection on its own thread. run hands the connection to
     * closeConnection, which calls close(true, false) while holding the connection's own lock.
     */
    class ConnectionThread extends Thread {
        private ClientConnection connection = null;

        public ConnectionThread(ClientConnection connection, boolean isDaemon) {
            this.connection = connection;
            // A daemon thread does not keep the JVM running once all non-daemon threads have
            // finished.
            this.setDaemon(isDaemon);
        }

        @Override
        public void run() {
            closeConnection(connection);
        }
    }

    public ServerConnections(Object listener, Object owner) {
        super(listener, owner);
        // Only a LogListener receives log events; any other listener type leaves logListener null.
        if (listener instanceof LogListener) {
            this.logListener = (LogListener) listener;
        }
        this.setLocalPort(0);
        // 16 KB, that is 16384 bytes, in each direction. Both values are copied onto each accepted
        // connection.
        setReceiveBufferSize(16 * 1024);
        setSendBufferSize(16 * 1024);
        exclusiveAddress = false;
        reuseAddress = true;
        // the same listener object may also receive socket commands and messages
        if (listener instanceof SocketListener) {
            this.socketListener = (SocketListener) listener;
            // Accepted connections take the server side, so client-side mode is turned off;
            // acceptConnection also turns it off for each connection.
            setSslClientSide(false);
            listenerAttached = true;
        }
    }


    @Override
    public void setClosed(boolean closed) {
        // closeAll runs only on the change from open to closed, so setting closed twice does not
        // drain the table a second time.
        if (closed && !this.closed) {
            closeAll();
        }
        super.setClosed(closed);
    }

    public void writeString(Object connectionId, String data) throws CodedException {
        getConnection(connectionId).sendText(data);
    }

    public void writeBytes(Object connectionId, byte[] data) throws CodedException {
        getConnection(connectionId).sendBytes(data);
    }

    public void writeLine(Object connectionId, String data) throws CodedException {
        // CRLF is appended before encoding, so writeLine(id, "QUIT") sends the bytes of
        // "QUIT\r\n". An unknown id throws from getConnection before anything is sent.
        getConnection(connectionId).sendBytes(CharsetSettings.getBytes(data + "\r\n"));
    }

    public void resetConnection(Object connectionId) throws CodedException {
        getConnection(connectionId).setActive(false);
    }

    public void disconnect(String connectionId) {
        // An unknown id makes getConnection throw code 126.
        getConnection(connectionId).disconnect();
    }

    public void closeAll() {
        Object id;
        // The flag is tested and set under the lock, so only the first of two concurrent callers
        // proceeds. A CodedException from stopping the server is ignored and the shutdown goes on.
        synchronized (lock) {
            if (closing) return;
            closing = true;
            try {
                setRunning(false);
            } catch (CodedException e) {
            }
        }
        try {
            // wait until every connection has an entry in pendingIds
            while (pendingIds.size() < CollectionUtils.size(connections)) {
                doEvents();
            }
            // Iterates over a clone, so entries removed while connections close do not disturb the
            // enumeration. containsKey skips ids that are already gone.
            IteratorEnumeration it = CollectionUtils.keys((Hashtable) connections.clone());
            while (it.hasMoreElements()) {
                id = it.nextElement();
                if (connections.containsKey(id)) {
                    getConnection(id).close(false, false);
                }
            }
            //wait for all connections to close
            while (CollectionUtils.size(connections) > 0) {
                doEvents();
            }
            // Any ids still listed are dropped once the table is empty.
            pendingIds.clear();
        } finally {
            closing = false;
        }
    }

    public void refreshConnection(Object connectionId) throws CodedException {
        ClientConnection connection = getConnection(connectionId);
        // Passes the connection's own TLS flag back through its setter, leaving the value
        // unchanged.
        connection.setTlsEnabled(connection.isTlsEnabled());
    }

    @Override
    public void setSslClientMode(boolean useClientMode) {
        // The field enabled stores this client-mode flag, and acceptConnection passes it to each
        // new connection.
        enabled = useClientMode;
    }

    @Override
    public boolean isClientMode() {
        return enabled;
    }

    @Override
    protected String configure(OptionRequest request) throws CodedException {
        // Each option answers a query with its current value as text. Otherwise it applies the
        // request's value and returns "". For example, a MaxConnections query returns "100000"
        // until the limit is changed. Unmatched names go to the base class.
        if (request.matches("MaxConnections")) {
            if (request.isQuery())
                return "" + getMaxConnections();
            setMaxConnections(request.getIntValue());
        } else if (request.matches("MaxLineLength") || request.matches("DefaultMaxLineLength")) {
            if (request.isQuery())
                return "" + getMaxLineLength();
            setMaxLineLength(request.getIntValue());
        } else if (request.matches("SSLProvider")) {
            if (request.isQuery())
                return "" + getSslProvider();
            setSslProvider(request.getValue());
        } else if (request.matches("SSLCipherStrength")) {
            if (request.isQuery())
                return "" + getSslCipherStrength();
            setSslCipherStrength(request.getIntValue());
        } else if (request.matches("SSLEnabledProtocols")) {
            if (request.isQuery())
                return "" + getSslEnabledProtocols();
            setSslEnabledProtocols(request.getIntValue());
        } else if (request.matches("SSLEnabledCipherSuites")) {
            if (request.isQuery())
                return getSslEnabledCipherSuites();
            setSslEnabledCipherSuites(request.getStringValue());
        } else if (request.matches("SSLSecurityFlags")) {
            if (request.isQuery())
                return "" + getSslSecurityFlags();
            setSslSecurityFlags(request.getIntValue());
        } else if (request.matches("SSLClientMode")) {
            if (request.isQuery())
                return "" + isSslClientSide();
            setSslClientSide(request.getBooleanValue());
        } else if (request.matches("KeepAlive")) {
            if (request.isQuery())
                return "" + isKeepAlive();
            setKeepAlive(request.getBooleanValue());
        } else if (request.matches("Linger")) {
            if (request.isQuery())
                return "" + isLinger();
            setLinger(request.getBooleanValue());
        } else
            return super.configure(request);
        return "";
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public boolean isTlsEnabled() {
        return tlsEnabled;
    }

    public void setTlsEnabled(boolean tlsEnabled) {
        this.tlsEnabled = tlsEnabled;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    @Override
    protected boolean hasCapacity() {
        // With maxConnections at 2 and two entries stored, 2 < 2 is false, so no capacity is
        // reported.
        return connections.size() < maxConnections;
    }

    @Override
    public void setRunning(boolean running) throws CodedException {
        if (running && !listening && getSslStartMode() != 3) {
            initSsl();
        }
        super.setRunning(running);
    }
    
    @Override
    protected boolean acceptConnection(Socket socket) throws CodedException {
        // A one-element array lets the listener's onAccept change the decision, because Java
        // passes the array reference. The listener may accept even when the table is full, or
        // refuse when there is room.
        boolean[] allowConnection = new boolean[1];
        allowConnection[0] = connections.size() < maxConnections; 
        notifyAccept(CollectionUtils.getRemoteAddress(socket), CollectionUtils.getRemotePort(socket), allowConnection);
        if (allowConnection[0]) {
            // The id is the decimal text of the socket's hash code. It is the key used by every
            // method that takes a connectionId.
            String id = "" + socket.hashCode();
            ClientConnection clientConnection = createConnection(socket, id);
            // Server settings are copied onto the new connection before it is stored and its
            // thread starts.
            clientConnection.setBlocking(false);
            clientConnection.setTimeout(getReadTimeout());
            clientConnection.setBuffer(getBuffer());
            clientConnection.setTlsEnabled(isTlsEnabled());
            clientConnection.setMaxLineLength(getMaxLineLength());
            clientConnection.setLinger(isLinger());
            clientConnection.setLingerTime(getLingerTime());
            clientConnection.setTcpNoDelay(isTcpNoDelay());
            clientConnection.setSendTimeout(getSendTimeout());
            clientConnection.setKeepAlive(isKeepAlive());
            clientConnection.setKeepAliveTime(getKeepAliveTime());
            clientConnection.setLocalHost(getLocalHost());
            clientConnection.setSslStartMode(getConnectMode());
            clientConnection.setKeepAliveTime(getKeepAliveInterval());
            clientConnection.setReceiveBufferSize(getReceiveBufferSize());
            clientConnection.setSendBufferSize(getSendBufferSize());
            clientConnection.setSslCertStore(getSslCertStore());
            clientConnection.setSslCertSubject(getSslCertSubject());
            clientConnection.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            clientConnection.setSslServerCert(getSslServerCert());
            clientConnection.setSslProvider(getSslProvider());
            clientConnection.setSslCipherStrength(getSslCipherStrength());
            clientConnection.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            clientConnection.setSslEnabledProtocols(getSslEnabledProtocols());
            clientConnection.setSslSecurityFlags(getSslSecurityFlags());
            clientConnection.setSslSecurityFlags(getSslAcceptFlags());
            clientConnection.setSslStartMode(getSslStartMode());
            clientConnection.setSslProvider(getSslProvider());
            clientConnection.setSslClientSide(false);
            clientConnection.setLocalHost(getBindAddress());
            clientConnection.setSslClientMode(isClientMode());
            clientConnection.setSslEnabledProtocols(getSslProtocolVersion());
            clientConnection.setSslAuthMode(getSslAuthMode());
            // Stored before the thread starts, so reportConnect, which ignores ids missing from
            // the table, finds the connection when it reports.
            CollectionUtils.put(connections, id, clientConnection);
            Thread t = new ConnectionThread(clientConnection, daemonThreads);
            t.start();
        }
        return allowConnection[0];
    }

    protected void closeConnection(Object connectionReference) {
        // The cast requires createConnection to have built a ClientConnectionImpl. A subclass that
        // returns another type would fail here with ClassCastException.
        ClientConnectionImpl connection = (ClientConnectionImpl) connectionReference;
        synchronized (connection.getLock()) {
            connection.close(true, false);
        }
    }

    protected ClientConnection createConnection(Socket socket, String id) {
        // Each connection receives the server's shared lock along with its id.
        return new ClientConnectionImpl(this, socket, lock, id);
    }

    public void setMaxConnections(int maxConnections) throws CodedException {
        synchronized (lock) {
            this.maxConnections = maxConnections;
        }
    }

    public int getMaxConnections() {
        synchronized (lock) {
            return maxConnections;
        }
    }

    public Hashtable getConnections() {
        return connections;
    }

    protected ClientConnection getConnection(Object connectionId) throws CodedException {
        Object connection = null;
        synchronized (lock) {
            // Only the lookup runs under the lock; callers use the returned connection without
            // holding the server lock.
            connection = CollectionUtils.get(connections, connectionId);
        }
        if (connection == null) {
            throw new CodedException(126, "Invalid connectionID.");
        }
        return (ClientConnection) connection;
    }

    protected void notifyAccept(String address, int port, boolean[] allowConnection) {
        if (logListener != null)
            logListener.onAccept(address, port, allowConnection);
    }

    /**
     * Code 0 marks the connection ready, which closeAll counts; any other code removes it at
     * once.
     */
    public void reportConnect(Object connectionId, int res, String detail) {
        if (connections.containsKey(connectionId)) {
            if (res == 0) {
                pendingIds.add(connectionId);
            }
            // The listener is told before a failed connection is removed, so during onConnect the
            // id is still in the table.
            notifyConnect((String) connectionId, res, detail);
            if (res != 0 && connections.containsKey(connectionId)) {
                connections.remove(connectionId);
            }
        }
    }

    protected void notifyConnect(String connectionId, int res, String detail) {
        if (logListener != null)
            logListener.onConnect(connectionId, res, detail);
    }

    public void reportData(Object connectionId, byte[] data, boolean endOfLine) {
        notifyData((String) connectionId, data, endOfLine);
    }

    protected void notifyData(String connectionId, byte[] data, boolean endOfLine) {
        if (logListener != null)
            logListener.onData(connectionId, data, endOfLine);
    }

    public void removeConnection(Object connectionId, int res, String detail) {
        if (connections.containsKey(connectionId)) {
            // The listener hears of the disconnect while the id is still present. The two removals
            // then happen under the lock as one step for any code that also holds it.
            notifyDisconnect((String) connectionId, res, detail);
            synchronized (lock) {
                if (pendingIds.contains(connectionId)) {
                    pendingIds.removeElement(connectionId);
                }
                connections.remove(connectionId);
            }
        }
    }

    protected void notifyDisconnect(String connectionId, int res, String detail) {
        if (logListener != null)
            logListener.onDisconnect(connectionId, res, detail);
    }


    public void abortConnection(Object connectionId) {
        // An abort only reaches the log listener; the table is left unchanged here.
        logAbort((String) connectionId);
    }

    public void logAbort(String connectionId) {
        if (logListener != null)
            logListener.onAbort(connectionId);
    }

    public void logMessage(Object connectionId, int severity, String data) {
        logError((String) connectionId, severity, data);
    }

    protected void logError(String connectionId, int severity, String error) {
        if (logListener != null)
            logListener.onError(connectionId, severity, connectionId + ": " + error);
    }

    @Override
    public void logEvent(int severity, String error) {
        // Server-level events use "0" as the id, giving text such as "0: message".
        logError("0", severity, error);
    }

    public void sendCommand(Object connectionId, String command) {
        // Does nothing when the constructor's listener is not a SocketListener; the same holds for
        // sendMessage.
        if (socketListener != null)
            socketListener.onCommand((String) connectionId, command);
    }

    public void sendMessage(Object connectionId, byte[] data, String messageId, String senderIP, String senderPort, boolean flags[]) {
        if (socketListener != null)
            socketListener.onMessage((String) connectionId, data, messageId, senderIP, senderPort, flags);
    }
}
