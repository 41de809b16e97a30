/*
 * Builds an HTTP connection for Drive operations from the operation's inputs, and logs what each
 * request and response exchanged. configure must run first. It creates the connection, keeps the
 * execution context in request, picks the bearer token, and applies timeout, proxy, firewall,
 * certificate and raw config options. logRequest and logResponse then use that same connection and
 * request. logRequest turns on capture of the outgoing request so that logResponse can write it
 * out later. The listener callbacks at the end are empty, so progress events from the connection
 * are accepted and dropped.
 */
package LorveTia;

/**
Base for Google Drive operations: configures the HTTP connection from the
request parameters and logs the exchanged data.
*/
public class GoogleDriveConnector extends ConnectorBase implements ConnectorInterface
{

//******************************************************************************************************************

	protected HttpConnection connection = null;
	/**
	 * Bearer token sent with every request. It stays empty until configure takes it from an input
	 * or from the service-account path.
	 */
	protected String accessToken = "";
	protected String authToken = null;
	/**
	 * Scope that configure requests when it gets a token through the service-account path.
	 */
	protected static String driveScope = "https://www.googleapis.com/auth/drive";
	
	/**
	 * Namespace declaration that starts connectorDescription.
	 */
	public static String NAMESPACE_DECLARATION = "<ns prefix='ggd' name='http://www.rssbus.com/ns?GoogleDriveOps/v1/' />";	
	
	/**
	 * Describes each input key that configure and the logging methods read through
	 * request.getInput. Apart from these descriptions, configure applies its own fallbacks: AUTO
	 * for proxy_ssltype and NONE for firewall_type when those inputs have no value.
	 */
	protected String connectorDescription = NAMESPACE_DECLARATION
			+ 
			"<input name=OAuthAccessToken desc='The OAuth access token obtained by completing the GetOAuthAccessToken stored procedure.' />" + 
  "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +
  
   "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
   "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
   "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
   "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
   "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
   "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
   "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
   "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
 
   "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
   "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
   "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
   "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
   "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +

   "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +

   "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" +

   "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
   "<input name='verbosity'         desc='The detail level that the connector will use when logging the exchange/transferred data to the LogFile.'/>";


//******************************************************************************************************************

	public void configure(ExecutionContext ctx) throws OperationException {

		// A fresh connection is made on every configure call, so options set in an earlier run are
		// not carried over.
		connection = new HttpConnection();

		// set the listener so we can have progress messages
		connection.setListener(this);

		// request is the shared state that logRequest and logResponse read later, so it must be
		// set before either of them runs.
		request = ctx;

		// OAuthAccessToken takes precedence over authtoken, and that over OAuthJWTCert. If all are blank, this throws before
		// any connection option is set.
		if(!StringUtils.isBlank(request.getInput("OAuthAccessToken"))) {
			accessToken = request.getInput("OAuthAccessToken");
		}
		else if(!StringUtils.isBlank(request.getInput("authtoken"))) {
			accessToken = request.getInput("authtoken");
		}
		else if(!StringUtils.isBlank(request.getInput("oauthjwtcert"))) {
			// Asks the service-account helper for a token limited to driveScope, used only when no
			// ready token is supplied.
			accessToken = OAuthCommand.serviceAccountToken(request, driveScope);
		}
		else {
			throw ErrorMessages.createException("Google Drive Exception", "You must supply the OAuthAccessToken.");
		}

		// Every request carries the token as a bearer credential. logResponse masks it again
		// before writing the sent headers.
		connection.setAuthorization("Bearer " + accessToken);

		int timeout = StringUtils.parseInt(request.getInput("timeout"));
		// Only a positive value sets a timeout. Zero or a negative result leaves the connection's
		// timeout as it was, which fits the description's rule that 0 means no timeout.
		if (timeout > 0) {
			connection.setTimeout(timeout);
		}
		// set the proxy properties if specified
		if (!StringUtils.isBlank(request.getInput("proxy_server"))) {
			// When proxy_auto equals the string true, none of the proxy options below are set,
			// because automatic detection has no Java path here.
			if ("true".equals(request.getInput("proxy_auto"))) {
				// auto proxy detection is not available in Java
			}
			else {
				// Proxy settings go to the connection as Name=value option strings. ProxyPort is
				// set together with the server even when proxy_port is blank.
				connection.option("ProxyServer=" + request.getInput("proxy_server"));
				connection.option("ProxyPort=" + request.getInput("proxy_port"));

				String proxyAuth = request.getInput("proxy_authscheme");
				if (!StringUtils.isBlank(proxyAuth)) {
					// Scheme names map case-insensitively to numbers: basic 0, digest 1,
					// proprietary 2, none 3, ntlm 4. Any other name sets no scheme, so an input of
					// kerberos leaves ProxyAuthScheme untouched.
					if (proxyAuth.equalsIgnoreCase("basic")) {
						connection.option("ProxyAuthScheme=0");
					}
					else if (proxyAuth.equalsIgnoreCase("digest")) {
						connection.option("ProxyAuthScheme=1");
					}
					else if (proxyAuth.equalsIgnoreCase("proprietary")) {
						connection.option("ProxyAuthScheme=2");
					}
					else if (proxyAuth.equalsIgnoreCase("none")) {
						connection.option("ProxyAuthScheme=3");
					}
					else if (proxyAuth.equalsIgnoreCase("ntlm")) {
						connection.option("ProxyAuthScheme=4");
					}
				}

				if (!StringUtils.isBlank(request.getInput("proxy_user"))) {
					connection.option("ProxyUser=" + request.getInput("proxy_user"));
				}

				if (!StringUtils.isBlank(request.getInput("proxy_password"))) {
					connection.option("ProxyPassword=" + request.getInput("proxy_password"));
				}

				String proxyAuthToken = request.getInput("proxy_authtoken");
				if (!StringUtils.isBlank(proxyAuthToken)) {
					connection.option("ProxyAuthorization=" + proxyAuthToken);
				}

				// valueOrDefault supplies AUTO when the input has no value, so ProxySSLType=0 is
				// sent by default. The mapping is auto 0, always 1, never 2, tunnel 3, and an
				// unknown name sets nothing.
				String proxySslType = StringUtils.valueOrDefault(request.getInput("proxy_ssltype"), "AUTO");
				if (proxySslType.equalsIgnoreCase("auto")) {
					connection.option("ProxySSLType=0");
				}
				else if (proxySslType.equalsIgnoreCase("always")) {
					connection.option("ProxySSLType=1");
				}
				else if (proxySslType.equalsIgnoreCase("never")) {
					connection.option("ProxySSLType=2");
				}
				else if (proxySslType.equalsIgnoreCase("tunnel")) {
					connection.option("ProxySSLType=3");
				}
			}
		}

		// configure firewall support in the HttpConnection
		String firewallHost = request.getInput("firewall_server");
		// Firewall settings apply only when firewall_server is given. A blank server means every
		// other firewall input is ignored.
		if (!StringUtils.isBlank(firewallHost)) {
			connection.useFirewall();

			connection.setFirewallServer(firewallHost);
			// The port is parsed as an integer and passed on with no range check here.
			connection.setFirewallPort(StringUtils.parseInt(request.getInput("firewall_port")));

			String firewallUser = request.getInput("firewall_user");
			// The firewall password is set only together with a non-blank user, and is skipped
			// otherwise.
			if (!StringUtils.isBlank(firewallUser)) {
				connection.setFirewallUser(firewallUser);
				connection.setFirewallPassword(request.getInput("firewall_password"));
			}

			// Type names map case-insensitively: none 0, tunnel 1, socks4 2, socks5 3. NONE is
			// used when the input has no value, and an unknown name leaves the type unset.
			String firewallType = StringUtils.valueOrDefault(request.getInput("firewall_type"), "NONE");
			if (firewallType.equalsIgnoreCase("none")) {
				connection.setFirewallType(0);
			}
			else if (firewallType.equalsIgnoreCase("tunnel")) {
				connection.setFirewallType(1);
			}
			else if (firewallType.equalsIgnoreCase("socks4")) {
				connection.setFirewallType(2);
			}
			else if (firewallType.equalsIgnoreCase("socks5")) {
				connection.setFirewallType(3);
			}
		}

		// Only the server certificate that sslcert names is accepted; TRUSTED keeps the usual checks.
		if (!StringUtils.isBlank(request.getInput("sslcert"))) {
			// The sslcert value is passed through unchanged, whether it is PEM text, a file path,
			// a key or a thumbprint.
			connection.option("SSLAcceptServerCert=" + request.getInput("sslcert"));
		}

		// set config options if passed from the connection string
		if (request.getInputCount("internalconfig") > 0) {
			// Each indexed internalconfig entry goes to option as a raw setting string, in index
			// order. Because this runs after every other setting in configure, these entries are
			// applied last.
			int count = request.getConfig().getCount("internalconfig");
			for (int x = 0; x < count; x++) {
				connection.option(request.getInputAt("internalconfig", x));
			}
		}
	}

	/**
	 * Must run before the request is sent. It switches on capture of the outgoing request, which
	 * logResponse later reads as TransferredRequest. Capture is turned on even without a logfile,
	 * but the URL is logged at level 2 only when a logfile is given.
	 */
	protected void logRequest(String url) throws OperationException {
		
		connection.option("TransferredRequest=On");
		
		String logFile = StringUtils.valueOrDefault(request.getInput("logfile"), "");

		if (!StringUtils.isBlank(logFile)) {
			LogFactory.getLogger(logFile, request.getInput("verbosity")).log(2, "[Request] {0}", new String[] {url});
		}
	}

	/**
	 * When logfile is set, writes three entries: the status line at level 2, then at level 3 the
	 * sent headers with the captured request, then the status line, headers and data received. A
	 * blank logfile writes nothing.
	 */
	protected void logResponse() throws OperationException {
		
		String logFile = StringUtils.valueOrDefault(request.getInput("logfile"), "");

		if (!StringUtils.isBlank(logFile)) {

			LogFactory.getLogger(logFile, request.getInput("verbosity")).log(2, "[Response] {0}", new String[] {connection.option("StatusLine")});

			StringBuilder s = new StringBuilder();
			s.append("[Request]\r\n[HTTP Headers]\r\n");
			// The case-insensitive, multiline pattern rewrites each header line that starts with
			// Authorization:. For example, "Authorization: Bearer abc" becomes "Authorization:
			// ***".
			String sentHeaders = connection.option("SentHeaders");
			// keep the bearer token out of the log
			s.append(sentHeaders == null ? null : sentHeaders.replaceAll("(?im)^(authorization:).*$", "$1 ***"));
			s.append(connection.option("TransferredRequest"));

			LogFactory.getLogger(logFile, request.getInput("verbosity")).log(3, s.toString());

			// Empties the builder so it can be reused for the response entry.
			s.setLength(0);
			s.append("[Response]\r\n[HTTP Headers]\r\n").append(connection.option("StatusLine")).append("\r\n");
			s.append(connection.option("TransferredHeaders"));
			s.append(connection.option("TransferredData"));

			LogFactory.getLogger(logFile, request.getInput("verbosity")).log(3, s.toString());
		}
	}

	/**
	 * Callbacks the connection can call once configure registers this object as its listener.
	 * Every body is empty.
	 */
	public		void onTransferText(String direction, String data, boolean compressed) { }
	
	public void onMessage(String text, String callerTag) { }

	public void onBytesReceived(int bytes, String name) { }
    public void onReceiveBufferSize(int receiveBufferSize, String name){}
    public void onStatus(String method, int statusCode, String url){}
    public void onData(String data, boolean wrappedForDisplay){}
    public void onValue(String name, String value, int length, int offset, String callerTag){}
    public void onRequestField(String name, String value, String method, String url, int code, String callerTag){}
    public void onParameter(String name, String parameterName, String parameterValue, String actualValue, String callerTag, boolean chunked){}
    public void onTransfer(int type, long value, int length, byte[] data){}
}
