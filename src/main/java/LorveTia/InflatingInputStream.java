package LorveTia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * A stream filter that inflates deflated data read from another stream with an InflateEngine.
 * The subclass reads the header before each member and checks the trailer after it; a member
 * that ends with more input behind it is followed by the next one.
 */
public abstract class InflatingInputStream extends InputStream
{
  protected InputStream input;
  protected InflateEngine inflater;
  /**
   * read() updates crc with every chunk, so crc has to be set before the first byte is handed out.
   */
  protected CRC32 crc = null;
  /**
   * Counts the bytes taken from the source.
   */
  protected long consumed = 0;
  protected long expectedCrc = 0;
  protected boolean closed = false;
  protected boolean closeSource = false;

  private byte[] buffer;
  private boolean inMember = false;
  private boolean ended = false;

  protected InflatingInputStream(InputStream in, InflateEngine inflater, int size)
  {
    this.input = in;
    this.inflater = inflater;
    this.buffer = new byte[size];
  }

  public void setCloseSource(boolean closeSource)
  {
    this.closeSource = closeSource;
  }

  protected abstract void readHeader() throws IOException;

  protected abstract void pushBackRemaining() throws IOException;

  protected abstract void verifyTrailer() throws IOException;

  public abstract boolean hasRemaining();

  @Override
  public int read() throws IOException
  {
    byte[] one = new byte[1];
    // Gives -1 at the end, else the byte as 0 to 255.
    return (read(one, 0, 1) == -1) ? -1 : (one[0] & 0xFF);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    // A zero length returns at once, without reading a header.
    if (len == 0)
    {
      return 0;
    }
    while (!ended)
    {
      if (!inMember)
      {
        readHeader();
        inMember = true;
      }
      // 0 means more input is needed or the member has ended.
      int n = inflater.inflate(b, off, len);
      if (n > 0)
      {
        crc.update(b, off, n);
        return n;
      }
      if (inflater.finished())
      {
        // The bytes read past the member go back to the source before the trailer is read.
        pushBackRemaining();
        verifyTrailer();
        inMember = false;
        // Another member is read only when hasRemaining says bytes follow.
        ended = !hasRemaining();
      }
      else
      {
        // Running out of input inside a member is an error, not the end of the stream.
        int count = input.read(buffer, 0, buffer.length);
        if (count == -1)
        {
          throw new EOFException("Unexpected end of the compressed stream.");
        }
        inflater.setInput(buffer, 0, count);
        consumed += count;
      }
    }
    // After the last member, every read returns -1.
    return -1;
  }

  protected void skipByte() throws IOException
  {
    if (input.read() == -1)
    {
      throw new EOFException("Unexpected end of the compressed stream.");
    }
    // The skipped byte counts as consumed.
    consumed++;
  }

  /**
   * Reads a little-endian 32-bit value.
   */
  protected int readInt32() throws IOException
  {
    // The cast keeps the low 32 bits, so 0xFFFFFFFF becomes -1.
    return (int) decodeInt(readBytes(4), 0, 4);
  }

  /**
   * The unsigned little-endian value of length bytes at offset.
   */
  protected static long decodeInt(byte[] data, int offset, int length)
  {
    long value = 0;
    for (int i = length - 1; i >= 0; i--)
    {
      // Works from the last byte down. For example, bytes 01 02 give 0x0201.
      value = (value << 8) | (data[offset + i] & 0xFF);
    }
    return value;
  }

  /**
   * Reads exactly count bytes from the source.
   */
  protected byte[] readBytes(int count) throws IOException
  {
    byte[] data = new byte[count];
    int done = 0;
    while (done < count)
    {
      // A read may return fewer bytes than asked for, so it loops until count is reached.
      int n = input.read(data, done, count - done);
      if (n == -1)
      {
        throw new EOFException("Unexpected end of the compressed stream.");
      }
      done += n;
    }
    return data;
  }
}
