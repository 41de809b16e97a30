package LorveTia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Fetches a URL with GET. The connection's settings give the timeout, an HTTP proxy
 * (ProxyServer, ProxyPort, ProxyUser, ProxyPassword) or a SOCKS firewall (FirewallType SOCKS4 or
 * SOCKS5, FirewallServer, FirewallPort).
 */
public class HttpFetcher {
   private SettingsStore config;
   private HttpURLConnection connection = null;
   private boolean closed = false;

   public HttpFetcher(SettingsStore config) {
      this.config = config;
   }

   /**
    * Returns the reply's text; a reply other than 2xx throws with the HTTP status as its code.
    */
   public String fetch(String url) throws ConnectorException2 {
      if (closed) {
         throw new ConnectorException2("HTTP", "The fetcher is closed.");
      }
      try {
         Proxy proxy = Proxy.NO_PROXY;
         String firewallType = StringUtils.valueOrDefault(setting("FirewallType"), "");
         if (!StringUtils.isEmpty(setting("ProxyServer"))) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("ProxyServer"), StringUtils.toInt(setting("ProxyPort"), 80)));
         } else if (firewallType.toUpperCase().startsWith("SOCKS")) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(setting("FirewallServer"), StringUtils.toInt(setting("FirewallPort"), 1080)));
         }
         connection = (HttpURLConnection) new URL(escape(BaseOperation.resolveUrl(url))).openConnection(proxy);
         if (!StringUtils.isEmpty(setting("ProxyUser"))) {
            String credentials = setting("ProxyUser") + ":" + StringUtils.valueOrDefault(setting("ProxyPassword"), "");
            connection.setRequestProperty("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
         }
         int timeout = 1000 * StringUtils.toInt(setting("Timeout"), 60);
         connection.setConnectTimeout(timeout);
         connection.setReadTimeout(timeout);
         connection.setRequestMethod("GET");
         int status = connection.getResponseCode();
         String reply = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
         if (status < 200 || status > 299) {
            throw new ConnectorException2("HTTP " + status, "HTTP " + status + " " + connection.getResponseMessage() + (StringUtils.isEmpty(reply) ? "" : ": " + reply));
         }
         return reply;
      } catch (java.io.IOException ex) {
         throw new ConnectorException2("HTTP", "The request to " + url + " failed: " + ex);
      }
   }

   /**
    * Percent-encodes the characters that a URL may not hold as they are, such as the '|' of
    * "optimize:true|"; the rest of the URL is left as it is.
    */
   private static String escape(String url) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < url.length(); i++) {
         char c = url.charAt(i);
         if (c <= ' ' || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append(String.format("%%%02X", (int) c));
         else sb.append(c);
      }
      return sb.toString();
   }

   private String setting(String name) {
      return config == null ? null : config.get(name);
   }

   private static String readAll(InputStream in) throws java.io.IOException {
      if (in == null) return "";
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] b = new byte[8192];
      for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
      in.close();
      return buf.toString("UTF-8");
   }

   public boolean isClosed() {
      return closed;
   }

   public void close() {
      if (connection != null) {
         connection.disconnect();
         connection = null;
      }
      closed = true;
   }
}
