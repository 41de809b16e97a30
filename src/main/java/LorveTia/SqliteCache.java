package LorveTia;

import java.util.Vector;

/**
 * The SQLite cache format, which this engine does not offer: rsb:cache refuses format="sqlite".
 */
class SqliteCache {
	/**
	 * Both calls always throw, so a cache in the SQLite format can be neither written nor read.
	 */
	static void save(RequestContext context, Vector list, String path, String table) throws OperationException {
		throw new OperationException("rsb:cache", "Java version doesn't support Sqlite cache format.");
	}

	static void load(RequestContext context, String path, String table) throws OperationException {
		throw new OperationException("rsb:cache", "Java version doesn't support Sqlite cache format.");
	}
}
