package LorveTia;

/**
 * Base of the Google+ operations: the API's endpoint and the shared parts of their rsb:info.
 */
public abstract class ActivityBase extends BaseOperation {
	protected static String baseUrl = "https://www.googleapis.com/plus/v1/";

	/**
	 * Java initializes BaseOperation's static fragments before these, so the concatenations see
	 * their values.
	 */
	protected static String authInputs = userInput + passwordInput;
	protected static String oauthInputs = authInfo;
	protected static String connectionInputs = timeoutInput;
	protected static String firewallInputs = "<input name='firewall_type' desc='SOCKS4 or SOCKS5 to go through a SOCKS proxy.'/>"
			+ "<input name='firewall_server' desc='The SOCKS proxy server.'/><input name='firewall_port' desc='The port of the SOCKS proxy server.' default='1080'/>";
	protected static String proxyInputs = proxyServerInput + proxyPortInput + proxyUserInput + proxyPasswordInput;
}
