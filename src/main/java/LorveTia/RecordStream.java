package LorveTia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream records are written to; its position is the count of bytes written. A read-only
 * stream takes keys but no records.
 */
class RecordStream
{
	private OutputStream out;
	private boolean readOnly;
	private long position = 0;

	RecordStream(OutputStream out, boolean readOnly)
	{
		this.out = out;
		this.readOnly = readOnly;
	}

	long position()
	{
		return position;
	}

	boolean isReadOnly()
	{
		return readOnly;
	}

	void write(byte[] data, boolean flush) throws IOException
	{
		out.write(data);
		// The position counts bytes handed to the stream, flushed or not, so it is the offset
		// where the next write begins.
		position += data.length;
		if (flush)
			out.flush();
	}
}
