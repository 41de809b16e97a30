package LorveTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Arrays;
import java.util.Base64;

/**
 * A GET connection that its HttpSession drives: each poll moves it one step on. State 0 opens the
 * proxy and asks it to CONNECT to the host, 1 reads the proxy's answer, 3 opens the host (unless
 * the proxy tunnel is open) and sends the GET, 4 reads what comes back. A reply that starts with
 * a status line goes to onStatusCheck, which may end the connection; the rest goes to onDataRead,
 * line by line when streaming, else whole at the end. State -1 is idle.
 */
abstract class HttpConnectionBase
{
    /**
     * Counts every connection made in the program; the new count becomes the id, so the first
     * connection's id is "1".
     */
    private static int connections = 0;

    private String id;
    private boolean buffered = false;
    private int bufferSize = 4096;
    private int timeout = 60;
    private String url;
    private boolean keepAlive = false;
    private boolean active = false;
    private boolean busy = false;
    private boolean reading = true;
    private ProxyConfig proxy;
    private int state = -1;
    private Socket socket;
    private long lastRead;
    private boolean replyStarted;
    private ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** The session polls the connection; the log parent is not used. */
    protected HttpConnectionBase(HttpSession session, Object logParent)
    {
        this.id = "" + (++connections);
        // Being added to the session is what gets the connection polled, so it is never stepped
        // without a session.
        session.connections.add(this);
    }

    protected abstract boolean isStreaming();

    protected abstract void onDataRead(String connectionId, byte[] data, boolean last);

    protected abstract void onStatusCheck(String statusLine, int status, boolean[] isError);

    public void setBuffered(boolean value) { buffered = value; }
    public void setBufferSize(int value) { bufferSize = value; }
    public void setTimeout(int seconds) { timeout = seconds; }
    public void setUrl(String value) { url = value; }
    public void setKeepAlive(boolean value) { keepAlive = value; }
    public void setActive(boolean value) { active = value; }

    /**
     * A connection that is no longer busy is closed at the next poll.
     */
    public void setBusy(boolean value) { busy = value; }
    public void setProxy(ProxyConfig value) { proxy = value; }

    public void setState(int value)
    {
        state = value;
        // Each change of state restarts the timeout clock, so every state gets the full timeout
        // before read() reports the end.
        lastRead = System.currentTimeMillis();
    }

    /**
     * With reading off the connection is closed at the next poll; writing has no step of its own.
     */
    public void configure(boolean read, boolean write) { reading = read; }

    public boolean isIdle() { return state < 0; }

    /**
     * Readies the connection for another request.
     */
    public void reset()
    {
        reading = true;
        replyStarted = false;
        received.reset();
    }

    protected void sleep(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    void step()
    {
        // Until the connection is active and given a state of 0 or more, polls do nothing.
        if (!active || state < 0)
            return;
        try
        {
            URI target = URI.create(url);
            // A URL with no port uses 80.
            int port = target.getPort() > 0 ? target.getPort() : 80;
            // Closing is checked before any state, so clearing busy or reading closes the
            // connection even in the middle of a reply.
            if (!busy || !reading)
            {
                close();
            }
            else if (state == 0)
            {
                // State 0 always goes through the proxy. To reach the host directly, the
                // connection starts at state 3 with no socket open.
                socket = open(proxy.host, proxy.port);
                // The credentials go as Base64 of "user:password", with an empty password when
                // none is set. Without a user the header is left out.
                String login = StringUtils.isEmpty(proxy.user) ? "" : "Proxy-Authorization: Basic "
                        + Base64.getEncoder().encodeToString(StringUtils.toBytes(proxy.user + ":" + StringUtils.valueOrDefault(proxy.password, ""))) + "\r\n";
                write("CONNECT " + target.getHost() + ":" + port + " HTTP/1.1\r\nHost: " + target.getHost() + ":" + port + "\r\n" + login + "\r\n");
                setState(1);
            }
            else if (state == 1)
            {
                // The proxy's answer ends with an empty line; 200 opens the tunnel.
                read();
                // ISO-8859-1 turns each byte into one char, so the text searched holds exactly the
                // bytes received.
                String answer = new String(received.toByteArray(), "ISO-8859-1");
                if (answer.contains("\r\n\r\n"))
                {
                    received.reset();
                    // (?s) lets .* run over the line breaks, so any answer whose status is 200
                    // matches as a whole.
                    if (answer.matches("(?s)HTTP/\\S+ 200.*"))
                        setState(3);
                    else
                        close();
                }
            }
            else if (state == 3)
            {
                // A socket still open here is the proxy tunnel, and the GET goes through it.
                if (socket == null)
                    socket = open(target.getHost(), port);
                // Path and query are sent raw, as written in the URL. An empty path is sent as
                // "/".
                String path = StringUtils.valueOrDefault(target.getRawPath(), "") + (target.getRawQuery() == null ? "" : "?" + target.getRawQuery());
                write("GET " + (path.length() == 0 ? "/" : path) + " HTTP/1.1\r\nHost: " + target.getHost() + ":" + port
                        + "\r\nConnection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n");
                setState(4);
            }
            else if (state == 4)
            {
                boolean end = read();
                byte[] all = received.toByteArray();
                // The status is checked once per reply, on its first bytes. Only reset() clears
                // replyStarted.
                if (!replyStarted && all.length > 0)
                {
                    replyStarted = true;
                    String text = new String(all, "ISO-8859-1");
                    if (text.startsWith("HTTP/"))
                    {
                        String line = text.split("\r\n", 2)[0];
                        boolean[] isError = new boolean[] {false};
                        // The status is the digits after the first word, else 0. For example,
                        // "HTTP/1.1 404 Not Found" gives 404.
                        onStatusCheck(line, StringUtils.toInt(line.replaceFirst("^\\S+\\s+(\\d+).*$", "$1"), 0), isError);
                        if (isError[0])
                        {
                            close();
                            return;
                        }
                    }
                }
                if (isStreaming())
                {
                    // Each whole line goes on as it comes, without its CRLF; at the end, the rest.
                    int from = 0;
                    // The bound i + 1 leaves a CR in the last byte for the next poll, since its LF
                    // may not have come yet.
                    for (int i = 0; i + 1 < all.length; i++)
                    {
                        if (all[i] == '\r' && all[i + 1] == '\n')
                        {
                            onDataRead(id, Arrays.copyOfRange(all, from, i), false);
                            // Moves past the LF, so the next line starts just after the CRLF.
                            from = ++i + 1;
                        }
                    }
                    // Only the unfinished tail is kept for the next poll.
                    received.reset();
                    received.write(all, from, all.length - from);
                    if (end)
                        onDataRead(id, received.toByteArray(), true);
                }
                else if (end)
                {
                    onDataRead(id, all, true);
                }
                // The end of a reply, or a timeout, always closes the connection and makes it
                // idle.
                if (end)
                    close();
            }
        }
        catch (IOException e)
        {
            // Any I/O failure only closes the connection. The owner sees it go idle.
            close();
        }
    }

    private Socket open(String host, int port) throws IOException
    {
        Socket s = new Socket();
        // The connect timeout is the timeout setting in milliseconds; with 0, connect waits
        // without limit.
        s.connect(new InetSocketAddress(host, port), timeout * 1000);
        // A 10 ms read timeout makes each read return soon when nothing has come, so one poll
        // never blocks long.
        s.setSoTimeout(10);
        return s;
    }

    private void write(String text) throws IOException
    {
        socket.getOutputStream().write(StringUtils.toBytes(text));
        socket.getOutputStream().flush();
    }

    /**
     * Reads what has come, up to the buffer size unless buffered; true at the end of the reply or
     * when nothing came for the timeout.
     */
    private boolean read() throws IOException
    {
        InputStream in = socket.getInputStream();
        byte[] b = new byte[bufferSize];
        try
        {
            // An InputStream returns 0 only for an empty buffer, so a buffer size of 0 reads
            // nothing.
            for (int n; (n = in.read(b)) != 0;)
            {
                if (n < 0)
                    return true;
                received.write(b, 0, n);
                lastRead = System.currentTimeMillis();
                // Unbuffered, one chunk is taken per poll. Buffered, reading goes on until 10 ms
                // pass with nothing new.
                if (!buffered)
                    break;
            }
        }
        catch (SocketTimeoutException e)
        {
        }
        // A read timeout above only means nothing more has come yet. The timeout is in seconds and
        // 0 turns it off; 60 ends the reply after 60000 ms without bytes.
        return timeout > 0 && System.currentTimeMillis() - lastRead > timeout * 1000L;
    }

    private void close()
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
        }
        socket = null;
        // State -1 is idle. step skips the connection until setState is called again.
        state = -1;
    }
}
