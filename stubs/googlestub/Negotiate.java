// A stand-in for the Kerberos (SPNEGO) sign-in of a web server, used by the tests: once given a keytab, the
// stand-in takes "Authorization: Negotiate <token>" where the JDK's GSS API accepts the token as the keytab's service.
package googlestub;

import java.io.File;
import java.security.PrivilegedAction;
import java.util.Base64;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

public final class Negotiate {
    private static Subject service;
    /** The client that the last accepted token signed in. */
    public static volatile String lastClient;

    private Negotiate() {
    }

    /** Signs the stand-in in as the service principal with its keytab, without asking a KDC. */
    public static void useKeytab(String principal, File keytab) throws LoginException {
        Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal", principal,
                "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
        LoginContext login = new LoginContext("", new Subject(), null, new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        });
        login.login();
        service = login.getSubject();
    }

    /** Whether the Base64 token is one that the service's key accepts. */
    static boolean accepts(String token) {
        if (service == null) return false;
        return Subject.doAs(service, (PrivilegedAction<Boolean>) () -> {
            try {
                GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
                byte[] in = Base64.getDecoder().decode(token.trim());
                // The reply token that acceptSecContext returns is dropped, and each call starts a
                // new context, so only single-step tokens succeed; a real SPNEGO server sends the
                // reply token back in WWW-Authenticate.
                context.acceptSecContext(in, 0, in.length);
                if (context.isEstablished()) lastClient = context.getSrcName().toString();
                return context.isEstablished();
            } catch (GSSException | IllegalArgumentException e) {
                return false;
            }
        });
    }
}
