package LorveTia;

import java.io.UnsupportedEncodingException;

/**
 * Wraps a DNS resolver: sends DNS queries and reports the received records.
 */
public class DnsMessage implements DnsEventHandler {
    // Resource record types
    /** Internet address */
    public final static int TYPE_ADDRESS = 1;
    /** Name server */
    public final static int TYPE_NS = 2;
    /** Mail destination */
    public final static int TYPE_MD = 3;
    /** Mail forward */
    public final static int TYPE_MF = 4;
    /** Canonical name */
    public final static int TYPE_CNAME = 5;
    /** Start of authority */
    public final static int TYPE_SOA = 6;
    /**
     * These record types have no name comment but are still mapped by getRecordTypeName and
     * setRecordTypeName.
     */
    public final static int TYPE_MAIL_BOX = 7;
    public final static int TYPE_MAIL_GROUP = 8;
    public final static int TYPE_MR = 9;
    public final static int TYPE_NULL = 10;
    /** Well known service */
    public final static int TYPE_WKS = 11;
    /** Domain name pointer */
    public final static int TYPE_POINTER = 12;
    /** Host information */
    public final static int TYPE_HOST_INFO = 13;
    public final static int TYPE_MAIL_INFO = 14;
    /** Mail exchange */
    public final static int TYPE_MX = 15;
    /** Text strings */
    public final static int TYPE_TEXT = 16;
    public final static int TYPE_RP = 17;
    public final static int TYPE_AFSDB = 18;
    public final static int TYPE_X25 = 19;
    public final static int TYPE_ISDN = 20;
    public final static int TYPE_RT = 21;
    /** IPv6 address */
    public final static int TYPE_AAAA = 28;
    /** Location of services */
    public final static int TYPE_SRV = 33;
    /** Naming Authority Pointer */
    public final static int TYPE_NAPTR = 35;
    public final static int TYPE_CERT = 37;
    /** Reverse lookup */
    public final static int TYPE_REV_LOOKUP = 100;

    // DNS message sections
    public final static int SECTION_ANSWER = 0;
    public final static int SECTION_NAME_SERVER = 1;
    public final static int SECTION_ADDITIONAL = 2;

    private DnsResolver resolver = null;
    private DnsListener listener = null;

    /**
     * Creates a new DnsMessage object with default properties.
     */
    public DnsMessage() {
        // Without a listener, resolver notifications are dropped.
        this(null);
    }

    /**
     * Creates a new DnsMessage object with default properties, reporting to the given listener.
     */
    public DnsMessage(DnsListener listener) {
        this.listener = listener;
        try {
            // This object is passed to the resolver twice, so it receives the resolver's
            // notifications through notifyWarning and notifyRecord.
            resolver = new DnsResolver(this, this);
            // The initializing flag is set around the default setters and cleared after the try
            // block, even when a Pkcs12Exception is caught.
            resolver.initializing = true;
            resolver.setEnabled(false);
            // The default timeout is 60.
            resolver.setTimeout(60);
        } 
        catch (Pkcs12Exception e) {}

        // This runs after the try block even if a setter threw, so the flag is always cleared on
        // construction.
        resolver.initializing = false;
    }

    /** Sets the listener which receives the resolver's notifications. */
    public void setListener(DnsListener listener) {
        this.listener = listener;
    }

    //----------------------Message
    /**
     * The type of record which is requested by this query.
     */
    public int getQueryType() {
        return resolver.getQueryType();
    }

    /**
     * The type of record which is requested by this query.
     */
    public void setQueryType(int recordType) {
        try {
            resolver.setQueryType(recordType);
        } 
        catch (Pkcs12Exception e) {
            // The checked Pkcs12Exception is wrapped in an unchecked exception, so setters need no
            // throws clause.
            throw new WrappedApiException(e);
        }
    }

    /** The domain name to be resolved.
     */
    public String getName() {
        return resolver.getName();
    }

    /** The domain name to be resolved.
     */
    public void setName(String name) {
        try {
            resolver.setName(name);
        }
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    /** Indicates whether this DNS query is performed recursively or not.
     */
    public boolean isRecursive() {
        return resolver.isRecursive();
    }


    //--------------------------------------------------------------------------
    // DNS server info
    /**
     * The address of the DNS server which performs the resolution.
     */
    public String getServerAddress() {
        return resolver.getServerAddress();
    }

    /**
     * The address of the DNS server which performs the resolution.
     */
    public void setServerAddress(String dnsServer) {
        try {
            resolver.setServerAddress(dnsServer);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    //--------------------------------------------------------------------------
    /** The DNS resource record type.
     */
    public int getRecordType() {
        return resolver.getRecordType();
    }

    /** The DNS resource record type, as its name.
     */
    public String getRecordTypeName() {
        // Any record type not listed below is rejected with a WrappedApiException rather than
        // a fallback name.
        try {
            int value = getRecordType();
            switch (value) {
                case TYPE_ADDRESS:
                    return "ADDRESS";
                case TYPE_NS:
                    return "NS";
                case TYPE_MD:
                    return "MD";
                case TYPE_MF:
                    return "MF";
                case TYPE_CNAME:
                    return "CNAME";
                case TYPE_SOA:
                    return "SOA";
                case TYPE_MAIL_BOX:
                    return "MAIL_BOX";
                case TYPE_MAIL_GROUP:
                    return "MAIL_GROUP";
                case TYPE_MR:
                    return "MR";
                case TYPE_NULL:
                    return "NULL";
                case TYPE_WKS:
                    return "WKS";
                case TYPE_POINTER:
                    return "POINTER";
                case TYPE_HOST_INFO:
                    return "HOST_INFO";
                case TYPE_MAIL_INFO:
                    return "MAIL_INFO";
                case TYPE_MX:
                    return "MX";
                case TYPE_TEXT:
                    return "TEXT";
                case TYPE_RP:
                    return "RP";
                case TYPE_AFSDB:
                    return "AFSDB";
                case TYPE_X25:
                    return "X25";
                case TYPE_ISDN:
                    return "ISDN";
                case TYPE_RT:
                    return "RT";
                case TYPE_AAAA:
                    return "AAAA";
                case TYPE_SRV:
                    return "SRV";
                case TYPE_NAPTR:
                    return "NAPTR";
                case TYPE_CERT:
                    return "CERT";
                case TYPE_REV_LOOKUP:
                    return "REV_LOOKUP";
                default:
                    // Thrown inside the try, so it reaches the caller wrapped by the catch below.
                    throw new Pkcs12Exception("The Enum value '" + value + "' is invalid.");
            }
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    /** The DNS resource record type.
     */
    public void setRecordType(int type) {
        try {
            resolver.setRecordType(type);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    /** Sets the DNS resource record type by its name.
     */
    public void setRecordTypeName(String type) {
        try {
            // A null name is rejected before any comparison so equalsIgnoreCase is never called on
            // null.
            if (type == null) {
                throw new Pkcs12Exception("The Enum string value can't be null.");
            } else if (type.equalsIgnoreCase("ADDRESS")) {
                setRecordType(TYPE_ADDRESS);
            } else if (type.equalsIgnoreCase("NS")) {
                setRecordType(TYPE_NS);
            } else if (type.equalsIgnoreCase("MD")) {
                setRecordType(TYPE_MD);
            } else if (type.equalsIgnoreCase("MF")) {
                setRecordType(TYPE_MF);
            } else if (type.equalsIgnoreCase("CNAME")) {
                setRecordType(TYPE_CNAME);
            } else if (type.equalsIgnoreCase("SOA")) {
                setRecordType(TYPE_SOA);
            } else if (type.equalsIgnoreCase("MAIL_BOX")) {
                setRecordType(TYPE_MAIL_BOX);
            } else if (type.equalsIgnoreCase("MAIL_GROUP")) {
                setRecordType(TYPE_MAIL_GROUP);
            } else if (type.equalsIgnoreCase("MR")) {
                setRecordType(TYPE_MR);
            } else if (type.equalsIgnoreCase("NULL")) {
                setRecordType(TYPE_NULL);
            } else if (type.equalsIgnoreCase("WKS")) {
                setRecordType(TYPE_WKS);
            } else if (type.equalsIgnoreCase("POINTER")) {
                setRecordType(TYPE_POINTER);
            } else if (type.equalsIgnoreCase("HOST_INFO")) {
                setRecordType(TYPE_HOST_INFO);
            } else if (type.equalsIgnoreCase("MAIL_INFO")) {
                setRecordType(TYPE_MAIL_INFO);
            } else if (type.equalsIgnoreCase("MX")) {
                setRecordType(TYPE_MX);
            } else if (type.equalsIgnoreCase("TEXT")) {
                setRecordType(TYPE_TEXT);
            } else if (type.equalsIgnoreCase("RP")) {
                setRecordType(TYPE_RP);
            } else if (type.equalsIgnoreCase("AFSDB")) {
                setRecordType(TYPE_AFSDB);
            } else if (type.equalsIgnoreCase("X25")) {
                setRecordType(TYPE_X25);
            } else if (type.equalsIgnoreCase("ISDN")) {
                setRecordType(TYPE_ISDN);
            } else if (type.equalsIgnoreCase("RT")) {
                setRecordType(TYPE_RT);
            } else if (type.equalsIgnoreCase("AAAA")) {
                setRecordType(TYPE_AAAA);
            } else if (type.equalsIgnoreCase("SRV")) {
                setRecordType(TYPE_SRV);
            } else if (type.equalsIgnoreCase("NAPTR")) {
                setRecordType(TYPE_NAPTR);
            } else if (type.equalsIgnoreCase("CERT")) {
                setRecordType(TYPE_CERT);
            } else if (type.equalsIgnoreCase("REV_LOOKUP")) {
                setRecordType(TYPE_REV_LOOKUP);
            } else {
                // Unknown names never change the record type.
                throw new Pkcs12Exception("The Enum string value '" + type + "' is invalid.");
            }
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    // Returns the number of received resource records.
    public int getRecordCount() {
        // Every per-record accessor below indexes this list; valid indexes run from 0 to
        // getRecordCount() - 1.
        return resolver.getRecords().size();
    }

    // The host name which this resource record refers to.
    public String getRecordName(int recordIndex) {
        // An index outside the list throws ArrayIndexOutOfBoundsException from elementAt.
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getName();
    }

    // The class code for this record.
    public int getRecordClass(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getRecordClass();
    }

    // The "Time to Live" field of this record.
    public int getRecordTtl(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getTtl();
    }

    public void setRecordClass(int recordIndex, int recordClass) {
        try {
            ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).setRecordClass(recordClass);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    // The textual form of the resource record data.
    public String getRecordText(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getText();
    }

    // The raw field value bytes of this record.
    public byte[] getRecordRawData(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getFieldValue();
    }

    // Returns the field value bytes decoded with the resolver's charset.
    public String getRecordDataString(int recordIndex) {
        // The charset is read before the try so it is available to the error message.
        String encoding = resolver.getCharset();
        try {
            byte[] fieldValue = ((DnsRecord) resolver.getRecords().elementAt(recordIndex))
                    .getFieldValue();

            // This compares references, not contents, so an empty charset that is a different
            // String instance is still passed to new String.
            return encoding != "" ? new String(fieldValue, encoding)
                    : new String(fieldValue);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        } 
        catch (UnsupportedEncodingException e) {
            // An unknown charset name is reported as a wrapped Pkcs12Exception that includes the
            // charset.
            throw new WrappedApiException(new Pkcs12Exception(
                    "Cannot get Records_FieldValue as String using charset '"
                            + encoding + "'. " + e.getMessage()));
        }
    }

    // The raw record data bytes of this record.
    public byte[] getRecordDataBytes(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getRecordData();
    }

    // Returns the record data bytes decoded with the resolver's charset.
    public String getRecordDataAsString(int recordIndex) {
        String encoding = resolver.getCharset();
        try {
            byte[] fieldValue = ((DnsRecord) resolver.getRecords().elementAt(recordIndex))
                    .getRecordData();

            // Same reference comparison as in getRecordDataString, here applied to the record data
            // bytes.
            return encoding != "" ? new String(fieldValue, encoding)
                    : new String(fieldValue);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        } 
        catch (UnsupportedEncodingException e) {
            throw new WrappedApiException(new Pkcs12Exception(
                    "Cannot get Records_RecordData as String using charset '"
                            + encoding + "'. " + e.getMessage()));
        }
    }

    // The length of this resource record's data.
    public int getRecordLength(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getLength();
    }

    // The target host of this record.
    public String getRecordHost(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getHost();
    }
    // The Flags field of this resource record.
    public int getRecordFlags(int recordIndex) {
        return ((DnsRecord) resolver.getRecords().elementAt(recordIndex)).getFlags();
    }

    // The section of the DNS response.
    public int getSection() {
        return resolver.getSection();
    }

    // The section of the DNS response, as its name.
    public String getSectionName() {
        // Only the three SECTION_ values have names; any other value throws a wrapped exception.
        try {
            int value = getSection();
            switch (value) {
                case SECTION_ANSWER:
                    return "ANSWER_SECTION";
                case SECTION_NAME_SERVER:
                    return "NAME_SERVER_SECTION";
                case SECTION_ADDITIONAL:
                    return "ADDITIONAL_RECORDS_SECTION";
                default:
                    throw new Pkcs12Exception("The Enum value '" + value + "' is invalid.");
            }
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    // Sets the section of the DNS response.
    public void setSection(int section) {
        try {
            resolver.setSection(section);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    // Sets the section of the DNS response by its name.
    public void setSectionName(String section) {
        // Accepted names are matched ignoring case; null and unknown names throw.
        try {
            if (section == null) {
                throw new Pkcs12Exception("The Enum string value can't be null.");
            } else if (section.equalsIgnoreCase("ANSWER_SECTION")) {
                setSection(SECTION_ANSWER);
            } else if (section.equalsIgnoreCase("NAME_SERVER_SECTION")) {
                setSection(SECTION_NAME_SERVER);
            } else if (section.equalsIgnoreCase("ADDITIONAL_RECORDS_SECTION")) {
                setSection(SECTION_ADDITIONAL);
            } else {
                throw new Pkcs12Exception("The Enum string value '" + section + "' is invalid.");
            }
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    // Indicates whether this is an authoritative answer or not.
    public boolean isAuthoritativeAnswer() {
        return resolver.isAuthoritativeAnswer();
    }

    // Indicates whether this is an authoritative answer or not.
    public void setAuthoritativeAnswer(boolean answer) {
        try {
            resolver.setAuthoritativeAnswer(answer);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    // The query ID of the request or response.
    public int getQueryId() {
        return resolver.getQueryId();
    }

    // The query ID of the request or response.
    public void setQueryId(int id) {
        try {
            resolver.setQueryId(id);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    //--------------------------------------------------------------------------
    // The host name which was queried.
    public String getHostName() {
        return resolver.getHostName();
    }

    public int getPort() {
        return resolver.getPort();
    }

    public int getTimeout() {
        return resolver.getTimeout();
    }

    public void setTimeout(int timeout) {
        try {
            resolver.setTimeout(timeout);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    public String resolve(String host) {
        try {
            return resolver.resolve(host);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    public void sendQuery() {
        try {
            resolver.sendQuery();
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    public String getOption(int optionID, String data) {
        try {
            return resolver.getOption(optionID, data);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    public void reset() {
        try {
            resolver.reset();
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    public void setSearchPath(String domain) {
        try {
            resolver.setSearchPath(domain);
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    public void release() {
        try {
            // The resolver can be null if its constructor threw, so release checks for null first.
            if (resolver != null) resolver.release();
        } 
        catch (Pkcs12Exception e) {
            throw new WrappedApiException(e);
        }
    }

    /**
     * Forwards a notification from the resolver to the listener.
     */
    @Override
    public void notifyWarning(int resultCode, String message) {
        // Notifications are ignored while no listener is set.
        if (listener != null) {
            listener.onWarning(resultCode, message);
        }
    }

    /**
     * Forwards a received record from the resolver to the listener.
     */
    @Override
    public void notifyRecord(int section, String name, int rrClass, String textData, boolean warning) {
        // Record details are forwarded unchanged.
        if (listener != null) {
            listener.onRecord(section, name, rrClass, textData, warning);
        }
    }
}
