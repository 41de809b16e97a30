package LorveTia;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text-mode transfer: a line feed that no carriage return precedes is read as CRLF.
 */
class TextModeInputStream extends FilterInputStream
{
	/**
	 * Starting at -1 means an LF as the very first byte is expanded too.
	 */
	private int previous = -1;
	private boolean feedPending = false;

	TextModeInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public int read() throws IOException
	{
		if (feedPending)
		{
			feedPending = false;
			// previous becomes '\n', so LF LF yields CR LF CR LF.
			return previous = '\n';
		}
		int b = in.read();
		// A CR is returned in place of a bare LF, and the LF comes on the next read.
		if (b == '\n' && previous != '\r')
		{
			feedPending = true;
			b = '\r';
		}
		return previous = b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int count = 0;
		while (count < length)
		{
			// After the first byte, this stops rather than block when nothing is buffered, unless
			// an LF is still pending.
			if (count > 0 && !feedPending && in.available() == 0)
				break;
			int b = read();
			if (b < 0)
				return count == 0 ? -1 : count;
			buffer[offset + count++] = (byte) b;
		}
		return count;
	}
}
