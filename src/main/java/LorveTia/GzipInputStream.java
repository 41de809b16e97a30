package LorveTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * This class implements a stream filter for reading compressed data in
 * the GZIP file format.
 */
public class  GzipInputStream extends InflatingInputStream
{
  /**
   * The gzip trailer is 4 bytes of CRC-32 followed by 4 bytes of input size, both little-endian.
   */
  private static int TRAILER_SIZE = 8;
 
  private String comment = "";
  private String fileName = "";
  private int modifiedSeconds = 0;
  private long inputSize = -1;
  private InputStream source = null;
  private long position = 0;

  // Accessor methods for the file header information.
  String getComment()
  {
    return comment;
  }

  String getFileName()
  {
    return fileName;
  }

  long getModificationTime()
  {
    // The header stores seconds. The 1000L multiplier makes this a long multiply, so the result
    // cannot overflow int.
    return (modifiedSeconds * 1000L);
  }

  private static PushbackInputStream wrapPushback( InputStream in, int size )
  {
    if (in instanceof PushbackInputStream)
    {
      return (PushbackInputStream)in;
    }
    else
    {
      return new PushbackInputStream( in, size );
    }
  }

  /**
   * Creates a new input stream with a default buffer size.
   *
   * @param in the input stream.
   *
   * @exception IOException if an I/O error occurred.
   */
  public GzipInputStream(InputStream in)
    throws IOException
  {
    // The source is wrapped for pushback so bytes over-read by the inflater can be unread, as
    // pushBackRemaining does. A stream that is already a PushbackInputStream is reused as is.
    super(wrapPushback(in, 4096), new InflateEngine(), 4096);
    source = in;
    setCloseSource(true);
  }

  /**
   * Reads a zero-terminated string from the input stream.
   *
   * @return the string; throws if the end of the stream or the length limit is reached.
   */
  private String  readZeroTerminated()
    throws IOException
  {
    int ch;
    String res = "";
    int len = 0;
    final int MAX_LENGTH = 500;

    // Stops at the first 0 byte, at end of stream (-1), or after 500 characters. Each byte is read
    // as a single character.
    while (((ch = input.read()) > 0) && (len++ < MAX_LENGTH))
    {
      res = (res + (char) ch);
    }
    // The terminating zero byte counts as consumed. A -1 at end of stream falls into the same
    // branch, but it throws just below anyway.
    consumed += (len + ((ch > 0) ? 0 : 1));

    if ((ch == -1) || (len == MAX_LENGTH))
    {
      throw new CodedException( 102, "File name unreadable." );
    }
    else
    {
      return res;
    }
  }

  /**
   * Returns true if there is additional raw data in the source.
   */
  public boolean hasRemaining()
  {
    try
    {
      return (input.available() > 0);
    }
    catch (IOException ex)
    {
      return false;
    }
  }

  long getInputSize()
  {
    return inputSize;
  }

  public void readInputSize()
  {
    try
    {
      // check if the stream supports mark
      if (source.markSupported())
      {
        // The mark limit is the current available() count, so reset() stays valid across the skip
        // and the 4-byte read.
        source.mark(source.available());
      }

      // read the INPUT SIZE from the gzip input buffer (last 4 bytes)
      long skipSize = source.available() - 4;
      long skipped = source.skip(skipSize);

      // could skip to the required gzip position?
      if (Math.abs(skipped) == skipSize)
      {
        byte inbuf[] = new byte[4];
        source.read(inbuf, 0, 4);
        inputSize = decodeInt(inbuf, 0, inbuf.length) & ((1L << 32) - 1);

        // jump back to the mark position when possible
        if (source.markSupported())
        {
          // reset the mark
          source.reset();
        }
        else
        {
          // skip enough to offset the bytes skipped previously
          source.skip(-skipped - 4);
        }
      }
      else if (source.markSupported())
      {
        source.reset();
      }
      else
      {
        source.skip(-skipped);
      }
    }
    catch (Exception e) {}
  }
 

  public void readHeader()
    throws IOException
  {
    /* 1. Check the two magic bytes */

    if ((input.read() != (0x1f)) || (input.read() != (0x8b)))
    {
      throw new CodedException( 102, "The GZIP header is invalid." );
    }

    /* 2. Check the compression type (must be 8: deflate). */

    if (input.read() != 8)
    {
      throw new CodedException( 102, "The GZIP header is invalid." );
    }

    /* 3. Check the flags. */

    int flags = input.read();
    // Bits 5 to 7 of the flags byte are reserved and must be zero.
    if ((flags & 0xE0) != 0)
    {
      throw new CodedException( 102, "The GZIP header is invalid." );
    }

    /* 4. Read the modification time. */
    consumed += 4;
    modifiedSeconds = readInt32();

    /* 5. Skip the extra flags and OS bytes. */
    skipByte(); skipByte();

    /* 6. Read extra field. */

    if ((flags & 0x04) != 0)
    {
      int b0, b1, length;

      b0 = input.read();
      consumed++;
      if (b0 == -1)
      {
        throw new CodedException( 102, "The GZIP header is invalid." );
      }
      b1 = input.read();
      consumed++;
      if (b1 == -1)
      {
        throw new CodedException( 102, "The GZIP header is invalid." );
      }

      // The extra-field length is a little-endian 16-bit value, so 0 to 65535 bytes are skipped.
      length = (b0 & 0xFF) + ((b1 & 0xFF) << 8);
      for (int i = 0; i < length; i++)
      {
        skipByte();
      }
    }

    /* 7. Read the file name. */

    if ((flags & 0x08) != 0)
    {
      fileName = readZeroTerminated();
    }

    /* 8. Read comment. */
    if ((flags & 0x10) != 0)
    {
      comment = readZeroTerminated();
    }

    /* 9. Check if there is a CRC16 of the header. */

    if ((flags & 0x02) != 0)
    {
      skipByte();
      skipByte();
    }

    // Create new crc32 object to calculate checksum.
    crc = new java.util.zip.CRC32();
  }

  public void pushBackRemaining()
    throws IOException
  {
    // Bytes the inflater read past the end of the member are pushed back and subtracted from
    // consumed, so the next header is read from the right place. A fresh engine is then used for
    // that member.
    byte[] remaining = inflater.getRemaining();
    ((PushbackInputStream)input).unread(remaining, 0, remaining.length);
    consumed -= remaining.length;

    // Create a new decompressor (and make sure the old one is cleared).
    inflater = new InflateEngine();
  }

  /**
   * Overridden because of Gzip trailer format.
   */
  @Override
  protected void verifyTrailer()
      throws IOException
  {
    byte[] buffer = readBytes( TRAILER_SIZE );
    // The trailing size is read but never compared. Only the CRC is checked.
    long crcValue = decodeInt( buffer, 0, 4 ) & 0xFFFFFFFF;

    long isize = decodeInt( buffer, 4, 4 ) & 0xFFFFFFFFL;
    if(crcValue != crc.getValue())
    {
      throw new CodedException( 127, "The CRC-32 checksum is incorrect." );
    }
  }

  /**
   * Checks the CRC and closes the underlying input stream if it is owned.
   *
   * @throws IOException on error
   */
  @Override
  public void close()
    throws IOException
  {
    // A second close does nothing. The CRC check is done only when expectedCrc is non-zero and a
    // checksum exists, and the source is closed only if this stream owns it.
    if (closed)
    {
      return;
    }

    if ((expectedCrc != 0) && (crc != null))
    {
      if (expectedCrc != crc.getValue())
      {
        throw new CodedException( 127, "The CRC checksum is incorrect." );
      }
    }

    if (closeSource)
    {
      input.close();
    }

    closed = true;
  }
}
