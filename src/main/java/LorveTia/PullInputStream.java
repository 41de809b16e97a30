/*
 * Turns a pull-based ByteSource into an InputStream. Reads are served from a 128 KiB array. When
 * that array is drained, refill() has the source fill the queue, copies up to one array's worth
 * out and consumes it. A queue that is still empty after filling means end of stream.
 */
package LorveTia;

import java.io.IOException;
import java.io.InputStream;

class PullInputStream extends InputStream 
{
	private ByteSource source;
	
	private DataBuffer queue = new DataBuffer();
	private byte[] buffer = new byte[128 * 1024]; 
	private int position = 0;
	private int bufferLimit = 0;
	
	PullInputStream(ByteSource source)
	{
		this.source = source;
	}
	
	@Override
	public int read() throws IOException
	{
		if (position >= bufferLimit)
		{
			refill();
			if (bufferLimit == 0)
				return -1;
		}
		return buffer[position++] & 0xff;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException 
	{
		// The first byte goes through read(), so -1 is returned only when nothing was copied;
		// after that, an empty refill returns the partial count.
		int r = read();	    
		if (r == -1)
			return -1;
		b[off] = (byte)r;
		int read = 1;		
		len--;
		while (len > 0)
		{
			if (position >= bufferLimit) 
			{
				refill();
				if (bufferLimit == 0)
					return read;
			}
			int count = len < this.bufferLimit - position ? len : this.bufferLimit - position;

			System.arraycopy(buffer, position, b, off + read, count);
			len -= count;
			position += count;
			read += count;
		}
		return read;
	}
	
	@Override
	public int available() throws IOException
	{
		return 0;
	}
	
	void refill()
	{
		position = 0;
		bufferLimit = 0;
		// The source is asked for more only when the queue is empty, so leftover queued bytes are
		// used first.
		if (queue.size() <= 0)
			source.fill(queue);
		if (queue.size() <= 0)
			return;
		else
		{
			// Ingest up to the buffer size.
			bufferLimit = queue.size();
			// A full queue is capped at the array size: 200 KiB queued gives 128 KiB now and
			// leaves 72 KiB for the next refill without calling the source.
			if (bufferLimit >= buffer.length)
				bufferLimit = buffer.length;				
			System.arraycopy(queue.getBuffer(), 0, this.buffer, 0, bufferLimit);
			queue.consume(bufferLimit);
		}
	}
}
