/*
 * Stores one deferred call to a RecordSink as an operation code plus its arguments. A set...Op
 * method records the call, and run() sends it to the matching sink method, returns to idle and
 * releases the target through CollectionUtils. Each setter overwrites any operation not yet run,
 * so only the last one recorded before run() is applied.
 */
package LorveTia;

/**
  * Holds one pending call to a record sink and runs it on demand.
  */
class PendingOperation {
    private RecordSink sink = null;
    private Object target = null;

    // Operation type: 0 = none, 1 = int, 2 = string, 3 = bytes, 4 = close
    private int opType = 0;
    private int intValue = 0;
    private String stringValue = "";
    private String assembledXml = "";
    private boolean encoded = false;
    private long length = 0;

    private long offset = 0;
    private byte[] bytes = ByteConsts.EMPTY;
    private String contentType = "";

    PendingOperation(RecordSink sink, Object target) {
      this.sink = sink;
      this.target = target;
    }

    void run() {
      // The code is copied and cleared before dispatch, so the object is already idle if the sink
      // call throws, and an operation recorded during the call is not wiped.
      final int opType = this.opType;
      this.opType = 0;

      switch(opType) {
            case 1: sink.applyInt(intValue); break;
            case 2: sink.applyString(
                    stringValue, assembledXml, encoded, length, contentType); break;
            case 3: sink.applyBytes(
                    intValue, offset, bytes); break;
            case 4: sink.applyClose(intValue); break;
            default: break;
          }

        // Release is reached even when no operation was set (code 0).
        CollectionUtils.release(target);
    }

    boolean isIdle() {
      return opType == 0;
    }

    void setIntOp(int value) {
      this.intValue = value;
      opType = 1;
    }

    void setStringOp(String value, String assembledXml,
            boolean encoded, long length, String contentType) {
      this.stringValue = value;
      this.assembledXml = assembledXml;
      this.encoded = encoded;
      this.length = length;
      this.contentType = contentType;

      opType = 2;
    }

    void setBytesOp(int pos, long offset, byte[] value) {
      // intValue is shared by the int, bytes and close operations; here it carries the position.
      this.intValue = pos;
      this.offset = offset;
      this.bytes = value;

      opType = 3;
    }

    void setCloseOp(int code) {
      this.intValue = code;
      opType = 4;
    }
}
