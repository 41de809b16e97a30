package LorveTia;

import java.util.Vector;

/**
 * The SQLite cache format, which this engine does not offer: rsb:cache refuses format="sqlite".
 */
class SqliteCache {
	static void save(RequestContext context, Vector list, String path, String table) throws ConnectorException2 {
		throw new ConnectorException2("rsb:cache", "Java version doesn't support Sqlite cache format.");
	}

	static void load(RequestContext context, String path, String table) throws ConnectorException2 {
		throw new ConnectorException2("rsb:cache", "Java version doesn't support Sqlite cache format.");
	}
}
