package LorveTia;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

//------------------------------------------------------------
// CLASS: EHttpRequest
// DESC: GET, POST, PUT, PATCH, DELETE, HEAD and upload over an HttpConnection
//------------------------------------------------------------

public class EHttpRequest extends HttpRequestBase {

	/**
	 * The connection the request goes through, with whatever it was given before: the settings
	 * set here are added to it.
	 */
	private HttpConnection https;
	private int statusCode = 0;

	public EHttpRequest(HttpConnection https, ExecutionContext settings) throws OperationException {
		super(settings);
		this.https = https;
	}

	/**
	 * Sends the request and keeps the reply's status, headers and body; a status other than 2xx
	 * raises the connection's error after they are kept.
	 */
	protected void execute() throws OperationException {
		if (https == null) {
			throw ErrorMessages.createException("HttpException", ErrorMessages.HTTP_NOT_INITIALIZED);
		}
		https.setListener(this);
		https.setTimeout(timeout);
		https.option("FollowRedirects=" + followRedirects);
		// Proxy options are set only when a proxy server is named and proxyAuto is not "true".
		if (!StringUtils.isEmpty(proxyServer) && !proxyAuto.equals("true")) {
			https.option("ProxyServer=" + proxyServer);
			// A port of 0 or less is sent as an empty value.
			https.option("ProxyPort=" + (proxyPort > 0 ? "" + proxyPort : ""));
			https.option("ProxyUser=" + StringUtils.valueOrDefault(proxyUser, ""));
			https.option("ProxyPassword=" + StringUtils.valueOrDefault(proxyPassword, ""));
			https.option("ProxyAuthorization=" + StringUtils.valueOrDefault(proxyAuthToken, ""));
			// An unknown or null scheme gives -1, which is raised to 0 (BASIC). For example,
			// "digest" gives 1 and "kerberos" gives 0.
			https.option("ProxyAuthScheme=" + Math.max(0, indexOf("BASIC,DIGEST,PROPRIETARY,NONE,NTLM", proxyAuthScheme)));
		}
		if (!StringUtils.isEmpty(firewallServer)) {
			https.useFirewall();
			https.setFirewallServer(firewallServer);
			https.setFirewallPort(firewallPort);
			https.setFirewallUser(firewallUser);
			https.setFirewallPassword(firewallPassword);
			// An unknown or null type falls back to 0 (NONE), as for the proxy scheme.
			https.setFirewallType(Math.max(0, indexOf("NONE,TUNNEL,SOCKS4,SOCKS5", firewallType)));
		}
		// These raw options go after the ones above, so the same option set here takes their
		// place.
		for (int i = 0; internalConfig != null && i < internalConfig.length; i++) {
			https.option(internalConfig[i]);
		}

		// A header in headers replaces a custom header of the same name. Cookie, If-Modified-Since
		// and Referer below replace either.
		Hashtable sent = new Hashtable(customHeaders);
		sent.putAll(headers);
		StringBuffer cookieText = new StringBuffer();
		for (Enumeration e = cookies.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Gives "a=1; b=2"; the order is the Hashtable's enumeration order, not the order the
			// cookies were added.
			cookieText.append(cookieText.length() > 0 ? "; " : "").append(name).append("=").append(cookies.get(name));
		}
		if (cookieText.length() > 0) sent.put("Cookie", cookieText.toString());
		if (!StringUtils.isEmpty(ifModifiedSince)) sent.put("If-Modified-Since", ifModifiedSince);
		if (!StringUtils.isEmpty(referer)) sent.put("Referer", referer);

		// An Authorization given as it is goes first; else BASIC sends the user and password, and
		// NEGOTIATE a Kerberos ticket for the kerberosspn (HTTP/<host of the url> when none).
		String auth = authorizationHeader;
		// BASIC is used only with a user name; a null password counts as empty, so "u" gives the
		// Base64 of "u:".
		if (StringUtils.isEmpty(auth) && "basic".equalsIgnoreCase(authScheme) && !StringUtils.isEmpty(user)) {
			auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + StringUtils.valueOrDefault(password, "")).getBytes(Charset.forName(charset)));
		} else if (StringUtils.isEmpty(auth) && "negotiate".equalsIgnoreCase(authScheme)) {
			// URI.create throws IllegalArgumentException when the url is not a valid URI.
			String spn = StringUtils.isEmpty(kerberosSpn) ? "HTTP/" + java.net.URI.create(url).getHost() : kerberosSpn;
			auth = "Negotiate " + Base64.getEncoder().encodeToString(
					SpnegoTokenGenerator.getSpnegoToken(user, null, password, spn, null, kerberosRealm, kerberosKdc, true, null));
		}
		if (!StringUtils.isEmpty(auth)) https.setAuthorization(auth);

		// A null method means GET; upper-casing lets "post" match below.
		String verb = StringUtils.valueOrDefault(method, "get").toUpperCase();
		String type = contentType;
		byte[] body = null;
		if (verb.equals("UPLOAD")) {
			// The form fields and then the data, as the parts of a multipart/form-data POST.
			String boundary = "----upload" + Long.toHexString(System.nanoTime());
			StringBuffer sb = new StringBuffer();
			for (Enumeration e = formFields.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + formFields.get(name) + "\r\n");
			}
			if (data != null) {
				sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"data\"\r\n");
				sb.append("Content-Type: " + StringUtils.valueOrDefault(contentType, "application/octet-stream") + "\r\n\r\n" + data + "\r\n");
			}
			// The closing boundary has two more hyphens and ends the body even when there are no
			// parts.
			body = (sb + "--" + boundary + "--\r\n").getBytes(Charset.forName(charset));
			type = "multipart/form-data; boundary=" + boundary;
			// UPLOAD goes on the wire as a POST.
			verb = "POST";
		} else if (verb.equals("POST") || verb.equals("PUT") || verb.equals("PATCH")) {
			String text = getEffectiveData();
			// A POST, PUT or PATCH with no data sends an empty body, not a null one.
			body = text == null ? new byte[0] : text.getBytes(Charset.forName(charset));
			// The form type is chosen only when no type is given, there is no data, and there are
			// form fields.
			if (type == null && StringUtils.isEmpty(data) && formFields.size() > 0) type = "application/x-www-form-urlencoded";
		}

		// Cleared before sending, so a failed send never leaves the previous reply's values
		// behind.
		statusCode = 0;
		responseData = new byte[0];
		responseHeaders = new Hashtable();
		try {
			https.send(verb, url, body, type, sent);
		} finally {
			// Runs even when send throws, so the headers, texts and log of an error reply are
			// still kept.
			String[] lines = getResponseHeaderText().split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				// Lines with no colon, or a colon first, are skipped; a later header with the same
				// name replaces an earlier one.
				if (colon > 0) responseHeaders.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
			setRequestText(StringUtils.valueOrDefault(https.option("SentHeaders"), "") + "\r\n" + StringUtils.valueOrDefault(getEffectiveData(), ""));
			setResponseText(getStatusLine() + "\r\n" + getResponseHeaderText() + "\r\n" + getResponseString());
			logExchange();
		}
	}

	/**
	 * Logs the exchange to the logfile as the Drive operations do: the request line and the status
	 * line at verbosity 2, the headers and bodies at 3, the Authorization hidden; and records it to
	 * the recordtofile file as ExpectSession records what is sent and received.
	 */
	private void logExchange() {
		// Hides the value of every Authorization line, in any letter case, before the text is
		// logged or recorded.
		String sent = requestText.replaceAll("(?im)^(authorization:).*$", "$1 ***");
		if (!StringUtils.isBlank(logFile)) {
			LogHandlerBase log = LogFactory.getLogger(logFile, "" + verbosity);
			// The first line of the sent text is the request line.
			log.log(2, "[Request] {0}", new String[] { sent.split("\r\n")[0] });
			log.log(2, "[Response] {0}", new String[] { getStatusLine() });
			log.log(3, "[Request]\r\n[HTTP Headers]\r\n" + sent);
			log.log(3, "[Response]\r\n[HTTP Headers]\r\n" + responseText);
		}
		if (!StringUtils.isBlank(recordFile)) {
			ExpectSession record = new ExpectSession(this);
			record.setRecordFileName(recordFile);
			record.openRecordFile();
			byte[] out = StringUtils.toBytes(sent), in = StringUtils.toBytes(responseText);
			// Direction 1 records what was sent; direction 0 below records what was received.
			record.recordExchange(1, out, 0, out.length);
			record.recordExchange(0, in, 0, in.length);
			record.closeRecordFile();
		}
	}

	private static int indexOf(String names, String name) {
		// The position of the upper-cased name in the comma list, or -1. A null name is searched
		// as "".
		return Arrays.asList(names.split(",")).indexOf(StringUtils.valueOrDefault(name, "").toUpperCase());
	}

	public void setConnectionOption(String name, String value) throws OperationException {
		https.option(name + "=" + value);
	}

	public void onStatus(String method, int statusCode, String url) {
		this.statusCode = statusCode;
		if (listener != null) listener.onStatus(method, statusCode, url);
	}

	public void onTransfer(int type, long value, int length, byte[] data) {
		// Only transfers of type 1 set the body, and each one replaces the last.
		if (type == 1) responseData = data;
		if (listener != null) listener.onTransfer(type, value, length, data);
	}

	public String getStatusLine() {
		return https == null ? "" : StringUtils.valueOrDefault(https.option("StatusLine"), "");
	}

	public String getStatusText() {
		// "HTTP/1.1 404 Not Found" gives "Not Found".
		return getStatusLine().replaceFirst("^\\S+\\s+\\d+\\s*", "");
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseHeaderText() {
		return https == null ? "" : StringUtils.valueOrDefault(https.option("TransferredHeaders"), "");
	}

	public String getResponseString() {
		// The body is decoded with the request's charset.
		return new String(getResponseBytes(), Charset.forName(charset));
	}

	public byte[] getResponseBytes() {
		return responseData == null ? new byte[0] : responseData;
	}

	public ByteArrayInputStream getResponseStream() {
		return new ByteArrayInputStream(getResponseBytes());
	}
}
