/*
 * Builds and reads a two-level lookup table for canonical Huffman codes given as per-symbol bit
 * lengths. The first 512 entries are indexed by the next 9 input bits and pack symbol << 4 |
 * length; a negative entry instead points to an overflow block for codes of 10 to 15 bits.
 * decodeSymbol peeks bits from a BitInput, drops only as many as the matched code uses, and
 * returns -1 when too few are buffered.
 */
package LorveTia;

class HuffmanTable
{
  private short[] table;

  static HuffmanTable fixedLiteralTable()
  {
    try {
      byte[] codeLengths = new byte[288];
      int i = 0;
      // These lengths sum as 24<<9 + 152<<8 + 112<<7 = 12288 + 38912 + 14336 = 65536, a complete
      // set needing no overflow entries.
      while (i < 144) {
        codeLengths[(i++)] = 8;
      }
      while (i < 256) {
        codeLengths[(i++)] = 9;
      }
      while (i < 280) {
        codeLengths[(i++)] = 7;
      }
      while (i < 288) {
        codeLengths[(i++)] = 8;
      }
      return new HuffmanTable(codeLengths);
    } catch (CodedException ex) {
      // Error 101 is the length-sum check in buildTable; it becomes a null result while other
      // codes propagate.
      if (ex.getErrorCode() == 101)
        return null;
      throw ex;
    }
  }

  static HuffmanTable fixedDistanceTable()
  {
    try {
      byte[] codeLengths = new byte[32];
      int i = 0;
      while (i < 32) {
        codeLengths[(i++)] = 5;
      }
      return new HuffmanTable(codeLengths);
    } catch (CodedException ex) {
      if (ex.getErrorCode() == 101)
        return null;
      throw ex;
    }
  }

  HuffmanTable(byte[] codeLengths)
    throws CodedException
  {
    buildTable(codeLengths);
  }

  private void buildTable(byte[] codeLengths) throws CodedException {
    int[] blTree = new int[16];
    for (int i = 0; i < 16; i++) {
      blTree[i] = 0;
    }
    int[] nextCode = new int[16];
    for (int i = 0; i < 16; i++) {
      nextCode[i] = 0;
    }
    for (int i = 0; i < codeLengths.length; i++) {
      if (codeLengths[i] > 0) {
        blTree[codeLengths[i]] += 1;
      }
    }
    int code = 0;
    int tableSize = 512;

    for (int bits = 1; bits <= 15; bits++) {
      nextCode[bits] = code;
      // Codes are kept left-aligned in 16 bits, so each code of this length takes 1 << (16 - bits)
      // of the range.
      code += (blTree[bits] << 16 - bits);
      // The mask rounds to 9-bit prefixes; each prefix this length covers adds an overflow block
      // of 1 << (bits - 9) slots.
      if (bits >= 10) {
        int end = code & 0x1FF80;
        int start = nextCode[bits] & 0x1FF80;
        tableSize += (end - start >> 16 - bits);
      }
    }

    // A complete code set sums to 1<<16. Anything else is over- or under-subscribed, except the
    // two sets RFC 1951 allows for distances: no codes at all, or a single one-bit code.
    if (code != 1 << 16 && code != 0 && !(code == 1 << 15 && blTree[1] == 1)) {
      throw new CodedException(101, "Code lengths don't add up ");
    }

    this.table = new short[tableSize];

    int extraOffset = 512;

    // Codes longer than 9 bits get a negative entry pointing into the overflow area behind the first 512 slots.
    for (int bits = 15; bits >= 10; bits--) {
      int end = code & 0x1FF80;
      code -= (blTree[bits] << 16 - bits);
      int start = code & 0x1FF80;

      for (int i = start; i < end; i += 128) {
        short value = (short)(-extraOffset << 4 | bits);

        this.table[BitReverser.reverse(i)] = value;
        extraOffset += (1 << bits - 9);
      }
    }

    for (int symbol = 0; symbol < codeLengths.length; symbol++) {
      int bits = codeLengths[symbol];
      if (bits != 0)
      {
        int slot = BitReverser.reverse(nextCode[bits]);

        // A short code fills every first-level slot whose low bits match it, stepping by 1 << bits
        // up to 512; a 7-bit code fills 4 slots.
        if (bits <= 9) {
          do {
            this.table[slot] = (short)(symbol << 4 | bits);
            slot += (1 << bits);
          }
          while (slot < 512);
        } else {
          // A long code goes into the overflow block its first 9 bits lead to, using the offset
          // and width stored there.
          int index = slot & 0x1FF;
          short value = this.table[index];
          int end = 1 << (value & 0xF);
          int start = -(value >> 4);
          do {
            this.table[(start | slot >> 9)] = (short)(symbol << 4 | bits);
            slot += (1 << bits);
          }
          while (slot < end);
        }
        nextCode[bits] += (1 << 16 - bits);
      }
    }
  }

  public int decodeSymbol(BitInput bitReader)
  {
    int index = bitReader.peekBits(9);
    short value;
    // A negative peek is treated as too few buffered bits and handled with whatever bits remain.
    if (index >= 0) {
      value = this.table[index];
      if (value >= 0) {
        bitReader.dropBits(value & 0xF);
        return value >> 4;
      }
      int overflowStart = -(value >> 4);
      index = bitReader.peekBits(value & 0xF);
      if (index >= 0) {
        value = this.table[(overflowStart | index >> 9)];
        bitReader.dropBits(value & 0xF);
        return value >> 4;
      }
      int bitCount = bitReader.getBitCount();
      index = bitReader.peekBits(bitCount);
      value = this.table[(overflowStart | index >> 9)];
      // A code longer than the remaining bits cannot be resolved yet, so nothing is dropped and -1
      // is returned.
      if ((value & 0xF) > bitCount) {
        return -1;
      }
      bitReader.dropBits(value & 0xF);
      return value >> 4;
    }
    int bitCount = bitReader.getBitCount();
    index = bitReader.peekBits(bitCount);
    value = this.table[index];
    if ((value >= 0) && ((value & 0xF) <= bitCount)) {
      bitReader.dropBits(value & 0xF);
      return value >> 4;
    }
    return -1;
  }
}
