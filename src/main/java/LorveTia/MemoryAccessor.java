package LorveTia;

/**
 * Every call is passed straight to StringHelper's long read and write routines.
 */
class MemoryAccessor extends ByteOrderAccessor {

  @Override
  public void putBytes(long pos, byte [] b, int o, int l) {
    StringHelper.writeLong(pos, b, o, l);
  }

  @Override
  public long getLong(byte [] b, int o, int l) {
    return StringHelper.readLong(b, o, l);
  }

}
