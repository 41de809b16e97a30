package LorveTia;

import java.net.HttpURLConnection;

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
   public String fetch(String url) throws OperationException {
      if (closed) {
         throw new OperationException("HTTP", "The fetcher is closed.");
      }
      try {
         // Only the URL is escaped. The settings go as stored, or as null when there is no store.
         connection = BaseOperation.openConnection(escape(url), setting("Timeout"), setting("ProxyServer"), setting("ProxyPort"), setting("ProxyUser"),
               setting("ProxyPassword"), setting("FirewallType"), setting("FirewallServer"), setting("FirewallPort"));
         connection.setRequestMethod("GET");
         int status = connection.getResponseCode();
         // A body below 400 comes from the input stream, else from the error stream. A 3xx body is
         // read this way yet still thrown below.
         String reply = BaseOperation.readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
         if (status < 200 || status > 299) {
            // The code holds the status, as "HTTP 404". The message adds the reply body when there
            // is one.
            throw new OperationException("HTTP " + status, "HTTP " + status + " " + connection.getResponseMessage() + (StringUtils.isEmpty(reply) ? "" : ": " + reply));
         }
         return reply;
      } catch (java.io.IOException ex) {
         // Failures without a status get the bare code "HTTP".
         throw new OperationException("HTTP", "The request to " + url + " failed: " + ex);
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
         // For example, a space becomes %20 and '|' becomes %7C. '%' is kept, so escapes already
         // in the URL stay as they are.
         if (c <= ' ' || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append(String.format("%%%02X", (int) c));
         else sb.append(c);
      }
      return sb.toString();
   }

   private String setting(String name) {
      return config == null ? null : config.get(name);
   }

   public boolean isClosed() {
      return closed;
   }

   public void close() {
      if (connection != null) {
         connection.disconnect();
         connection = null;
      }
      // Once closed, every later fetch throws. Nothing reopens the fetcher.
      closed = true;
   }
}
