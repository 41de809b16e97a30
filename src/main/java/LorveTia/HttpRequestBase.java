package LorveTia;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

//------------------------------------------------------------
// CLASS: HttpRequestBase
// DESC: Internal base class to implement GET, POST, HEAD, ...
//------------------------------------------------------------

abstract class HttpRequestBase implements ConnectorApi {

	/**
	 * Set by the constructors and set again by loadSettings, so it always refers to the context
	 * whose values were loaded last.
	 */
	protected ExecutionContext settings;

	protected String url = null;
	protected Hashtable headers = new Hashtable();
	protected String[] headerNames = null;
	protected String[] headerValues = null;
	protected String[] internalConfig = null;
	protected String user = null;
	protected String password = null;
	protected String authScheme = "";
	protected String kerberosSpn = "";
	protected String kerberosRealm = "";
	protected String kerberosKdc = "";
	protected String proxyServer = null;
	protected String proxyAuto = "false";
	protected int proxyPort = -1;
	protected String proxyUser = null;
	protected String proxyPassword = null;
	protected String proxyAuthScheme = null;
	protected String proxyAuthToken = null;
	protected String proxySslType = "auto";
	protected String firewallServer = null;
	protected int firewallPort = -1;
	protected String firewallUser = null;
	protected String firewallPassword = null;
	protected String firewallType = null;
	protected Hashtable cookies = new Hashtable();
	/**
	 * Used when the timeout setting is null or empty; loadSettings replaces it only when that
	 * setting has a value.
	 */
	protected int timeout = 60;
	protected String contentType = null;
	protected String data = null;
	protected String ifModifiedSince = null;
	protected String method = null;
	protected String dataFile = null;
	protected byte[] dataBytes = null;
	protected boolean followRedirects = true;
	protected Hashtable responseHeaders = new Hashtable();
	protected Hashtable customHeaders = new Hashtable();

	/**
	 * Both buffers start as empty arrays, not null, so a length check works before any request has
	 * run.
	 */
	protected byte[] requestBody = new byte[0];
	protected byte[] responseBuffer = new byte[0];
	protected Hashtable formFields = new Hashtable();
	protected String outputFile = null;
	protected byte[] responseData = null;
	protected String httpVersion = "1.1";
	protected String encType = "URL";
	protected String recordFile = null;
    protected boolean keepAlive = true;
	protected String charset = "utf-8";
	protected String referer = null;

	/**
	 * Special field for last request text
	 */
	protected String requestText = "";

	/**
	 * Special field for last response text
	 */
	protected String responseText = "";

    protected String connectionSetting = null;

	protected ConnectorInterface listener = null;
	protected String logFile = null;
    protected int verbosity = 1;
    protected String connectionId = null;

	protected String authorizationHeader = null;
	protected boolean useManagedSecurityApi = false;

	
    public HttpRequestBase() {}

	public HttpRequestBase(ExecutionContext settings) throws OperationException {
		this.settings = settings;
		loadSettings(settings);
	}

    public HttpRequestBase(String url, ExecutionContext executionContext) throws OperationException {
		this.settings = executionContext;
		loadSettings(executionContext);        
        this.url = url;
    }

	/**
	 * Joins the pairs as key=value with '&'; e.g. {a="1"} gives "a=1" and an empty table gives "".
	 * Only values go through StringUtils.urlEncode; keys are appended as they are. Pair order
	 * follows the Hashtable's enumeration, not the order the fields were added.
	 */
	protected String buildQueryString(Hashtable hash) {
		StringBuffer sb = new StringBuffer();

		Enumeration keys = hash.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// A separator goes only between pairs, so there is never a leading or trailing '&'.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key);
			sb.append("=");
			// Get the current value for the key
			sb.append(StringUtils.urlEncode((String)hash.get(key)));
		}
		return sb.toString();
	}

	/**
	 * Reads the given settings configuration and initializes the HttpRequest object accordingly.
	 * 
	 * @param settings
	 * @throws OperationException
	 */
	protected void loadSettings(ExecutionContext settings) throws OperationException {

		// Stored here as well, so a direct call leaves the field matching the context that was
		// just read.
		this.settings = settings;

		//--- Basic settings ---
		url = settings.getInput("url");
		//Verify that a valid url was supplied.
		if (url != null && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
        	// A missing url is allowed. Only a url that is present but lacks the prefix is
        	// rejected, and the prefix test ignores case.
        	throw ErrorMessages.createException("HttpException", "The url must begin with http:// or https://");
		}
		
		// These are assigned unconditionally, so the "" defaults of authScheme and the kerberos
		// fields last only until loadSettings runs.
		user = settings.getInput("user");
		password = settings.getInput("password");
		authScheme = settings.getInput("authscheme");
		kerberosSpn = settings.getInput("kerberosspn");
		kerberosRealm = settings.getInput("kerberosrealm");
		kerberosKdc = settings.getInput("kerberoskdc");

		// Settings named cookie:<name> are added as cookies.
		String[] keys = settings.getInputs().matchNames("cookie:*");
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				// substring(7) drops the 7-character "cookie:" prefix; e.g. "cookie:sid" is stored
				// under "sid".
				cookies.put(key.substring(7), settings.getInput(key));
			}
		}
		
		// Values are copied by position. internalConfig stays null when there are none.
		if (settings.getInputCount("internalconfig") > 0) {
			int count = settings.getInputs().getCount("internalconfig");
			internalConfig = new String[count];
			for (int i = 0 ; i < count; i++) {
				internalConfig[i] = settings.getInputAt("internalconfig", i);
			}
		}
	
		// File to record the requests and responses to
		recordFile = settings.getInput("recordtofile");

		// Names and values pair by index, so the two counts must match or loading stops with
		// ConnectorRuntimeException.
		if (settings.getInputCount("header:name") > 0) {
			int nameCount = settings.getInputs().getCount("header:name");
			int valueCount = settings.getInputCount("header:value");
			if (nameCount != valueCount) {
				throw new ConnectorRuntimeException("Mismatch between header:name and header:value parameters");
			}
		
			headerNames = new String[nameCount];
			headerValues = new String[valueCount];
			for (int i = 0 ; i < nameCount; i++) {
				String nameTmp = settings.getInputAt("header:name", i);
				String valueTmp = settings.getInputAt("header:value", i);
	
				headerNames[i] = nameTmp;
				headerValues[i] = valueTmp;
				// headers is keyed by name, so a repeated name keeps only its last value there,
				// while the two arrays keep every entry. A null name or value makes Hashtable.put
				// throw NullPointerException.
				headers.put(nameTmp, valueTmp);
			}
		}
	
		// Otherwise the current timeout (60 by default) is kept.
		if (!StringUtils.isEmpty(settings.getInput("timeout"))) {
			timeout = StringUtils.getInt(settings, "timeout", "http");
		}

		//--- Proxy settings ---
		
		proxyServer = settings.getInput("proxy_server");
        proxyAuto = settings.getInput("proxy_auto");
		//Default automatic proxy config flag to false if it is not defined here
	
		if (StringUtils.isEmpty(proxyAuto)) {
			// Normalised so the later equals("true") check never sees null and ignores case; e.g.
			// "TRUE" becomes "true".
			proxyAuto = "false";
		}
		else {
			proxyAuto = proxyAuto.toLowerCase();
		}

		// Port, user, password, token and scheme are read only for an explicit proxy with
		// proxy_auto not "true". Otherwise proxyPort stays -1 and the others keep their current
		// values.
		if (!StringUtils.isEmpty(proxyServer) && !proxyAuto.equals("true")) {
			proxyPort = StringUtils.getInt(settings, "proxy_port", "http");
			proxyUser = settings.getInput("proxy_user");
			proxyPassword = settings.getInput("proxy_password");
			proxyAuthToken = settings.getInput("proxy_authtoken");
			proxyAuthScheme = settings.getInput("proxy_authscheme");
		
			String configProxySslType = settings.getInput("proxy_ssltype");
			// proxySslType keeps "auto" unless proxy_ssltype is present.
			if (configProxySslType != null) {
				proxySslType = configProxySslType;
			}

		}

		String configFirewall = settings.getInput("firewall_server");
		// The server is set even when null or empty, which clears any earlier value. Port, user,
		// password and type are read only when a server is given.
		setFirewallServer(configFirewall);
		if (!StringUtils.isEmpty(configFirewall)) {
			setFirewallPort(StringUtils.getInt(settings, "firewall_port", "http"));
			setFirewallUser(settings.getInput("firewall_user"));
			setFirewallPassword(settings.getInput("firewall_password"));
			setFirewallType(settings.getInput("firewall_type"));
		}

		method = settings.getInput("method");
	
		// With no followredirects value, redirects are followed; any value is passed to
		// StringUtils.toBoolean, where only a true value follows them.
		if (StringUtils.isEmpty(settings.getInput("followredirects"))) {
			followRedirects = true;
		}
		else {
			followRedirects = StringUtils.toBoolean(settings.getInput("followredirects"), false);
		}

		ifModifiedSince = settings.getInput("ifmodifiedsince");

		contentType = settings.getInput("contenttype");

		// setDataSource ignores null or empty input, so data keeps its previous value when "data"
		// is absent.
		setDataSource(settings.getInput("data"));

		// An unrecognised httpversion throws at this point, after the fields above have already
		// been changed.
		setHttpVersion(settings.getInput("httpversion"));

		encType = settings.getInput("enctype");
		// "URL" is the fallback encoding type.
		if (StringUtils.isEmpty(encType)) {
			encType = "URL";
		}

		String tmpReferer = settings.getInput("referer");
		if (!StringUtils.isEmpty(tmpReferer)) {
			referer = tmpReferer;
		}
		
		String cs = settings.getInput("charset");
		if (!StringUtils.isEmpty(cs)) {
			charset = cs;
		}
		// logfile and connectionid are read only when a verbosity setting is given.
		if (!StringUtils.isEmpty(settings.getInput("verbosity"))) {
			logFile = settings.getInput("logfile");
			verbosity = StringUtils.toInt(settings.getInput("verbosity"),1);
            connectionId = settings.getInput("connectionid");
		}

		useManagedSecurityApi = StringUtils.toBoolean(settings.getInput("UseManagedSecurityAPI"), false);
}

	/**
	 * The do* methods set method (and for the *Url forms, url) and then call this; each one
	 * returns getResponseString() afterwards.
	 */
	protected abstract void execute() throws OperationException;

	/**
	 * Sets a value indicating whether the connection should be kept alive.
	 * 
	 * @param keepAlive Value indicating whether the connection should be kept alive.
	 */
	public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
	
	/**
	 * Sets the filepath at which to record the request and response data.
	 * 
	 * @param recordFile The path at which to record the request and response data.
	 */
	public void setRecordFile(String recordFile) {
		this.recordFile = recordFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}
	
	/**
	 * Sets the verbosity for data sent over the network.
	 * 
 	 * @param verbosity The verbosity value.
	 */
	public void setVerbosity(int verbosity) {
		this.verbosity = verbosity;
	}
	
	public void addFormField(String key, String value){
		formFields.put(key, value);
	}

	public void setListener(ConnectorInterface listener){
		this.listener = listener;
	}

	/**
	 * Sets a connection setting value.
	 * 
	 * @param name
	 * @param value
	 * @throws OperationException 
	 */
	public abstract void setConnectionOption(String name, String value) throws OperationException;
	
	//--- Public API methods ---

	/**
	 * Adds the given header to the HTTP request object to be sent on Post, Put or Get.
	 * 
	 * @param key The name of the header to be added.
	 * @param value The value of the header to be added.
	 */
	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	/**
	 * Performs a HTTP GET request to the corresponding object's URL.
	 * 
	 * @return Returns the response data as a string.
	 * @throws OperationException 
	 */
  public String doGet() throws OperationException {
      // Method names are stored in lower case.
      method = "get";
      execute();
      return getResponseString();
  }

	public String doGetUrl(String url) throws OperationException {
	    this.url = url;
	
	    method = "get";
	
	    execute();
	    return getResponseString();
	}

    /**
     * Performs a HTTP POST request to the corresponding object's URL.
	 * 
	 * @return Returns the response data as a string.
	 * 
	 * @throws OperationException 
     */
	public String doPost() throws OperationException {
		method = "post";
	
		execute();
		return getResponseString();
	}

	public String doPostUrl(String url) throws OperationException {
	    this.url = url;
	
	    method = "post";
	
	    execute();
	
	    return getResponseString();
	}

    /**
     * Performs a HTTP PUT request to the corresponding object's URL.
	 * 
	 * @return Returns the response data as a string.
	 * 
	 * @throws OperationException 
     */
     public String doPut() throws OperationException {
         method = "put";
         execute();
         return getResponseString();
     }

     public String doPutUrl(String url) throws OperationException {
         this.url = url;
         method = "put";
         execute();
         return getResponseString();
     }

    /**
     * Performs a HTTP PATCH request to the corresponding object's URL.
	 * 
	 * @return Returns the response data as a string.
	 * 
	 * @throws OperationException 
     */
     public String doPatch() throws OperationException {
         method = "patch";
         execute();
         return getResponseString();
     }

     public String doPatchUrl(String url) throws OperationException {
         this.url = url;
         method = "patch";
         execute();
         return getResponseString();
     }

     /**
      * Performs a HTTP DELETE request to the corresponding object's URL.
      * 
      * @return Returns the response data as a string.
      * 
      * @throws OperationException 
      */
      public String doDelete() throws OperationException {
          method = "delete";
          execute();
          return getResponseString();
      }

     public String doDeleteUrl(String url) throws OperationException {
         this.url = url;
         method = "delete";
         execute();
         return getResponseString();
     }

     /**
      * Performs a HTTP HEAD request to the corresponding object's URL.
      * 
      * @return Returns the response data as a string.
      * 
      * @throws OperationException 
      */
      public String doHead() throws OperationException {
          method = "head";
          execute();
          return getResponseString();
      }

     public String doHeadUrl(String url) throws OperationException {
         this.url = url;
         method = "head";
         execute();
         return getResponseString();
     }
     
     
    /**
     * Uploads the Data file as "multipart/form-data".
	 * 
	 * @return Returns the response data as a string.
	 * 
	 * @throws OperationException 
     */
   public String doUpload() throws OperationException {
       // "upload" is not an HTTP verb; execute receives it as it stands.
       method = "upload";
       execute();
       return getResponseString();
	}

	/**
	 * Runs with whatever method is already set, from the "method" setting or a previous do* call.
	 */
	public String doRequest() throws OperationException {
		execute();
		return getResponseString();
	}

    public String doUploadUrl(String url) throws OperationException {
		this.url = url;
        method = "upload";
        execute();
        return getResponseString();
	}

   
    /**
     * Clears the headers, cookies, data and form fields.
     */
    public void reset() {
	   // New tables are created rather than the old ones being cleared, so a table passed to
	   // setHeaders or setCookies, or returned by a getter, keeps its entries. url, credentials,
	   // dataBytes and dataFile are not touched.
	   headers = new Hashtable();
	   headerNames = null;
	   headerValues = null;
		cookies = new Hashtable();
		data = null;
		formFields = new Hashtable();
	}

	//--- Internal accessor methods ---
    
    /**
     * Returns the first line of the response from the server (containing the HTTP status).
     * 
     * example: "HTTP/1.1 200 OK"
     * 
	 * @return Returns the status line as a string.
     */
     public abstract String getStatusLine();

     /**
      * Returns text representing the server response status text.
      * 
      * EXAMPLE:  OK
      * 
	 * @return Returns the response status text as a string.
      */
     public abstract String getStatusText();

     /**
      * Returns numeric value indicating the status code.
      * 
	 * EXAMPLE:  200
	 * 
	 * @return Returns the response status code as an integer.
      */
	public abstract int getStatusCode();

	/**
	 * Returns the header of the response sent from the server.
	 * 
	 * EXAMPLE:
	* Content-Type: text/html; charset=UTF-8
	* Vary: Accept-Encoding
	* Cache-Control: no-cache
             * 
	 * @return Returns the response headers as a string.
	 */
    public abstract String getResponseHeaderText();

    /**
     * Returns the body of the response from the server.
     * 
	 * @return Returns the response data as a string.
     */
    public abstract String getResponseString();

    /**
     * Returns the response body in the form of an array of bytes.
     * 
	 * @return Returns the response data as a byte[].
     */
     public abstract byte[] getResponseBytes();

    /**
     * Returns the output as a stream
	 * 
	 * @return The response as a stream.
	 * 
	 * @throws OperationException 
     */
     public abstract ByteArrayInputStream getResponseStream() throws OperationException;
	
	/**
	 * Returns the live table, not a copy.
	 */
	public Hashtable getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Hashtable responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public void setCustomHeaders(Hashtable customHeaders) {
		this.customHeaders = customHeaders;
	}	
	
	public Hashtable getCustomHeaders() {
		return customHeaders;
	}	
	
	/**
	 * Returns the raw request (including headers and body) sent to the server.
	 * 
	 * @return The raw request as a string.
	 */
	public String getRequestText() {
		return requestText;
	}
	
	/**
	 * Sets the raw request text string for the most recent request sent by this object. 
	 * @param requestText String containing the request text
	 */
	public void setRequestText(String requestText) {
		this.requestText = requestText;
	}
	
	/**
	 * Returns the raw response (including headers and body) received by the client.
	 * 
	 * @return The raw response as a string.
	 */
	public String getResponseText() {
		return responseText;
	}
	
	/**
	 * Sets the raw response text string for the most recent response received by this object.
	 * @param responseText
	 */
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
	
	/**
	 * Returns a value indicating which HTTP version to request.
	 * 
	 * @return The desired http version.
	 */
	public String getHttpVersion() {
		return httpVersion;
	}

	/**
	 * Sets a value indicating which HTTP version to request.
	 * 
	 * @param httpVersion The desired http version.
	 * @throws OperationException 
	 */
    public void setHttpVersion(String httpVersion) throws OperationException
    {
        // null means "1.1" and "1" is accepted for "1.0". Matching is exact, so a value such as "
        // 1.1" throws.
        if (httpVersion == null)
        {
            this.httpVersion = "1.1";
        }
        else if (httpVersion.equals("1.0") || httpVersion.equals("1"))
        {
            this.httpVersion = "1.0";
        }
        else if (httpVersion.equals("1.1"))
        {
            this.httpVersion = "1.1";
        }
        else
        {
           throw new ConnectorRuntimeException("Unknown HTTP Protocol version: " + httpVersion);
        }
    }

	public String getUrl() {
		return url;
	}

    public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Keeps the caller's table itself; addHeader and reset act on whichever table is current.
	 */
	public void setHeaders(Hashtable headers) {
	    this.headers = headers;
	}

	public Hashtable getHeaders() {
		return headers;
	}

	public String getUser() {
		return user;
	}

    public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

    public void setPassword(String password) {
	    this.password = password;
	}

	public String getAuthScheme() {
		return authScheme;
	}

    public void setAuthScheme(String authScheme) {
		this.authScheme = authScheme;
	}
	
	public String getKerberosSpn() {
		return kerberosSpn;
	}
	
	public void setKerberosSpn(String kerberosSpn) {
		this.kerberosSpn = kerberosSpn;
	}

	public String getProxyServer() {
		return proxyServer;
	}

    public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public String getProxyAuto() {
		return proxyAuto;
	}
	public void setProxyAuto(String proxyAuto) {
		this.proxyAuto = proxyAuto;
	}

	public void setProxyPort(int proxyPort) {
	    this.proxyPort = proxyPort;
	}

	public int getProxyPort() {
		return proxyPort;
	}

    public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyUser() {
		return proxyUser;
	}

    public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

    public void setProxyAuthScheme(String proxyAuthScheme) {
	    this.proxyAuthScheme = proxyAuthScheme;
	}

	public String getProxyAuthScheme() {
		return proxyAuthScheme;
	}

    public void setProxyAuthToken(String proxyAuthToken) {
	    this.proxyAuthToken = proxyAuthToken;
	}

	public String getProxyAuthToken() {
		return proxyAuthToken;
	}
	
        public void setProxySslType(String proxySslType) {
	    this.proxySslType = proxySslType;
	}

	public String getProxySslType() {
		return proxySslType;
	}

    public void setFirewallServer(String firewallServer) {
		this.firewallServer = firewallServer;
	}

	public String getFirewallServer() {
		return firewallServer;
	}

    public void setFirewallPort(int firewallPort) {
	    this.firewallPort = firewallPort;
	}

	public int getFirewallPort() {
		return firewallPort;
	}

    public void setFirewallUser(String firewallUser) {
		this.firewallUser = firewallUser;
	}

	public String getFirewallUser() {
		return firewallUser;
	}

    public void setFirewallPassword(String firewallPassword) {
	    this.firewallPassword = firewallPassword;
	}

	public String getFirewallPassword() {
		return firewallPassword;
	}

    public  String getFirewallType() {
	    return firewallType;
	}

    public void setFirewallType(String firewallType) {
	    this.firewallType = firewallType;
	}

    /**
     * Gets the connection setting string.
     * 
     * @return A string representation of the connection setting.
     */
    public String getConnectionSetting() {
        return this.connectionSetting;
    }
    
    /**
     * Sets the connection setting string.
     * 
     * @param connectionSetting A string representation of the connect setting.
     */
    public void setConnectionSetting(String connectionSetting) {
        this.connectionSetting = connectionSetting;
    }

	public Hashtable getCookies() {
		return cookies;
	}

    public void setCookies(Hashtable cookies) {
	    this.cookies = cookies;
	}

    /**
     * Hashtable rejects a null name or value with NullPointerException.
     */
    public void addCookie(String name, String value) 
	{
	    cookies.put(name, value);
	}

	public int getTimeout() {
		return timeout;
	}

    public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getContentType() {
		return contentType;
	}

    public void setContentType(String contentType) {
	    this.contentType = contentType;
	}

	public String getData() {
		return data;
	}

    public String getEffectiveData()
    {
        // Non-empty data takes precedence. Form fields are encoded only when data is null or ""
        // and at least one field exists; otherwise data is returned as it is, including null.
        if((data != null && !data.equals("")) || formFields.size() <= 0)
        {
            return data;
        }
        else
        {
            return buildQueryString(formFields);
        }
    }

    /**
     * Sets the data for the request from the data source.
     * 
     * @param source Source string - if it starts with "file://", the data is read from that file
     * @throws OperationException 
     */
    public void setDataSource(String source) throws OperationException
    {
        if(!StringUtils.isEmpty(source))
        {
            if(source.startsWith("file://"))
            {
                this.data = StringUtils.readFile(source.substring("file://".length()));
            }
            else
            {
                this.data = source;
            }
        }
    }

    /**
     * Sets the If-Modified-Since value for the request.
     * 
     * @param ifModifiedSince The date value.
     */
    public void setIfModifiedSince(String ifModifiedSince) 
    {
        this.ifModifiedSince = ifModifiedSince;
    }
	
    public String getIfModifiedSince() 
	{
		return ifModifiedSince;
	}

    public boolean isFollowRedirects() 
	{
		return followRedirects;
	}

    public void setFollowRedirects(boolean followRedirects) 
	{
		this.followRedirects = followRedirects;
	}

	public String getReferer() 
	{
		return referer;
	}

    public void setReferer(String referer) 
	{
		this.referer = referer;
	}

	public String getCharset() 
	{
		return charset;
	}

    public void setCharset(String charset) 
	{
		this.charset = charset;
	}
	
	public void setAuthorizationHeader(String authorizationHeader) {
	    this.authorizationHeader = authorizationHeader;
	}	
	
}
