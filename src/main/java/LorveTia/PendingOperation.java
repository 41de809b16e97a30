package LorveTia;

/**
  * Holds one pending call to a record sink and runs it on demand.
  */
class PendingOperation {
    /**
     * This holds at most one pending call. A later set replaces an earlier one that has not run.
     */
    private RecordSink sink = null;
    private Object target = null;

    // Operation type: 0 = none, 1 = int, 2 = string, 3 = bytes, 4 = close
    private int opType = 0;
    private int intArg = 0;
    private String strArg1 = "";
    private String strArg2 = "";
    private boolean flagArg = false;
    private long longArg1 = 0;

    private long longArg2 = 0;
    private byte[] bytesArg = ByteConsts.EMPTY;
    private String strArg3 = "";

    PendingOperation(RecordSink sink, Object target) {
      this.sink = sink;
      this.target = target;
    }

    void run() {
      final int opType = this.opType;
      // The type is cleared before dispatch, so the call runs at most once even if the sink throws
      // or calls back in.
      this.opType = 0;

      switch(opType) {
            case 1: sink.applyInt(intArg); break;
            case 2: sink.applyString(
                    strArg1, strArg2, flagArg, longArg1, strArg3); break;
            case 3: sink.applyBytes(
                    intArg, longArg2, bytesArg); break;
            case 4: sink.applyClose(intArg); break;
            default: break;
          }

        // The target is released after every run, even when nothing was pending.
        CollectionUtils.release(target);
    }

    boolean isIdle() {
      return opType == 0;
    }

    void setIntOp(int value) {
      this.intArg = value;
      opType = 1;
    }

    void setStringOp(String value, String assembledXml,
            boolean encoded, long length, String contentType) {
      this.strArg1 = value;
      this.strArg2 = assembledXml;
      this.flagArg = encoded;
      this.longArg1 = length;
      this.strArg3 = contentType;

      opType = 2;
    }

    void setBytesOp(int pos, long offset, byte[] value) {
      this.intArg = pos;
      this.longArg2 = offset;
      this.bytesArg = value;

      opType = 3;
    }

    void setCloseOp(int code) {
      this.intArg = code;
      opType = 4;
    }
}
