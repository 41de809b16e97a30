/*
 * Obtains a SPNEGO token for a service by logging in to Kerberos with a name and password, then
 * starting a GSS security context as that logged-in subject. The user name is normalized first,
 * and the logon options become Krb5LoginModule options. Realm and KDC may be written into JVM-wide
 * system properties for the duration of the call and are restored in a finally block. Every
 * failure surfaces as a CodedException, and progress can be written to an optional trace buffer.
 */
package LorveTia;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

/**
 * Used for retrieving SPNEGO or Kerberos token.
 */
class SpnegoTokenGenerator {

	// Variables.
	private static Oid mechanismOid = null;

	// Static initialization.
	static {
		// Set OID.
		try {
			// If this constructor throws, mechanismOid stays null; the same OID is used for both
			// the service name and the context.
			mechanismOid = new Oid("1.3.6.1.5.5.2");
		} catch (GSSException e) {
		};
	}

	/**
	 * Get Kerberos\SPNEGO authentication token.
	 * <p>
	 * @param	name
	 *				user name.
	 * @param	domain
	 *				optional user domain.
	 * @param	password
	 *				user password.
	 * @param	spn
	 *				service principal name, required.
	 * @param	options
	 *				user logon options.
	 * @param	realm
	 *				optional realm.
	 * @param	kdc
	 *				optional KDC.
	 * @param	autoSet
	 *				a boolean value, whether or not set realm and kdc automatically.
	 * @param	trace
	 *				a string buffer holds trace messages.
	 */
	public static byte[] getSpnegoToken(
		String name, String domain, String password, String spn, String options,
		String realm, String kdc, boolean autoSet, StringBuffer trace) {
		// Tracing is optional; a null buffer skips every trace step in this method.
		if (trace != null) {
			trace.append("Starting get SPNEGO\\Kerberos authentication token.").append("\r\n");
			trace.append("Parameters:").append("\r\n");
			trace.append("\tname=\"").append(name).append("\", domain=\"").append(domain).append("\"");
			// The password itself is never traced, only a mask or null.
			trace.append(", password=\"").append(password == null ? null : "********").append("\"");
			trace.append(", spn=\"").append(spn).append("\", options=\"").append(options).append("\"");
			trace.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
			trace.append(", autoSet=\"").append(autoSet).append("\"").append("\r\n");
		}

		// Get system properties.
		String oldRealm = System.getProperty("java.security.krb5.realm");
		// These flags record whether this call overwrote each property, so the finally block
		// restores only those.
		boolean setRealm = false;
		String oldKdc = System.getProperty("java.security.krb5.kdc");
		boolean setKdc = false;

		try {
			// Set user name.
			final String userName = toUserPrincipal(name);
			if (trace != null) {
				trace.append("UserName: ").append(userName).append("\r\n");
			}

			// Set options.
			final HashMap optionMap = new HashMap();
			// Options are semicolon-separated key=value pairs, e.g. "a=b;c=d" gives {a=b, c=d}; a
			// pair without a second part is dropped.
			String[] opts = StringUtils.split(options, true, ";");
			for (int j=0; j<opts.length; j++) {
				String[] vs = StringUtils.split(opts[j], true, "=");
				if (vs.length >= 2)
					optionMap.put(vs[0], vs[1]);
			}

			// Check config.
			try {
				// Any throwable from reading the Kerberos configuration is caught here, and only
				// that path can derive realm and KDC automatically.
				Config config = Config.getInstance();
				if (trace != null) {
					trace.append("Realm(config): ").append(config.getDefaultRealm()).append("\r\n");
				}
				if (trace != null) {
					trace.append("KDC(config): ").append(config.getKDCList(config.getDefaultRealm())).append("\r\n");
				}
			} catch (Throwable e) {
				// Set realm and KDC automatically.
				if (autoSet) {
					// Set realm automatically.
					if (StringUtils.isEmpty(realm)) {
						if (StringUtils.isEmpty(domain)) {
							int j = userName.lastIndexOf("@");
							if (j >= 0)
								realm = userName.substring(j+1);
						} else {
							realm = domain;
						}
					}
					// Set kdc automatically.
					if (StringUtils.isEmpty(kdc)) {
						// The KDC is taken from the text after the last "/" of the SPN, else after
						// the last "@", e.g. "HTTP/web01" gives "web01".
						int j = spn.lastIndexOf("/");
						if (j < 0)
							j = spn.lastIndexOf("@");
						if (j >= 0)
							kdc = spn.substring(j+1);
					}
				}
			}

			// Set realm and KDC.
			if (!StringUtils.isEmpty(realm)) {
				// Only non-empty values are set; these are process-wide system properties, visible
				// to other threads until restored.
				setRealm = true;
				System.setProperty("java.security.krb5.realm", realm);
				if (trace != null) {
					trace.append("Realm: ").append(realm).append("\r\n");
				}
			}
			if (!StringUtils.isEmpty(kdc)) {
				setKdc = true;
				System.setProperty("java.security.krb5.kdc", kdc);
				if (trace != null) {
					trace.append("KDC: ").append(kdc).append("\r\n");
				}
			}

			// Login.
			if (trace != null) {
				trace.append("Starting login.").append("\r\n");
			}
			// The inline Configuration ignores the requested name and always returns one REQUIRED
			// Krb5LoginModule entry built from the parsed options.
			LoginContext context = new LoginContext(
				SpnegoTokenGenerator.class.getName(), null,
				new CallbackHandler() {
					public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
						for (int j=0; j<callbacks.length; j++) {
							// The name is supplied only when non-empty, so an empty name leaves
							// that callback unanswered.
							if (callbacks[j] instanceof NameCallback && !StringUtils.isEmpty(userName)) {
								((NameCallback)callbacks[j]).setName(userName);
							} else if (callbacks[j] instanceof PasswordCallback) {
								((PasswordCallback)callbacks[j]).setPassword(password.toCharArray());
							}
						}
					}
				},
				new Configuration() {
					@Override
					public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
						AppConfigurationEntry entry = new AppConfigurationEntry(
							"com.sun.security.auth.module.Krb5LoginModule",
							AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
							optionMap);
						return new AppConfigurationEntry[] {entry};
					}
					@Override
					public void refresh(){};
				}
			);
			// login() throws on failed authentication, and the outer catch wraps that exception.
			context.login();
			Subject subject = context.getSubject();
			if (trace != null) {
				trace.append("Finished login.").append("\r\n");
			}

			// Use the logged in Subject to create a SPNEGO token.
			if (trace != null) {
				trace.append("Starting get security context.").append("\r\n");
				trace.append("SPN: ").append(toServicePrincipal(spn)).append("\r\n");
			}
			GSSManager manager = GSSManager.getInstance();
			// toServicePrincipal gives the service@host form that a host-based service name
			// expects.
			GSSName serviceName = manager.createName(
				toServicePrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, mechanismOid);
			final GSSContext gssContext = manager.createContext(
				serviceName, mechanismOid, null, GSSContext.DEFAULT_LIFETIME);

			// Get SPNEGO token.
			byte[] token = null;
			try {
				// Running under doAs lets initSecContext use the credentials of the logged-in
				// subject.
				token = (byte[])Subject.doAs(subject, new PrivilegedAction() {
					public Object run() {
						byte[] b = null;
						try {
							// Context flags must be requested before the first initSecContext
							// call.
							gssContext.requestMutualAuth(true);
							gssContext.requestConf(true);
							gssContext.requestInteg(true);
							gssContext.requestReplayDet(true);
							gssContext.requestSequenceDet(true);
							// An empty input token starts the exchange; a GSSException is
							// swallowed, leaving b null so the check below reports the failure.
							b = gssContext.initSecContext(new byte[0], 0, 0);
						} catch (GSSException e) {
						}
						return b;
					}
				});
			} finally {
				// Disposing in finally frees the context whether or not a token was produced.
				gssContext.dispose();
			}
			if (token == null || token.length <= 0) {
				throw new CodedException(0, "Cannot get SPNEGO/Kerberos authentication token.");
			}
			if (trace != null) {
				trace.append("Finished get security context.").append("\r\n");
			}

			return token;
		} catch (Throwable e) {
			if (trace != null)
				trace.append("ERROR: ").append(e.getMessage()).append("\r\n");
			// Every throwable, including the empty-token exception above, is wrapped into a new
			// CodedException with the same message.
			throw new CodedException(e, 0, "Cannot get SPNEGO/Kerberos authentication token.");
		} finally {
			if (trace != null) {
				trace.append("Finished get SPNEGO\\Kerberos authentication token.").append("\r\n");
			}

			// Set system properties.
			if (setRealm) {
				// A property that was absent before is cleared rather than set to null, since
				// setProperty rejects a null value.
				if (oldRealm != null)
					System.setProperty("java.security.krb5.realm", oldRealm);
				else
					System.clearProperty("java.security.krb5.realm");
			}
			if (setKdc) {
				if (oldKdc != null)
					System.setProperty("java.security.krb5.kdc", oldKdc);
				else
					System.clearProperty("java.security.krb5.kdc");
			}
		}
	}

	/**
	 * Convert to SPN: replaces '/' with '@' when no '@' is present.
	 * <p>
	 * @param	spn
	 *				service principal name.
	 */
	private static String toServicePrincipal(String spn) {
		String s = spn;

		if (StringUtils.isEmpty(spn))
			return spn;

		// Only a name with "/" and no "@" is rewritten, e.g. "HTTP/web01" becomes "HTTP@web01";
		// every slash is replaced.
		if (!spn.contains("@") && spn.contains("/")) {
			s = spn.replace('/', '@');
		}

		return s;
	}

	/**
	 * Convert to user principal.
	 * <p>
	 * @param	name
	 *				user name.
	 */
	private static String toUserPrincipal(String name) {
		String s = name;

		if (StringUtils.isEmpty(name))
			return name;

		if (!name.contains("@") && name.contains("/")) {
			int i = name.indexOf("/");
			String user = name.substring(0, i);
			String domain = name.substring(i+1);
			if (!user.contains("."))
				user = user + ".COM";
			s = domain + "@" + user;
		}

		return s;
	}

}
