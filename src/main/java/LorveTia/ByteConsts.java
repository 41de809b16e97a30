package LorveTia;

/**
 * Shared byte constants.
 */
final class ByteConsts {
    /**
     * One shared zero-length array.
     */
    static final byte[] EMPTY = new byte[0];

    /**
     * Holds constants only, so there are no instances.
     */
    private ByteConsts() {
    }
}
