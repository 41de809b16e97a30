package LorveTia;

/**
 * Gives a table's operations the connection's settings: each one that the inputs do not hold,
 * and the proxy and firewall settings under the input names the operations read. The settings
 * that the driver itself reads are no input, as a column may share the name (Location).
 */
public class ConnectionHelper {
	private static final String[] DRIVER = { "Location", "Tables", "Readonly", "Offline", "AutoCache",
		"CacheConnection", "CacheDriver", "CacheLocation", "CacheMetadata" };
	private static final String[][] INPUTS = {
		{ "ProxyServer", "proxy_server" }, { "ProxyPort", "proxy_port" }, { "ProxyAutoDetect", "proxy_auto" },
		{ "ProxyUser", "proxy_user" }, { "ProxyPassword", "proxy_password" }, { "ProxyAuthScheme", "proxy_authscheme" },
		{ "ProxySSLType", "proxy_ssltype" }, { "FirewallType", "firewall_type" }, { "FirewallServer", "firewall_server" },
		{ "FirewallPort", "firewall_port" }, { "FirewallUser", "firewall_user" }, { "FirewallPassword", "firewall_password" } };

	/**
	 * Each connection setting that has a value fills its input, unless the input has one already.
	 */
	public static void configure(ExecutionContext ctx, SettingsStore settings) throws OperationException {
		Record config = new Record();
		config.load(ctx.getConfig());
		// The driver's own settings are removed before the load, so a column such as Location is
		// not filled from them.
		for (int i = 0; i < DRIVER.length; i++) config.remove(DRIVER[i]);
		settings.load(config);
		for (int i = 0; i < INPUTS.length; i++) {
			// Proxy and firewall values are read from the connection's config under their setting
			// names. Each fills its input only when that input is empty, so a value the caller
			// gave wins.
			String value = ctx.getConfig().get(INPUTS[i][0]);
			if (!StringUtils.isEmpty(value) && StringUtils.isEmpty(settings.get(INPUTS[i][1]))) {
				settings.set(INPUTS[i][1], value);
			}
		}
	}
}
