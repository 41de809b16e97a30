package LorveTia;

/**
 * Base of a provider. A setting whose value is "*" or true turns a feature on. The
 * credentials and user of a request come from the program that hosts the provider; with no host
 * there are none. The connection is the request running on the thread (RequestContext).
 */
public abstract class ProviderBase implements ProviderConfig {
	/**
	 * With no host there are no credentials and no user id.
	 */
	public Credentials getCredentials() {
		return null;
	}

	public Connection getConnection() {
		// The request bound to the calling thread, so each thread sees its own.
		return RequestContext.current();
	}

	public String getUserId() {
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isSupported(String feature) {
		// True when the setting is "*" or getBoolean reads it as true.
		return "*".equals(getSettings().get(feature)) || getSettings().getBoolean(feature);
	}

	public String resolveSetting(String name) {
		return getSettings().get(name);
	}
}
