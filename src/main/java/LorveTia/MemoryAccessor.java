package LorveTia;

/**
 * Every call is passed straight to ByteUtil's long read and write routines.
 */
class MemoryAccessor extends ByteAccessor {

  @Override
  public void write(long value, byte [] b, int o, int l) {
    ByteUtil.writeLong(value, b, o, l);
  }

  @Override
  public long read(byte [] b, int o, int l) {
    return ByteUtil.readLong(b, o, l);
  }

}
