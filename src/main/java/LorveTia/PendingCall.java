/*
 * Holds one deferred event for a ClientConnection. A queue method records the event kind and its
 * arguments, and run later fires the matching connection callback while holding the connection's
 * syncLock. run resets the kind to zero before dispatching and signals the lock afterwards, so a
 * thread waiting on that lock can then see isDone return true. A new instance counts as done until
 * something is queued.
 */
package LorveTia;

class PendingCall {

  /**
   * Event kind: zero means nothing is pending, and 2 through 8 each select one fire method in run.
   */
  private int callType;
  private ClientConnection connection;
  private Object lock;
  private CodedException error;
  private String errorSource;
  private Object firstArg;
  private Object secondArg;
  private byte[] data;
  private String firstText;
  private String secondText;
  private String thirdText;
  private boolean[] flags;

  void queueError(CodedException error) {
    this.callType = 4;
    this.error = error;
  }

  void queueNamedError(String errorSource, CodedException error) {
    this.callType = 7;
    this.errorSource = errorSource;
    this.error = error;
  }

  void queueStatus(CodedException error) {
    this.callType = 5;
    this.error = error;
  }

  void queueData(byte[] data, String firstText, String secondText, String thirdText, boolean[] flags) {
    this.callType = 3;
    this.data = data;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.flags = flags;
  }

  void queueText(String text) {
    this.callType = 2;
    this.thirdText = text;
  }

  void queueErrorDetails(CodedException error, Object firstArg, Object secondArg) {
    this.callType = 6;
    this.error = error;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
  }

  /**
   * Clears any detail arguments left over from an earlier queueErrorDetails.
   */
  void queueEnd(CodedException error) {
    this.callType = 8;
    this.error = error;
    this.firstArg = null;
    this.secondArg = null;
  }

  PendingCall(ClientConnection connection) {
    this.connection = connection;
    this.lock = connection.syncLock;
  }

  // Dispatches the queued call under the connection lock and clears it.
  void run() {
    synchronized(this.lock) {
      int type = this.callType;
      // Cleared before dispatch, so a second run without a new queue call fires nothing.
      this.callType = 0;
      switch(type) {
        case 2:
          this.connection.fireText(this.thirdText);
          break;
        case 3:
          this.connection.fireData(this.data, this.firstText, this.secondText, this.thirdText, this.flags);
          break;
        case 4:
          this.connection.fireError(this.error);
          break;
        case 5:
          this.connection.fireStatus(this.error);
          break;
        case 6:
          this.connection.fireErrorDetails(this.error, this.firstArg, this.secondArg);
          break;
        case 7:
          this.connection.fireNamedError(this.errorSource, this.error);
          break;
        case 8:
          this.connection.fireEnd(this.error);
      }

      // Signals even when no case matched, so waiters on the lock are woken after every run.
      CollectionUtils.signal(this.lock);
    }
  }

  boolean isDone() {
    return this.callType == 0;
  }
}
