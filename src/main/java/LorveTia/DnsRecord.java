package LorveTia;

/**
 * One resource record of a DNS response, with its data decoded by type.
 */
class DnsRecord {
    private final int section;
    private final String name;
    private final int type;
    /**
     * The only field that is not final, because setRecordClass may change it after construction.
     */
    private int recordClass;
    private final int ttl;
    private final byte[] recordData;
    private final String text;
    private final String host;
    private final byte[] fieldValue;
    /**
     * The whole flags word of the response, so every record of one reply holds the same value.
     */
    private final int flags;

    /**
     * text is the record's data as text; host the host it points to (MX, CNAME, NS, PTR) or "";
     * fieldValue its main value's bytes; flags those of the response that carried it.
     */
    DnsRecord(int section, String name, int type, int recordClass, int ttl, byte[] recordData,
            String text, String host, byte[] fieldValue, int flags) {
        this.section = section;
        this.name = name;
        this.type = type;
        this.recordClass = recordClass;
        this.ttl = ttl;
        this.recordData = recordData;
        this.text = text;
        this.host = host;
        this.fieldValue = fieldValue;
        this.flags = flags;
    }

    int getSection() { return section; }
    String getName() { return name; }
    int getType() { return type; }
    int getRecordClass() { return recordClass; }
    void setRecordClass(int recordClass) { this.recordClass = recordClass; }
    int getTtl() { return ttl; }
    String getText() { return text; }
    byte[] getFieldValue() { return fieldValue; }
    byte[] getRecordData() { return recordData; }
    /**
     * The length of the raw data, so recordData must not be null.
     */
    int getLength() { return recordData.length; }
    String getHost() { return host; }
    int getFlags() { return flags; }
}
