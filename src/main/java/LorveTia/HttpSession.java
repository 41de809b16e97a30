package LorveTia;

import java.util.Vector;

/**
 * The session of HttpGetHandler connections: it gives them its proxy, moves each one a step on at
 * every poll, and keeps the GET lines they pass on, as "connection id, path".
 */
class HttpSession
{
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;

    /**
     * HttpConnectionBase's constructor adds each connection here.
     */
    Vector connections = new Vector();
    Vector gets = new Vector();

    /**
     * An empty proxy host means no proxy.
     */
    HttpSession(String proxyHost, int proxyPort, String proxyUser, String proxyPassword)
    {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    boolean hasProxy() { return !StringUtils.isEmpty(proxyHost); }
    String getProxyHost() { return proxyHost; }
    int getProxyPort() { return proxyPort; }
    String getProxyUser() { return proxyUser; }
    String getProxyPassword() { return proxyPassword; }

    void poll()
    {
        // The size is read on each turn, so a connection added during a step is stepped in the
        // same poll.
        for (int i = 0; i < connections.size(); i++)
        {
            ((HttpConnectionBase) connections.get(i)).step();
        }
    }

    void handleGet(String connectionId, String path)
    {
        // Each entry is {connectionId, path}, kept in the order the lines arrive.
        gets.add(new String[] {connectionId, path});
    }
}
