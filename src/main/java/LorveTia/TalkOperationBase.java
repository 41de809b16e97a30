package LorveTia;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Base of the Google Talk operations. Google Talk is an XMPP service: the connection's Email signs
 * in with its OAuthAccessToken (else the service account's, for talkScope) by the X-OAUTH2
 * mechanism, in the domain that Domain names, else in the Email's own.
 */
public abstract class TalkOperationBase extends ConnectorBase {

   protected static String talkServer = "talk.google.com:5222";
   protected static String talkScope = "https://www.googleapis.com/auth/googletalk";

   protected static String talkInfo = "<input name='email' desc='The Google account to sign in with.' required='true'/>"
         + "<input name='oauthaccesstoken' desc='The OAuth access token that signs the account in.' required='true'/>"
         + "<input name='domain' desc='The domain under which the user will be authenticated; by default the domain of the Email.'/>";

   /**
    * A connection signed in to Google Talk. The system property googleapps.talkserver, as
    * host:port, takes the place of Google's server, as googleapps.baseurl does for the HTTP
    * services.
    */
   protected XMPPTCPConnection signIn(ExecutionContext request) throws OperationException {
      String email = request.getInput("email");
      // The authorization value starts with "Bearer "; only the token after it is sent.
      String token = BaseOperation.getAuthorization(request, talkScope).substring("Bearer ".length());
      if (StringUtils.isEmpty(email)) {
         throw ErrorMessages.createException("TalkException", "You must specify the Email of the account to sign in with.");
      }
      String domain = StringUtils.valueOrDefault(request.getInput("domain"), email.substring(email.indexOf('@') + 1));
      String server = StringUtils.valueOrDefault(System.getProperty("googleapps.talkserver"), talkServer);
      // Timeout is in seconds, 60 when it is missing or not an integer: 30 gives 30000 ms.
      int timeout = 1000 * StringUtils.toInt(request.getInput("timeout"), 60);
      try {
         // The server is split at its last ':', so it must end with a port: talk.google.com:5222
         // gives host talk.google.com and port 5222.
         XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
               .setXmppDomain(domain)
               .setHost(server.substring(0, server.lastIndexOf(':')))
               .setPort(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)))
               .addEnabledSaslMechanism("X-OAUTH2")
               .setConnectTimeout(timeout)
               .build());
         conn.setReplyTimeout(timeout);
         conn.connect();
         try {
            conn.login(email, token);
         } catch (Exception ex) {
            // A failed login closes the connection before the error is raised, since the caller
            // gets no connection to close.
            conn.disconnect();
            throw ex;
         }
         // The caller owns the returned connection and must disconnect it.
         return conn;
      } catch (Exception ex) {
         throw ErrorMessages.createException("TalkException", "Could not sign in to Google Talk as {0}: {1}", email, ex.getMessage());
      }
   }
}
