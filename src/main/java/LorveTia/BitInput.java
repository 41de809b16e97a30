package LorveTia;

/**
 * LSB-first bit reader over a byte array. After setInput and readBytes, an even number of unread
 * bytes remains, so peekBits can load them two at a time.
 */
public class BitInput
{
    private byte[] buffer;
    private int pos = 0;
    private int end = 0;

    private int bits = 0;
    private int bitCount = 0;

    /**
     * Get the next n bits but don't skip over them. At most 16 bits
     * are added to the bit buffer per call.
     * @param n the number of bits to read.
     * @return the bits read, -1 if not enough bits available.
     */
    public int peekBits(int n)
    {
        // Fills the buffer once only, with 8 or 16 bits. A request for more bits than one fill
        // provides is reported as short.
        if (bitCount < n)
        {
            if (pos == end)    // no input
            {
                return -1;
            }
            // insert a maximum of 16 bits into the buffer
            else if (pos == end-1)
            {
                // last byte
                if (bitCount + 8 < n)
                    return -1;

                bits |= (buffer[pos++] & 0xff) << bitCount;
                bitCount += 8;
            }
            else
            {
                bits |= ((buffer[pos++] & 0xff)
                         | ((buffer[pos++] & 0xff) << 8)) << bitCount;
                bitCount += 16;
            }
        }
        // Valid for n up to 31. The mask for n=5 is 0x1f.
        return bits & ((1<<n) -1);
    }

    /**
     * Drops the next n bits.
     * @param n the number of bits to skip (positive).
     */
    public void dropBits(int n)
    {
        // Does not check n against bitCount, so callers must first peek the same n successfully.
        bits >>= n;
        bitCount -= n;
    }

    /**
     * Gets the next n bits and increases the read pointer.
     * @param n the number of bits to get.
     * @return the next n bits, or -1 if not enough bits.
     */
    public int readBits(int n) throws CodedException
    {
        int bits = peekBits(n);
        if (bits != -1)
            dropBits(n);
        return bits;
    }

    /**
     * Gets the next n bits and increases the read pointer.
     * @param n the number of bits to get.
     * @return the next n bits, or -1 if not enough bits.
     */
    public int tryReadBits(int n)
    {
        int bits = peekBits(n);
        if (bits != -1)
            dropBits(n);
        return bits;
    }

    /**
     * Gets the number of bits available.
     * @return the number of bits available.
     */
    public int getBitCount()
    {
        return bitCount;
    }

    /**
     * Gets the number of bytes available.
     * @return the number of bytes available.
     */
    public int available()
    {
        // Counts only whole bytes in the bit buffer. For example, 12 buffered bits add 1.
        return end - pos + (bitCount >> 3);
    }

    /**
     * Skip bits to align the input on a byte boundary.
     */
    public void alignToByte()
    {
        // Drops the 0 to 7 bits left over from a partial byte.
        bits >>= (bitCount & 7);
        // The 0xfff8 mask keeps bitCount a multiple of 8, which is correct while bitCount stays
        // under 65536.
        bitCount &= 0xfff8;
    }

    /**
     * Checks whether all bytes of the input buffer have been consumed.
     * @return true if no more input bytes remain.
     */
    public boolean atEnd()
    {
        return (pos == end);
    }

    /**
     * Reads bytes of arbitrary length in the stream. Make sure that
     * you have aligned the internal buffer to a byte, this is done by
     * alignToByte().
     *
     * @param ptr the array to read into
     * @param start the starting point in the array
     * @param length the maximum length of bytes to input.  I may actually read
     * fewer bytes.
     *
     * @return the number of bytes read, 0 if no input. if this number is
     * less then the supplied <code>length</code>, you can fill up the
     * data by calling setInput().
     */
    public int readBytes(byte[] ptr, int start, int length)
    {
        int count = 0;

        // Buffered whole bytes are drained first, so they come out before the array bytes in
        // stream order.
        while ((bitCount > 0) && (length > 0))
        {
            ptr[start++] = (byte)bits;
            bits >>= 8;
            bitCount -= 8;
            length--;
            count++;
        }

        if (length == 0)
        {
            return count;
        }

        int avail = end-pos;
        if (length > avail)
        {
            length = avail;
        }

        System.arraycopy(buffer, pos, ptr, start, length);
        pos += length;
        // If an odd count of bytes is left, one goes into the bit buffer to keep the remainder
        // even for peekBits.
        if (((pos - end) & 1) != 0)
        {
            bits = (buffer[pos++] & 0xFF);
            bitCount = 8;
        }

        return (count + length);
    }

    /**
     * Adds more input to the input buffer.
     * @param buf the input.
     * @param off the offset into buf.
     * @param len the number of bytes of input.
     * @exception CodedException if the offset or length is out of
     * the range of buf.
     */
    public void setInput(byte[] buf, int off, int len)
        throws CodedException
    {
        // Unread bytes are copied ahead of the new input so that none are lost, which costs one
        // copy of the remainder.
        if (pos < end)
        {
            byte[] newBuf = new byte[len + end - pos];
            System.arraycopy(buffer, pos, newBuf, 0, end - pos);
            System.arraycopy(buf, off, newBuf, end - pos, len);
            buf = newBuf;
            off = 0;
            len = buf.length;
        }

        int newEnd = off + len;
        if (off < 0 || newEnd > buf.length || off > newEnd)
        {
            throw new CodedException(199, "Argument out of range");
        }

        // An odd first byte is moved into the bit buffer so the two-byte loads in peekBits never
        // overrun end.
        if ((len & 1) != 0)
        {
            bits |= (buf[off++] & 0xff) << bitCount;
            bitCount += 8;
        }
        buffer = buf;
        pos = off;
        end = newEnd;
    }
}
