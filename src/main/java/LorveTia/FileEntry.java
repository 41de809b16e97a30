package LorveTia;

/**
 * An entry of a folder, by its path.
 */
class FileEntry {
	/**
	 * The path as given; nothing here checks or normalizes it.
	 */
	String path;

	FileEntry(String path) {
		this.path = path;
	}
}
