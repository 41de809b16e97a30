package LorveTia;

/**
 * An HTTP proxy: its host and port, and the user and password it takes, if any.
 */
class ProxyConfig
{
    String host;
    int port;
    String user;
    String password;

    ProxyConfig(String host, int port, String user, String password)
    {
        // Values are kept as given; the port is not range-checked here.
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }
}
