package LorveTia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The driver's JDBC connection. Each statement takes effect when it runs: there are no
 * transactions.
 */
class DriverConnection {
	final Connection proxy;
	final ConnectionSettings settings;
	private boolean closed = false;
	private DriverCache cache;

	DriverConnection(ConnectionSettings settings) {
		this.settings = settings;
		// Callers receive proxy as their Connection. The statements and metadata created below
		// refer back to this object.
		proxy = JdbcProxy.wrap(this, Connection.class);
	}

	void checkOpen() throws SQLException {
		if (closed) throw new DriverException("The connection is closed.");
	}

	public Statement createStatement() throws SQLException {
		checkOpen();
		return new DriverStatement(this, null).proxy;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		return new DriverStatement(this, sql).proxy;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return new DriverMetaData(this).proxy;
	}

	public void close() throws SQLException {
		// Marked closed first, so the connection counts as closed even if closing the cache
		// throws.
		closed = true;
		if (cache != null) cache.close();
	}

	boolean is(String setting) {
		return StringUtils.toBoolean(settings.getSettings().get(setting), false);
	}

	/**
	 * The cache database of the settings, opened at first use; null when there is none.
	 */
	DriverCache getCache() throws SQLException {
		// When no cache is configured, open returns null, and the settings are read again on every
		// call.
		if (cache == null) cache = DriverCache.open(settings.getSettings());
		return cache;
	}

	/**
	 * The cache database that AutoCache, Offline and CacheMetadata use, which must be set.
	 */
	DriverCache needCache() throws SQLException {
		if (getCache() == null) throw new DriverException("AutoCache and Offline need a cache database: set CacheConnection or CacheLocation.");
		return cache;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isValid(int timeout) {
		// The timeout is ignored: valid means only not closed.
		return !closed;
	}

	public boolean getAutoCommit() {
		return true;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// true is accepted and does nothing. false is refused because nothing could be rolled
		// back.
		if (!autoCommit) throw new SQLFeatureNotSupportedException("Transactions are not supported: each statement takes effect when it runs.");
	}

	public int getTransactionIsolation() {
		return Connection.TRANSACTION_NONE;
	}

	public boolean isReadOnly() {
		return StringUtils.toBoolean(settings.getSettings().get("Readonly"), false);
	}

	public String getCatalog() {
		return null;
	}

	public String getSchema() {
		return null;
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}
}
