package LorveTia;

/**
 * Receives a DnsMessage's warnings and records.
 */
public interface DnsListener {
    void onWarning(int resultCode, String message);

    /**
     * Same arguments as DnsEventHandler.notifyRecord.
     */
    void onRecord(int section, String name, int rrClass, String textData, boolean warning);
}
