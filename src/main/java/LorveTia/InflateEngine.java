package LorveTia;

/**
 * Inflates a raw deflate stream (RFC 1951) handed in piece by piece through setInput. Bits are
 * read with BitInput and codes decoded with HuffmanTable. Decoding stops where the input runs
 * short and goes on from there once more input is given; the last 32 KB of output are kept for
 * back references.
 */
class InflateEngine
{
  /**
   * Indexed by length code minus 257. For example, code 265 is index 8: base 11 with one extra
   * bit, so 11 or 12.
   */
  private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
  private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
  private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
  private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
  /**
   * The order in which the header lists the lengths of the code-length codes.
   */
  private static final int[] CODE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

  private static final int BLOCK = 0, STORED_LENGTH = 1, STORED = 2, DYNAMIC_HEADER = 3, CODE_LENGTHS = 4, LENGTHS = 5, CODES = 6, DONE = 7;
  /**
   * WINDOW is a power of two, so indexes wrap by masking with WINDOW - 1. It holds up to HISTORY
   * of unread output and still keeps the history behind it.
   */
  private static final int WINDOW = 65536, HISTORY = 32768;

  private BitInput bits = new BitInput();
  private byte[] window = new byte[WINDOW];
  private int windowEnd = 0;
  /**
   * Bytes decoded into the window and not yet handed out. They end at windowEnd.
   */
  private int pending = 0;
  private int mode = BLOCK;
  private boolean lastBlock = false;

  private int stored;
  private HuffmanTable literals;
  private HuffmanTable distances;
  private HuffmanTable codeLengthTable;
  private byte[] codeLengths = new byte[19];
  private int codeLengthCount;
  private int literalCount;
  private byte[] lengths;
  private int lengthIndex;
  /**
   * Where decoding stopped inside one back reference, so it can go on after more input comes.
   */
  private int step = 0;
  /**
   * A value already read while input ran short, kept so it is not read twice. -1 means none.
   */
  private int symbol = -1;
  private int length;

  public void setInput(byte[] buf, int off, int len)
  {
    bits.setInput(buf, off, len);
  }

  public boolean finished()
  {
    // The stream counts as finished only once all output is handed out.
    return mode == DONE && pending == 0;
  }

  /**
   * The input given but not used by the stream, which ended before it.
   */
  public byte[] getRemaining()
  {
    // The bits after the last block only pad up to a byte boundary.
    bits.alignToByte();
    byte[] rest = new byte[bits.available()];
    bits.readBytes(rest, 0, rest.length);
    return rest;
  }

  /**
   * Inflates into b; 0 means that more input is needed or that the stream has ended.
   */
  public int inflate(byte[] b, int off, int len)
  {
    // 258 is the longest back reference. Decoding stops while one more might not fit under
    // HISTORY, so unread output is never overwritten.
    while (pending < len && pending + 258 <= HISTORY && mode != DONE && decode())
    {
    }
    int count = Math.min(len, pending);
    for (int i = 0; i < count; i++)
    {
      // The oldest unread byte sits at windowEnd - pending.
      b[off + i] = window[(windowEnd - pending + i) & (WINDOW - 1)];
    }
    pending -= count;
    return count;
  }

  /**
   * Goes on decoding until the output has no room or the input runs short; false for the latter.
   */
  private boolean decode()
  {
    switch (mode)
    {
      case BLOCK:
      {
        // Bit 0 marks the last block; bits 1 and 2 give the block type.
        int header = bits.tryReadBits(3);
        if (header < 0)
          return false;
        lastBlock = (header & 1) != 0;
        symbol = -1;
        int type = header >> 1;
        if (type == 0)
        {
          // A stored block's length starts on a byte boundary.
          bits.alignToByte();
          mode = STORED_LENGTH;
        }
        else if (type == 1)
        {
          literals = HuffmanTable.fixedLiteralTable();
          distances = HuffmanTable.fixedDistanceTable();
          mode = CODES;
        }
        else if (type == 2)
          mode = DYNAMIC_HEADER;
        else
          throw new CodedException(101, "Unknown deflate block type.");
        return true;
      }
      case STORED_LENGTH:
      {
        if (symbol < 0 && (symbol = bits.tryReadBits(16)) < 0)
          return false;
        int check = bits.tryReadBits(16);
        if (check < 0)
          return false;
        // NLEN has to be the one's complement of LEN. For example, LEN 5 needs 0xFFFA.
        if ((symbol ^ 0xFFFF) != check)
          throw new CodedException(101, "The stored block length is damaged.");
        stored = symbol;
        symbol = -1;
        mode = STORED;
        return true;
      }
      case STORED:
      {
        // The copy is limited by what is left of the block, by the room for unread output, and by
        // the end of the array, so one copy never wraps.
        int room = Math.min(stored, HISTORY - pending);
        room = Math.min(room, WINDOW - (windowEnd & (WINDOW - 1)));
        int n = bits.readBytes(window, windowEnd & (WINDOW - 1), room);
        windowEnd += n;
        pending += n;
        stored -= n;
        if (stored == 0)
          mode = lastBlock ? DONE : BLOCK;
        // False only when no byte came and the block is not done, which means more input is
        // needed.
        return n > 0 || stored == 0;
      }
      case DYNAMIC_HEADER:
      {
        // 14 bits: HLIT (5), HDIST (5) and HCLEN (4).
        int header = bits.tryReadBits(14);
        if (header < 0)
          return false;
        // For example, 29 in the low 5 bits gives 286 literal/length codes. Both sets of lengths
        // share one array because a repeat may cross from one to the other.
        literalCount = 257 + (header & 0x1F);
        lengths = new byte[literalCount + 1 + ((header >> 5) & 0x1F)];
        // Code-length codes the header does not list keep length 0.
        java.util.Arrays.fill(codeLengths, (byte) 0);
        // Between 4 and 19 code lengths.
        codeLengthCount = 4 + (header >> 10);
        lengthIndex = 0;
        mode = CODE_LENGTHS;
        return true;
      }
      case CODE_LENGTHS:
      {
        while (lengthIndex < codeLengthCount)
        {
          int n = bits.tryReadBits(3);
          if (n < 0)
            return false;
          codeLengths[CODE_ORDER[lengthIndex++]] = (byte) n;
        }
        codeLengthTable = new HuffmanTable(codeLengths);
        lengthIndex = 0;
        mode = LENGTHS;
        return true;
      }
      case LENGTHS:
      {
        while (lengthIndex < lengths.length)
        {
          if (symbol < 0 && (symbol = codeLengthTable.decodeSymbol(bits)) < 0)
            return false;
          if (symbol < 16)
          {
            lengths[lengthIndex++] = (byte) symbol;
            symbol = -1;
            continue;
          }
          // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and 18 writes 11
          // to 138 zeros. For example, 18 with extra 127 gives 138 zeros.
          int extra = bits.tryReadBits(symbol == 16 ? 2 : symbol == 17 ? 3 : 7);
          if (extra < 0)
            return false;
          int count = (symbol == 18 ? 11 : 3) + extra;
          // 16 needs a length before it, and no run may pass the end.
          if ((symbol == 16 && lengthIndex == 0) || lengthIndex + count > lengths.length)
            throw new CodedException(101, "The code lengths are damaged.");
          byte value = (symbol == 16) ? lengths[lengthIndex - 1] : 0;
          while (count-- > 0)
            lengths[lengthIndex++] = value;
          symbol = -1;
        }
        // The first literalCount lengths build the literal/length table; the rest build the
        // distance table.
        literals = new HuffmanTable(java.util.Arrays.copyOfRange(lengths, 0, literalCount));
        distances = new HuffmanTable(java.util.Arrays.copyOfRange(lengths, literalCount, lengths.length));
        mode = CODES;
        return true;
      }
      case CODES:
        return decodeCodes();
      default:
        return false;
    }
  }

  /**
   * Decodes literals and back references; step keeps the place inside one reference.
   */
  private boolean decodeCodes()
  {
    // This returns true when room runs out, so inflate hands out output before decoding goes on.
    while (pending + 258 <= HISTORY)
    {
      if (step == 0)
      {
        int sym = literals.decodeSymbol(bits);
        if (sym < 0)
          return false;
        if (sym < 256)
        {
          window[windowEnd++ & (WINDOW - 1)] = (byte) sym;
          pending++;
          continue;
        }
        if (sym == 256)
        {
          mode = lastBlock ? DONE : BLOCK;
          // Returns true so the next block's header is read.
          return true;
        }
        if (sym > 285)
          throw new CodedException(101, "Invalid literal/length code.");
        symbol = sym - 257;
        step = 1;
      }
      if (step == 1)
      {
        int extra = bits.tryReadBits(LENGTH_EXTRA[symbol]);
        if (extra < 0)
          return false;
        length = LENGTH_BASE[symbol] + extra;
        step = 2;
      }
      if (step == 2)
      {
        int sym = distances.decodeSymbol(bits);
        if (sym < 0)
          return false;
        if (sym > 29)
          throw new CodedException(101, "Invalid distance code.");
        symbol = sym;
        step = 3;
      }
      // Reaching here means step is 3.
      int extra = bits.tryReadBits(DIST_EXTRA[symbol]);
      if (extra < 0)
        return false;
      int distance = DIST_BASE[symbol] + extra;
      for (int i = 0; i < length; i++, windowEnd++)
      {
        // Bytes are copied one at a time, so a distance shorter than the length repeats bytes just
        // written. For example, distance 1 and length 5 give one byte five times.
        window[windowEnd & (WINDOW - 1)] = window[(windowEnd - distance) & (WINDOW - 1)];
      }
      pending += length;
      step = 0;
    }
    return true;
  }
}
