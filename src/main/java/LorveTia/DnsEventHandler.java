package LorveTia;

/**
 * What a DnsResolver reports to: warnings and each record it receives.
 */
interface DnsEventHandler {
    void notifyWarning(int resultCode, String message);

    /**
     * section is 0 for answer, 1 for authority and 2 for additional, as DnsResolver numbers them.
     */
    void notifyRecord(int section, String name, int rrClass, String textData, boolean warning);
}
