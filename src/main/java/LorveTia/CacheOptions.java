package LorveTia;

/**
 * Where and how long a CacheWriter keeps what it records: a cache file, or a key with a duration
 * in minutes (-1 for none), a priority and the files it depends on.
 */
class CacheOptions {
	String path = null;
	String key = null;
	int minutes = -1;
	String priority = "default";
	String dependsOn = null;

	CacheOptions(String key, int minutes, String priority, String dependsOn) {
		this.key = key;
		this.minutes = minutes;
		this.priority = priority;
		this.dependsOn = dependsOn;
	}

	/**
	 * The context is not kept; key, priority and dependsOn keep their defaults.
	 */
	CacheOptions(String path, RequestContext context) {
		this.path = path;
	}
}
