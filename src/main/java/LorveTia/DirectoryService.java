package LorveTia;

import java.io.File;

/**
 * The local files with their folders: what a path is, and what a folder holds.
 */
class DirectoryService extends FileService {
	/**
	 * "file", "dir", or "" when nothing is there.
	 */
	String getEntryType(String path, String options) {
		File file = new File(path);
		return file.isFile() ? "file" : file.isDirectory() ? "dir" : "";
	}

	/**
	 * The entries of the folder whose names match the wildcard pattern.
	 */
	FileEntry[] listEntries(String path, String pattern, String options) {
		File[] files = new File(path).listFiles();
		// listFiles gives null when path is not a folder or cannot be read, and that null is
		// passed on. An empty folder gives an empty array.
		if (files == null) return null;
		java.util.Vector<FileEntry> entries = new java.util.Vector<FileEntry>();
		for (int i = 0; i < files.length; i++) {
			if (FileUtil.matchesWildcard(files[i].getName(), pattern)) entries.add(new FileEntry(files[i].getPath()));
		}
		return entries.toArray(new FileEntry[0]);
	}
}
