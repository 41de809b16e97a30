package LorveTia;

/**
 * Reverses the bit order of 16-bit values, which turns a code written MSB-first into the index
 * an LSB-first bit reader gives.
 */
class BitReverser
{
  static int reverse(int value)
  {
    // The value is reversed in all 32 bits and then shifted down, so only its low 16 bits count:
    // 0x0001 gives 0x8000.
    return Integer.reverse(value) >>> 16;
  }
}
