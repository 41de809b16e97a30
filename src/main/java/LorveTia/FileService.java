package LorveTia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The local files that script tags read: their times and contents.
 */
class FileService {
	/**
	 * The file's time; a file that is not there is an error.
	 */
	long lastModified(String path) throws IOException {
		File file = new File(path);
		// File.lastModified gives 0 for a missing file, so its absence is checked first and raised
		// as an error.
		if (!file.exists()) throw new FileNotFoundException(path);
		return file.lastModified();
	}

	/**
	 * Opens the file to read, as the tags ask with mode "r".
	 */
	InputStream openStream(String path, String mode, boolean append) throws IOException {
		return new FileInputStream(path);
	}
}
