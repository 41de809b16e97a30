/*
 * Drives an HTTP connection for a session. sendRequest first waits for earlier work through
 * awaitIdle, then recycles the connection and arms a keep-alive request, taking proxy settings
 * from the session when it has a proxy. While recording is on, each data chunk that begins with
 * "GET " has its request target handed to session.handleGet. Every status line is flagged as an
 * error.
 */
package LorveTia;

class HttpGetHandler extends HttpConnectionBase
{
    private HttpSession session = null;

    private boolean recording = false;

    public HttpGetHandler(HttpSession session, Object logParent)
    {
        super(session, logParent);

        this.session = session;

        setBuffered(true);

        // 0x10000 sets a 65536-byte buffer.
        setBufferSize(0x10000);
    }

    public void setRecording(boolean value)
    {
        recording = value;
    }

    public boolean isRecording()
    {
        return recording;
    }

    public void sendRequest(String url, int timeout) throws CodedException
    {
        // Wait for any existing HTTP requests to finish.

        awaitIdle();

        // Recycle this handler.

        reset();

        setTimeout(timeout);

        if(!TextUtil.isEmpty(url))
        {
            setUrl(url);
        }

        setKeepAlive(true);

        setActive(true);

        setBusy(true);

        if(session.hasProxy())
        {
            setProxy(new ProxyConfig(session.getProxyHost(), session.getProxyPort(), session.getProxyUser(), session.getProxyPassword()));

            setState(0);
        }
        else
        {
            setProxy(null);

            setState(3);
        }

    }

    public void awaitIdle() throws CodedException
    {
        // Recording is switched off here, and sendRequest calls this method first, so recording
        // must be turned on again after each sendRequest.
        recording = false;

        setBusy(false);

        configure(false, false);

        // There is no time limit: the loop polls the session every 20 ms until the connection
        // reports idle.
        while(!isIdle())
        {
            session.poll();

            sleep(20);
        }

        setActive(false);
    }

    @Override
    protected boolean isStreaming()
    {
        return true;
    }

    @Override
    protected void onDataRead(String connectionId, byte[] data, boolean last)
    {
        if(recording && data.length > 0)
        {
            String text = TextUtil.toText(data);

            if(text.startsWith("GET "))
            {
                // Takes the text between "GET " and the last space in the chunk, so "GET /a?b
                // HTTP/1.1" yields "/a?b".
                String rest = text.substring(4, text.lastIndexOf(" "));

                session.handleGet(connectionId, rest);
            }
        }
    }

    @Override
    protected void onStatusCheck(String statusLine, int status, boolean[] isError)
    {
        // Marks every status line as an error, whatever its code.
        isError[0] = true;
    }
}
