package LorveTia;

import java.sql.Connection;

/**
 * Opens the driver's connection over its settings.
 */
public class ConnectionFactory {
	public static Connection createConnection(ConnectionSettings settings) {
		// Callers get the DriverConnection's proxy, not the DriverConnection itself.
		return new DriverConnection(settings).proxy;
	}
}
