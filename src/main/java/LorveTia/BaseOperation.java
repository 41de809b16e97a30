package LorveTia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the Google operations: the service endpoints, the access token, the HTTP exchange with
 * JSON bodies, and the shared parts of their rsb:info.
 */
public abstract class BaseOperation {
	protected ExecutionContext context;
	protected JsonReader jsonReader;
	protected JsonReader json;
	protected JsonReader reader;

	/**
	 * These endpoints pass through resolveUrl when sent, so googleapps.baseurl may replace their
	 * scheme and host.
	 */
	protected static String calendarScope = "https://www.googleapis.com/auth/calendar";
	protected static String calendarListUrl = "https://www.googleapis.com/calendar/v3/users/me/calendarList";
	protected static String calendarsUrl = "https://www.googleapis.com/calendar/v3/calendars";
	protected static String colorsUrl = "https://www.googleapis.com/calendar/v3/colors";
	protected static String freeBusyUrl = "https://www.googleapis.com/calendar/v3/freeBusy";
	protected static String docsScope = "https://docs.google.com/feeds/";
	protected static String docsFeedUrl = "https://docs.google.com/feeds/default/private/full";
	protected static String contactsScope = "https://www.google.com/m8/feeds";
	protected static String contactsUrl = "https://www.google.com/m8/feeds/contacts/";
	protected static String groupsUrl = "https://www.google.com/m8/feeds/groups/";
	protected static String gdataVersion = "3.0";

	protected static String httpGet = "GET";
	protected static String httpPost = "POST";
	protected static String httpPut = "PUT";
	protected static String httpPatch = "PATCH";
	protected static String httpDelete = "DELETE";

	protected static String commonInfo = "<input name='timeout' desc='The seconds to wait for a reply from Google.' default='60'/>";
	protected static String authInfo = "<input name='oauthaccesstoken' desc='The OAuth access token that authorizes the request.' required='true'/>";
	protected static String accountInfo = "<input name='email' desc='The Google account the request is made for.'/>";
	protected static String tokenInfo = "<input name='pagetoken' desc='The token of the page of results to return.'/>";
	protected static String proxyInfo = "<input name='proxyserver' desc='The proxy server requests go through.'/><input name='proxyport' desc='The port of the proxy server.'/>";
	protected static String sslInfo = "<input name='sslcert' desc='The certificate to accept from the server.'/>";
	protected static String logfileInfo = "<input name='logfile' desc='The file the inputs are logged to.'/>";

	protected static String clientLoginUrl = "https://www.google.com/accounts/ClientLogin";
	protected static String userInput = "<input name='user' desc='The Google account to log in with, for a service that takes a ClientLogin token.'/>";
	protected static String passwordInput = "<input name='password' desc='The password of the Google account.'/>";
	protected static String authTokenInput = "<input name='authtoken' desc='A ClientLogin token from the Authenticate procedure, used instead of the user and password.'/>";
	protected static String serviceInput = "<input name='service' desc='The Google Data service to log in to, such as cl (Calendar) or cp (Contacts).'/>";
	protected static String accountTypeInput = "<input name='accounttype' desc='The kind of account: GOOGLE, HOSTED or HOSTED_OR_GOOGLE.' default='HOSTED_OR_GOOGLE'/>";
	protected static String sourceInput = "<input name='source' desc='The name of the application that logs in.'/>";
	protected static String proxyServerInput = "<input name='proxy_server' desc='The proxy server requests go through.'/>";
	protected static String proxyPortInput = "<input name='proxy_port' desc='The port of the proxy server.'/>";
	protected static String proxyUserInput = "<input name='proxy_user' desc='The user name for the proxy server.'/>";
	protected static String proxyPasswordInput = "<input name='proxy_password' desc='The password for the proxy server.'/>";
	protected static String timeoutInput = "<input name='timeout' desc='The seconds to wait for a reply from Google.' default='60'/>";
	/**
	 * The proxy inputs of the rsb:info, in the order they are listed.
	 */
	protected static String optionalInputInfo = proxyServerInput + proxyPortInput + proxyUserInput + proxyPasswordInput;

	/**
	 * The value for the Authorization header: the connection's OAuthAccessToken as a Bearer
	 * token. The scope names the access that the token must grant.
	 */
	protected static String getAuthorization(ExecutionContext ctx, String scope) throws OperationException {
		// The access token wins; the service-account sign-in is tried only when it is empty.
		String token = ctx.getInput("oauthaccesstoken");
		// With OAuthJWTCert (and no access token), the service-account sign-in gives the token.
		if (StringUtils.isEmpty(token) && !StringUtils.isEmpty(ctx.getInput("oauthjwtcert"))) {
			token = OAuthCommand.serviceAccountToken(ctx, scope);
		}
		if (StringUtils.isEmpty(token)) {
			throw ErrorMessages.createException("OAuthException", ErrorMessages.OAUTH_TOKEN_REQUIRED);
		}
		return "Bearer " + token;
	}

	/**
	 * The Authorization header for a Google Data service: a ClientLogin token given as authtoken,
	 * or one got by logging in with user and password, else the connection's OAuth token.
	 */
	protected String getAuthToken(ExecutionContext ctx, String service) throws OperationException {
		String token = ctx.getInput("authtoken");
		// A given authtoken wins over user and password. Only without one is a ClientLogin made.
		if (StringUtils.isEmpty(token) && !StringUtils.isEmpty(ctx.getInput("user"))) {
			token = clientLogin(ctx.getInput("user"), ctx.getInput("password"), service);
		}
		// With neither an authtoken nor a login, the OAuth token is used, and service is passed to
		// it as the scope.
		return StringUtils.isEmpty(token) ? getAuthorization(ctx, service) : "GoogleLogin auth=" + token;
	}

	/**
	 * Logs in to a Google Data service with ClientLogin and returns the Auth token.
	 */
	protected String clientLogin(String user, String password, String service) throws OperationException {
		// The account type defaults to HOSTED_OR_GOOGLE and the source to GoogleApps-JDBC.
		String accountType = StringUtils.valueOrDefault(context.getInput("accounttype"), "HOSTED_OR_GOOGLE");
		String source = StringUtils.valueOrDefault(context.getInput("source"), "GoogleApps-JDBC");
		// Every value is URL-encoded, and a null password or service is sent as empty.
		String form = "accountType=" + StringUtils.urlEncode(accountType) + "&Email=" + StringUtils.urlEncode(user)
				+ "&Passwd=" + StringUtils.urlEncode(StringUtils.valueOrDefault(password, "")) + "&service=" + StringUtils.urlEncode(StringUtils.valueOrDefault(service, ""))
				+ "&source=" + StringUtils.urlEncode(source);
		String reply;
		try {
			reply = sendRequest(httpPost, form, null, clientLoginUrl, "application/x-www-form-urlencoded");
		} catch (OperationException ex) {
			// A failed login keeps the HTTP status as the error code, with the login failure as
			// the message.
			throw ErrorMessages.createException(ex.getCode(), ErrorMessages.AUTH_FAILED_WITH_REASON, ex.getMessage());
		}
		// The reply is name=value lines ending in LF or CRLF. Only the Auth= line is taken:
		// Auth=abc gives abc.
		String[] lines = reply.split("\\r?\\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("Auth=")) return lines[i].substring(5);
		}
		throw ErrorMessages.createException("ClientLogin", ErrorMessages.AUTH_FAILED);
	}

	/**
	 * Sets the outputs of a Google Data entry (Atom XML) at the path, or at the current element
	 * for "": its id, title, updated, content, author name and email and edit link, under ggl:
	 * names.
	 */
	protected void setEntryOutputs(ExecutionContext ctx, XmlReader xml, String path) throws OperationException {
		// The slash makes the field paths relative: "entry" gives entry/id, and "" gives id.
		path = path.length() == 0 ? "" : path + "/";
		String[][] fields = { { "id", "id" }, { "title", "title" }, { "updated", "updated" }, { "content", "content" },
				{ "author/name", "author_name" }, { "author/email", "author_email" } };
		for (int i = 0; i < fields.length; i++) {
			ctx.setOutput("ggl:" + fields[i][1], xml.getString(path + fields[i][0], ""));
		}
		// Link positions count from 1. When there are several edit links, the last one sets
		// ggl:editlink.
		for (int i = 1; i <= xml.countNodes(path + "link"); i++) {
			if ("edit".equals(xml.getAttribute(path + "link[" + i + "]", "rel"))) {
				ctx.setOutput("ggl:editlink", xml.getAttribute(path + "link[" + i + "]", "href"));
			}
		}
	}

	/**
	 * Pushes a row with the label, with the outputs of the Google Data entry that a service
	 * answered with, if any.
	 */
	protected void writeResult(ExecutionContext ctx, String label, String detail, String entry) throws OperationException {
		if (!StringUtils.isEmpty(entry)) {
			XmlReader xml = new XmlReader(ctx, entry);
			xml.select("/");
			setEntryOutputs(ctx, xml, "");
		}
		ctx.pushItem(label, detail);
	}

	/**
	 * Sends the request and returns the reply's text. A reply other than 2xx raises the error that
	 * Google gave, with the HTTP status as its code.
	 */
	protected String sendRequest(String method, String body, String auth, String url) throws OperationException {
		return sendRequest(method, body, auth, url, null);
	}

	protected String sendRequest(String method, String body, String auth, String url, String contentType) throws OperationException {
		Hashtable headers = new Hashtable();
		if (contentType != null) headers.put("Content-Type", contentType);
		return sendRequest(method, body, auth, url, headers, null);
	}

	/**
	 * Sends the request with more headers, and the GData-Version header when a version is given.
	 * The proxy_* inputs name an HTTP proxy, and a firewall_type of SOCKS4 or SOCKS5 a SOCKS
	 * proxy at firewall_server:firewall_port.
	 */
	protected String sendRequest(String method, String body, String auth, String url, Hashtable headers, String gdataVersion) throws OperationException {
		try {
			// The proxy, firewall and timeout inputs come from the field context, not from the ctx
			// of the callers.
			HttpURLConnection conn = openConnection(url, context.getInput("timeout"), context.getInput("proxy_server"), context.getInput("proxy_port"),
					context.getInput("proxy_user"), context.getInput("proxy_password"), context.getInput("firewall_type"),
					context.getInput("firewall_server"), context.getInput("firewall_port"));
			for (Enumeration e = headers.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				conn.setRequestProperty(name, (String) headers.get(name));
			}
			if (gdataVersion != null) conn.setRequestProperty("GData-Version", gdataVersion);
			// HttpURLConnection knows no PATCH; Google takes it as a POST that names the method.
			if (method.equals(httpPatch)) {
				conn.setRequestProperty("X-HTTP-Method-Override", method);
				method = httpPost;
			}
			// This must follow the PATCH swap, because HttpURLConnection rejects PATCH as a
			// method.
			conn.setRequestMethod(method);
			if (!StringUtils.isEmpty(auth)) conn.setRequestProperty("Authorization", auth);
			// A POST or PUT without a body still sends one, empty, so that it has a length.
			if (body == null && (method.equals(httpPost) || method.equals(httpPut))) body = "";
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				// The body is always sent as UTF-8, whatever charset the caller's Content-Type
				// names.
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// For status 400 and up, getInputStream throws, so the error stream is read instead. A
			// null error stream reads as "".
			String reply = readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
			// A 1xx or 3xx that reaches here also counts as a failure.
			if (status < 200 || status > 299) {
				JsonReader error = new JsonReader();
				String message = reply;
				// A reply that is not JSON keeps the raw reply text as the message.
				try {
					error.setInputData(reply);
					message = error.getValue("/json/error/message");
					// The OAuth token endpoint gives error and error_description instead.
					if (StringUtils.isEmpty(message)) message = error.getValue("/json/error_description");
				} catch (OperationException ex) {
				}
				// The code is "HTTP " plus the status, such as "HTTP 401", which handleError
				// matches. An empty message falls back to the status and reason phrase, such as
				// "HTTP 404 Not Found".
				throw new OperationException("HTTP " + status, StringUtils.isEmpty(message) ? "HTTP " + status + " " + conn.getResponseMessage() : message);
			}
			return reply;
		} catch (java.io.IOException ex) {
			// Timeouts and other I/O failures all get the code "HTTP".
			throw new OperationException("HTTP", "The request to " + url + " failed: " + ex);
		}
	}

	/**
	 * Opens a connection to the URL, after the googleapps.baseurl swap: through an HTTP proxy at
	 * proxyServer:proxyPort (80), with Basic credentials when a proxy user is given, or else
	 * through a SOCKS proxy at firewallServer:firewallPort (1080) for a firewall type of SOCKS4 or
	 * SOCKS5. The timeout is in seconds (60).
	 */
	static HttpURLConnection openConnection(String url, String timeout, String proxyServer, String proxyPort, String proxyUser, String proxyPassword,
			String firewallType, String firewallServer, String firewallPort) throws java.io.IOException {
		URL target = new URL(resolveUrl(url));
		HttpURLConnection conn;
		// An HTTP proxy wins over a firewall. Any firewall type that starts with SOCKS, in any
		// case, goes as a SOCKS proxy.
		if (!StringUtils.isEmpty(proxyServer)) {
			conn = (HttpURLConnection) target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, StringUtils.toInt(proxyPort, 80))));
		} else if (StringUtils.valueOrDefault(firewallType, "").toUpperCase().startsWith("SOCKS")) {
			conn = (HttpURLConnection) target.openConnection(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallServer, StringUtils.toInt(firewallPort, 1080))));
		} else {
			conn = (HttpURLConnection) target.openConnection();
		}
		// Set whenever a proxy user is given, and the password defaults to empty. User u alone is
		// sent as Basic of the Base64 of "u:".
		if (!StringUtils.isEmpty(proxyUser)) {
			String credentials = proxyUser + ":" + StringUtils.valueOrDefault(proxyPassword, "");
			conn.setRequestProperty("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		}
		// Seconds are turned into milliseconds: the default 60 gives 60000, used for both the
		// connect and the read timeout.
		int seconds = 1000 * StringUtils.toInt(timeout, 60);
		conn.setConnectTimeout(seconds);
		conn.setReadTimeout(seconds);
		return conn;
	}

	static String readAll(InputStream in) throws java.io.IOException {
		if (in == null) return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// A read into a non-empty buffer gives -1 only at the end, so the loop reads the whole
		// reply. The stream is closed and the reply is decoded as UTF-8.
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}

	/**
	 * When the system property googleapps.baseurl is set, the URL's scheme and host are replaced
	 * by its value; the path and query stay.
	 */
	static String resolveUrl(String url) {
		String base = System.getProperty("googleapps.baseurl");
		if (StringUtils.isEmpty(base)) return url;
		int slash = url.indexOf('/', url.indexOf("://") + 3);
		return base.replaceAll("/+$", "") + (slash < 0 ? "" : url.substring(slash));
	}

	/**
	 * A date and time as RFC 3339 text, such as 2020-05-01T10:30:00Z, as Google takes it.
	 */
	protected String formatDateTime(String value) throws OperationException {
		return StringUtils.formatTimestamp(value);
	}

	/**
	 * A 401 reply means the token was refused.
	 */
	protected void handleError(OperationException ex) throws OperationException {
		// Only a 401 gets the authorization message; every other error is rethrown as it is.
		if ("HTTP 401".equals(ex.getCode())) {
			throw ErrorMessages.createException(ex.getCode(), ErrorMessages.AUTH_FAILED_WITH_REASON, ex.getMessage());
		}
		throw ex;
	}

	/**
	 * Writes a Hashtable as a JSON object and a Vector as an array; every other value is written
	 * as a string.
	 */
	protected String toJson(Object value) {
		StringBuffer sb = new StringBuffer();
		if (value instanceof Hashtable) {
			Hashtable h = (Hashtable) value;
			sb.append("{");
			// Entries come out in the Hashtable's enumeration order, not in the order they were
			// put in. A comma follows every entry but the last.
			for (Enumeration e = h.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				// Keys are always written as strings, through their toString.
				sb.append(toJson(key.toString())).append(":").append(toJson(h.get(key)));
				if (e.hasMoreElements()) sb.append(",");
			}
			sb.append("}");
		} else if (value instanceof Vector) {
			Vector v = (Vector) value;
			sb.append("[");
			for (int i = 0; i < v.size(); i++) sb.append(i > 0 ? "," : "").append(toJson(v.get(i)));
			sb.append("]");
		} else {
			// Numbers, booleans and null are written as strings too: 5 as "5" and null as "null".
			String s = String.valueOf(value);
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
		return sb.toString();
	}
}
