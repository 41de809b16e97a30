package LorveTia;

import java.sql.SQLException;

/**
 * An error that the driver reports to a JDBC application.
 */
public class DriverException extends SQLException {
	/**
	 * Carries only a message, with no SQLState or vendor code.
	 */
	public DriverException(String message) {
		super(message);
	}
}
