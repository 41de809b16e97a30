package LorveTia;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes a request's output on and records it; commit saves the record to the cache file of its
 * options. A keyed cache has no store to keep it in, so its record is dropped.
 */
class CacheWriter extends FilterOutputStream {
	private CacheOptions options;
	private ByteArrayOutputStream record = new ByteArrayOutputStream();

	/**
	 * The context is not kept.
	 */
	CacheWriter(OutputStream out, CacheOptions options, RequestContext context) {
		super(out);
		this.options = options;
	}

	@Override
	public void write(int b) throws IOException {
		// FilterOutputStream sends array writes through write(int), so they are recorded too.
		out.write(b);
		record.write(b);
	}

	void commit() throws IOException {
		// Buffered output is passed on first; the record holds every byte written since
		// construction.
		flush();
		// Only options with a path are saved, and the file is overwritten with the whole record on
		// each commit.
		if (options.path != null) {
			try (OutputStream file = new FileOutputStream(options.path)) {
				record.writeTo(file);
			}
		}
	}
}
