/*
 * Implements the JDBC Driver contract for URLs that begin with jdbc:googleapps or
 * jdbc:rssbus:googleapps, and registers one instance with DriverManager when the class loads.
 * connect checks the prefix with acceptsURL and then fills a ConnectionSettings object. Each known
 * setting comes from the caller's Properties, matched after spaces are removed from the key and it
 * is lower-cased, or else from a fixed default. Key=value pairs parsed from the URL text after the
 * prefix are then applied on top, so URL settings win. getPropertyInfo merges the same sources
 * with the same precedence into a sorted DriverPropertyInfo array. Failures from the helper
 * library are rethrown as DriverException carrying the message.
 */
package cdata.jdbc.googleapps;

import LorveTia.DriverException;
import LorveTia.Localization;
import LorveTia.LicenseManager;
import LorveTia.ConnectionStringParser;
import LorveTia.ConnectionSettings;
import LorveTia.ConnectionFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Entry point for JDBC applications. 
 *
 */
public class GoogleAppsDriver implements Driver {
    
    /**
     * Kept alongside urlPrefix and accepted the same way. Neither prefix starts with the other, so
     * at most one of the prefix branches below can match a given URL.
     */
    private static final String legacyUrlPrefix = "jdbc:rssbus:googleapps";
    /**
     * Both prefixes are lower-case, and acceptsURL compares them against the lower-cased URL, so a
     * URL such as JDBC:GoogleApps:Timeout=30 is also accepted.
     */
    private static final String urlPrefix = "jdbc:googleapps";
    
    /**
     * Set the locale, register the connector with the DriverManager
     *
     */
    static {
      // Runs once, when the class is first loaded, before any instance exists. The language is set
      // before registration.
      Localization.setLanguage("en");
      try {
        // A failed registration is swallowed, so loading the class never throws. In that case
        // DriverManager simply has no instance of this driver to offer.
        DriverManager.registerDriver(new GoogleAppsDriver());
      } catch (Exception ex) {
      }
    }
    
    /**
     * Returns the result of LicenseManager.checkMachineKey, or an empty string when that call
     * throws or yields null, so callers never receive null. A throwaway driver instance is created
     * only to obtain its class object.
     */
    public static String getRTK(){
      String key = null;
      try{
        key = LicenseManager.checkMachineKey(13, new GoogleAppsDriver().getClass(), new int[]{0});
      }catch(Exception ex){
        //ignore
      }
      return key != null ? key : "";
    }
    
    /**
     * Determine whether the driver should accept the given URL
     * @param url The url to test
     * @return true if the URL is accepted, otherwise false
     * @see Driver#acceptsURL
     */
    public boolean acceptsURL(java.lang.String url) throws java.sql.SQLException{
        // A null URL returns false instead of throwing. connect relies on this check before it
        // slices the URL.
        return (url != null && (url.toLowerCase().startsWith(legacyUrlPrefix) || url.toLowerCase().startsWith(urlPrefix)));
    }
    
    /**
     * Get the actual connection
     * @param url The url of the connection
     * @return The Connection
     * @see Driver#connect
     */
    public Connection connect(java.lang.String url) throws java.sql.SQLException {
      // Overload with an empty Properties, so every setting comes from the URL or from the
      // defaults below.
      return connect(url, new Properties());
    }
    
	/**
	 * Get the actual connection
	 * @param url The url of the connection
	 * @param info The connection settings
	 * @return The Connection
	 * @see Driver#connect
	 */
	public Connection connect(java.lang.String url, java.util.Properties info) throws java.sql.SQLException{
        // Returning null for a URL this driver does not handle follows the Driver contract, and
        // DriverManager goes on to try other registered drivers.
        if(!acceptsURL(url))
            return null;
        String connectionSettings = "";
        // The +1 skips the single separator character after the prefix. For example, in
        // "jdbc:googleapps:Timeout=30" the prefix is 15 characters long, so substring(16) yields
        // "Timeout=30". A URL that is exactly a prefix leaves connectionSettings empty. The
        // substring is taken from the original URL, so its case is kept.
        if (url.toLowerCase().startsWith(legacyUrlPrefix) && url.length() > legacyUrlPrefix.length()){
            connectionSettings = url.substring(legacyUrlPrefix.length() + 1);
        }else if(url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length()){
            connectionSettings = url.substring(urlPrefix.length() + 1);
        }
        ConnectionSettings connectionSettingsObj = null;
        try{
          // If ConnectionSettings cannot be constructed, the cause's message is rethrown as a
          // DriverException and nothing further is attempted.
          connectionSettingsObj = new ConnectionSettings();
        }catch(Exception ex){
          throw new DriverException(ex.getMessage());
        }
        
        //check for both lowerCamelCase and lower case strings
        Properties allProperties = new Properties();
        // Normalising the keys lets "Cache Location", "cacheLocation" and "CACHELOCATION" all
        // become cachelocation, which is the form every lookup below uses. If two keys normalise
        // to the same name, whichever the iteration reaches last overwrites the other.
        for (Iterator i = info.keySet().iterator(); i.hasNext();){
          String key = (String)i.next();
          allProperties.put(key.replace(" ","").toLowerCase(), info.get(key));
        }
        try{
          // The raw URL, prefix included, is stored on the settings object before any named
          // setting is applied.
          connectionSettingsObj.url = url;

          //get property values from the properties, falling back to the defaults
          String propertyValue = null;
          // Every known setting is set, even when it is empty, so the settings object always
          // receives the full list of names. getProperty returns the default when the key is
          // absent, and also when the stored value is not a String, because Properties.getProperty
          // ignores non-String values.
          propertyValue = allProperties.getProperty("autocache", "false");
          connectionSettingsObj.set( "AutoCache" , propertyValue.toString());
          propertyValue = allProperties.getProperty("cacheconnection", "");
          connectionSettingsObj.set( "CacheConnection" , propertyValue.toString());
          propertyValue = allProperties.getProperty("cachedriver", "");
          connectionSettingsObj.set( "CacheDriver" , propertyValue.toString());
          propertyValue = allProperties.getProperty("cachelocation", "");
          connectionSettingsObj.set( "CacheLocation" , propertyValue.toString());
          propertyValue = allProperties.getProperty("cachemetadata", "false");
          connectionSettingsObj.set( "CacheMetadata" , propertyValue.toString());
          propertyValue = allProperties.getProperty("email", "");
          connectionSettingsObj.set( "Email" , propertyValue.toString());
          propertyValue = allProperties.getProperty("firewallpassword", "");
          connectionSettingsObj.set( "FirewallPassword" , propertyValue.toString());
          propertyValue = allProperties.getProperty("firewallport", "");
          connectionSettingsObj.set( "FirewallPort" , propertyValue.toString());
          propertyValue = allProperties.getProperty("firewallserver", "");
          connectionSettingsObj.set( "FirewallServer" , propertyValue.toString());
          // The defaults are not all empty. FirewallType falls back to "NONE", KeepAlive and
          // ProxyAutoDetect to "True", and InitiateOAuth to "False". getPropertyInfo repeats these
          // same defaults, so the two lists must be changed together.
          propertyValue = allProperties.getProperty("firewalltype", "NONE");
          connectionSettingsObj.set( "FirewallType" , propertyValue.toString());
          propertyValue = allProperties.getProperty("firewalluser", "");
          connectionSettingsObj.set( "FirewallUser" , propertyValue.toString());
          propertyValue = allProperties.getProperty("initiateoauth", "False");
          connectionSettingsObj.set( "InitiateOAuth" , propertyValue.toString());
          propertyValue = allProperties.getProperty("keepalive", "True");
          connectionSettingsObj.set( "KeepAlive" , propertyValue.toString());
          propertyValue = allProperties.getProperty("location", "");
          connectionSettingsObj.set( "Location" , propertyValue.toString());
          propertyValue = allProperties.getProperty("logfile", "");
          connectionSettingsObj.set( "Logfile" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthaccesstoken", "");
          connectionSettingsObj.set( "OAuthAccessToken" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthclientid", "");
          connectionSettingsObj.set( "OAuthClientId" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthclientsecret", "");
          connectionSettingsObj.set( "OAuthClientSecret" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthjwtcert", "");
          connectionSettingsObj.set( "OAuthJWTCert" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthjwtcertpassword", "");
          connectionSettingsObj.set( "OAuthJWTCertPassword" , propertyValue.toString());
          // The default for this setting is "*", not an empty string.
          propertyValue = allProperties.getProperty("oauthjwtcertsubject", "*");
          connectionSettingsObj.set( "OAuthJWTCertSubject" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthjwtcerttype", "");
          connectionSettingsObj.set( "OAuthJWTCertType" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthjwtissuer", "");
          connectionSettingsObj.set( "OAuthJWTIssuer" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthjwtsubject", "");
          connectionSettingsObj.set( "OAuthJWTSubject" , propertyValue.toString());
          propertyValue = allProperties.getProperty("oauthsettingslocation", "");
          connectionSettingsObj.set( "OAuthSettingsLocation" , propertyValue.toString());
          propertyValue = allProperties.getProperty("offline", "false");
          connectionSettingsObj.set( "Offline" , propertyValue.toString());
          propertyValue = allProperties.getProperty("other", "");
          connectionSettingsObj.set( "Other" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxyauthscheme", "");
          connectionSettingsObj.set( "ProxyAuthScheme" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxyautodetect", "True");
          connectionSettingsObj.set( "ProxyAutoDetect" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxypassword", "");
          connectionSettingsObj.set( "ProxyPassword" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxyport", "");
          connectionSettingsObj.set( "ProxyPort" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxyserver", "");
          connectionSettingsObj.set( "ProxyServer" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxyssltype", "");
          connectionSettingsObj.set( "ProxySSLType" , propertyValue.toString());
          propertyValue = allProperties.getProperty("proxyuser", "");
          connectionSettingsObj.set( "ProxyUser" , propertyValue.toString());
          propertyValue = allProperties.getProperty("pseudocolumns", "");
          connectionSettingsObj.set( "PseudoColumns" , propertyValue.toString());
          propertyValue = allProperties.getProperty("querycache", "");
          connectionSettingsObj.set( "QueryCache" , propertyValue.toString());
          propertyValue = allProperties.getProperty("readonly", "false");
          connectionSettingsObj.set( "Readonly" , propertyValue.toString());
          propertyValue = allProperties.getProperty("rtk", "");
          connectionSettingsObj.set( "RTK" , propertyValue.toString());
          propertyValue = allProperties.getProperty("sslcert", "");
          connectionSettingsObj.set( "SSLCert" , propertyValue.toString());
          propertyValue = allProperties.getProperty("tables", "");
          connectionSettingsObj.set( "Tables" , propertyValue.toString());
          // Numeric settings are passed as strings too: Timeout defaults to "60" and Verbosity to
          // "1". Any conversion to a number happens inside ConnectionSettings.
          propertyValue = allProperties.getProperty("timeout", "60");
          connectionSettingsObj.set( "Timeout" , propertyValue.toString());
          propertyValue = allProperties.getProperty("verbosity", "1");
          connectionSettingsObj.set( "Verbosity" , propertyValue.toString());
          
          //settings in the URL override the ones above
          Hashtable ht = ConnectionStringParser.parse(connectionSettings);
          // URL pairs are applied after the properties and defaults, so they override both. For
          // example, info timeout=120 together with a URL containing Timeout=30 leaves 30. URL
          // keys have their spaces removed but keep their case, and URL values are trimmed.
          for (Enumeration e = ht.keys(); e.hasMoreElements();){
            String key = (String)e.nextElement();
            String value = (String)ht.get(key);
            value = value.trim();
			connectionSettingsObj.set(key.replace(" ", ""), value);
          }
          // initialize is called only after every source has been applied, so it sees the final
          // merged values. Reordering these steps would let later set calls miss initialization.
          connectionSettingsObj.initialize();
          
          // ConnectionFactory builds the Connection from the fully initialized settings object.
          return ConnectionFactory.createConnection(connectionSettingsObj);
          
        }catch(Exception e){
          // Any exception from setting, parsing, initializing or connecting is reported as a
          // DriverException built from the original message alone.
          throw new DriverException(e.getMessage());
        }
        
    }

    /**
     * The major and minor versions are both reported as 0.
     */
    public int getMajorVersion() {
        return (0);
    }

    public int getMinorVersion() {
        return (0);
    }

    /**
     * Reports each setting with its effective value: URL pairs first, then, for each known setting
     * the URL did not supply, the value from info or the default. The result is sorted by the
     * lower-cased name. Unlike connect, info is read here with the exact lower-case names and its
     * keys are not normalised.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws java.sql.SQLException{
      
        // A null info is treated as empty, so the info lookups below never see null.
        if(info == null)
            info = new Properties();
        String connectionSettings = "";
        if (url.toLowerCase().startsWith(legacyUrlPrefix) && url.length() > legacyUrlPrefix.length()){
            connectionSettings = url.substring(legacyUrlPrefix.length() + 1);
        }else if(url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length()){
            connectionSettings = url.substring(urlPrefix.length() + 1);
        }
        String propValue = "";
        String propName = "";
        Hashtable ht = new Hashtable();
        // The URL is parsed only when it starts with a prefix in its exact lower-case form.
        // Otherwise the table stays empty, and only info values and defaults are reported.
        if(url != null && (url.startsWith(urlPrefix) || url.startsWith(legacyUrlPrefix))){
          try{
            ht = ConnectionStringParser.parse(connectionSettings);
          }catch(Exception e){
            throw new DriverException(e.getMessage());
          }
        }
        // Spaces are removed from the keys and they are lower-cased, as every lookup below is.
        Hashtable htCaseInsensitive = new Hashtable();
        for (Enumeration e = ht.keys(); e.hasMoreElements();){
          String key = (String)e.nextElement();
          String value = (String)ht.get(key);
          // URL values are trimmed before they are stored, which matches the trimming connect
          // applies.
          value = value.trim();
          //strip the spaces from the key
          htCaseInsensitive.put(key.replace(" ","").toLowerCase(),value);
        }
        
        
        // propName only supplies the lower-case key. Because every key is stored lower-cased, the
        // reported names are all lower-case, for example "autocache".
        propName = "AutoCache";
        propValue = info.getProperty("autocache", "false").toString();
        // A URL key stops the info value or the default from being added.
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "CacheConnection";
        propValue = info.getProperty("cacheconnection", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "CacheDriver";
        propValue = info.getProperty("cachedriver", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "CacheLocation";
        propValue = info.getProperty("cachelocation", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "CacheMetadata";
        propValue = info.getProperty("cachemetadata", "false").toString();
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Email";
        propValue = info.getProperty("email", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "FirewallPassword";
        propValue = info.getProperty("firewallpassword", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "FirewallPort";
        propValue = info.getProperty("firewallport", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "FirewallServer";
        propValue = info.getProperty("firewallserver", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "FirewallType";
        // Same default as in connect, so the reported value for an unset FirewallType is "NONE".
        propValue = info.getProperty("firewalltype", "NONE");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "FirewallUser";
        propValue = info.getProperty("firewalluser", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "InitiateOAuth";
        propValue = info.getProperty("initiateoauth", "False").toString();
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "KeepAlive";
        propValue = info.getProperty("keepalive", "True");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Location";
        propValue = info.getProperty("location", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Logfile";
        propValue = info.getProperty("logfile", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthAccessToken";
        propValue = info.getProperty("oauthaccesstoken", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthClientId";
        propValue = info.getProperty("oauthclientid", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthClientSecret";
        propValue = info.getProperty("oauthclientsecret", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthJWTCert";
        propValue = info.getProperty("oauthjwtcert", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthJWTCertPassword";
        propValue = info.getProperty("oauthjwtcertpassword", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthJWTCertSubject";
        // Mirrors connect's default of "*" for this setting.
        propValue = info.getProperty("oauthjwtcertsubject", "*");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthJWTCertType";
        propValue = info.getProperty("oauthjwtcerttype", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthJWTIssuer";
        propValue = info.getProperty("oauthjwtissuer", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthJWTSubject";
        propValue = info.getProperty("oauthjwtsubject", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "OAuthSettingsLocation";
        propValue = info.getProperty("oauthsettingslocation", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Offline";
        propValue = info.getProperty("offline", "false").toString();
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Other";
        propValue = info.getProperty("other", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxyAuthScheme";
        propValue = info.getProperty("proxyauthscheme", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxyAutoDetect";
        propValue = info.getProperty("proxyautodetect", "True").toString();
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxyPassword";
        propValue = info.getProperty("proxypassword", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxyPort";
        propValue = info.getProperty("proxyport", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxyServer";
        propValue = info.getProperty("proxyserver", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxySSLType";
        propValue = info.getProperty("proxyssltype", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "ProxyUser";
        propValue = info.getProperty("proxyuser", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "PseudoColumns";
        propValue = info.getProperty("pseudocolumns", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "QueryCache";
        propValue = info.getProperty("querycache", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Readonly";
        propValue = info.getProperty("readonly", "false").toString();
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "RTK";
        propValue = info.getProperty("rtk", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "SSLCert";
        propValue = info.getProperty("sslcert", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Tables";
        propValue = info.getProperty("tables", "");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Timeout";
        // Reports "60" and "1" for unset Timeout and Verbosity, matching the values connect would
        // use.
        propValue = info.getProperty("timeout", "60");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        propName = "Verbosity";
        propValue = info.getProperty("verbosity", "1");
        if(!htCaseInsensitive.containsKey(propName.toLowerCase()))
          htCaseInsensitive.put(propName.toLowerCase(), propValue);
        //bring in the keys so they can be sorted
        List keylist = new ArrayList();
        // The keys are already lower-case from the steps above, so toLowerCase here changes
        // nothing and the later get calls find every key.
        for (Enumeration e = htCaseInsensitive.keys(); e.hasMoreElements();)
          keylist.add(((String)e.nextElement()).toLowerCase());
        // Natural String order. For example, autocache, cachedriver and timeout come out in that
        // order.
        Collections.sort(keylist);
        List props = new ArrayList();
        for (int i = 0; i < keylist.size(); i++)
        {
          String key = (String)keylist.get(i);
          String value = (String)htCaseInsensitive.get(key);
          // A key named user or password gets a trailing space appended to the reported name.
          // Neither name is in the known list above, so such a key can only come from the URL.
          if (key.equalsIgnoreCase("user"))
            key = key + " ";
          else if (key.equalsIgnoreCase("password"))
            key = key + " ";
          
          props.add(createPropertyInfo(key, value));
        }
        // The typed zero-length array makes toArray return a DriverPropertyInfo[] sized to the
        // list.
        return (DriverPropertyInfo[])props.toArray(new DriverPropertyInfo[0]);

        
    }

    
    /**
     * Builds the entry with a null value and then assigns the real one, which stays null if value
     * is null. The required, description and choices fields keep their DriverPropertyInfo
     * defaults.
     */
    private DriverPropertyInfo createPropertyInfo(String key, String value)
    {
      DriverPropertyInfo propertyInfo = new DriverPropertyInfo(key, null);
      propertyInfo.value = (value != null ? value.toString() : null);
      
      return 
        propertyInfo;
    }
    
    /**
     * Determine whether this driver is a jdbc compliant driver
     */
    public boolean jdbcCompliant() {
        // Reports that the driver does not claim JDBC compliance.
        return false;
    }
    

    /**
     * The driver logs to its Logfile setting, not through java.util.logging.
     */
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
    }
}
