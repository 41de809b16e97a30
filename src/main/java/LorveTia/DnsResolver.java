package LorveTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * DNS over UDP: sends a query for a name and record type to the server that setServerAddress
 * names ("host" or "host:port", port 53 by default), waits for the answer on the session's
 * timeout clock and keeps the records it holds.
 */
class DnsResolver extends ExpectSession {
    /**
     * Indexed by the reply's RCODE, the low four bits of the flags. Index 0 means no error and is
     * never shown. Codes from 6 up get "Error n.".
     */
    private static final String[] RCODE_TEXT = { "", "Format error.", "Server failure.",
            "No such domain.", "Not implemented.", "Refused." };

    /** Set while DnsMessage applies its defaults. */
    public boolean initializing = false;

    private final DnsEventHandler handler;
    private String serverAddress = "";
    private int port = 53;
    private String name = "";
    private String hostName = "";
    private String searchPath = "";
    private int queryType = DnsMessage.TYPE_ADDRESS;
    private int queryId = 0;
    private int section = DnsMessage.SECTION_ANSWER;
    private boolean authoritativeAnswer = false;
    /**
     * The records of the last reply, from all three sections. getRecords filters them by section.
     */
    private Vector received = new Vector();

    DnsResolver(DnsEventHandler handler, Object lock) {
        super(lock);
        this.handler = handler;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getQueryType() { return queryType; }
    public void setQueryType(int type) { queryType = type; }
    /**
     * The record type and the query type are one value.
     */
    public int getRecordType() { return queryType; }
    public void setRecordType(int type) { queryType = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHostName() { return hostName; }
    /**
     * Always true, because every query sets the recursion-desired bit.
     */
    public boolean isRecursive() { return true; }
    public int getPort() { return port; }
    public String getServerAddress() { return serverAddress; }
    public int getSection() { return section; }
    public void setSection(int section) { this.section = section; }
    public boolean isAuthoritativeAnswer() { return authoritativeAnswer; }
    public void setAuthoritativeAnswer(boolean answer) { authoritativeAnswer = answer; }
    public int getQueryId() { return queryId; }
    public void setQueryId(int id) { queryId = id; }
    public void setSearchPath(String domain) { searchPath = domain == null ? "" : domain; }

    public void setServerAddress(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            // A non-numeric port throws NumberFormatException. Without a colon, port keeps its
            // previous value.
            port = Integer.parseInt(address.substring(colon + 1).trim());
            address = address.substring(0, colon);
        }
        serverAddress = address.trim();
    }

    /** The received records of the chosen section. */
    public Vector getRecords() {
        Vector records = new Vector();
        for (int i = 0; i < received.size(); i++) {
            if (((DnsRecord) received.elementAt(i)).getSection() == section)
                records.addElement(received.elementAt(i));
        }
        return records;
    }

    /** The id is not used: the data names the option, as configure takes it. */
    public String getOption(int optionID, String data) {
        return configure(data);
    }

    public void reset() {
        // serverAddress, port and searchPath are kept. Only the per-query state goes back to its
        // defaults.
        received = new Vector();
        name = "";
        hostName = "";
        queryType = DnsMessage.TYPE_ADDRESS;
        queryId = 0;
        section = DnsMessage.SECTION_ANSWER;
        authoritativeAnswer = false;
    }

    /** Drops the received records; no socket stays open between queries. */
    public void release() {
        // The per-query settings stay; only the records go.
        received = new Vector();
    }

    /** The first address that an A query for host gives. */
    public String resolve(String host) throws Pkcs12Exception {
        // Overwrites name and queryType, which stay set after the call.
        name = host;
        queryType = DnsMessage.TYPE_ADDRESS;
        sendQuery();
        for (int i = 0; i < received.size(); i++) {
            DnsRecord record = (DnsRecord) received.elementAt(i);
            // Only the first A record of the answer section counts. Answers of other types, such
            // as CNAME, are passed over.
            if (record.getSection() == DnsMessage.SECTION_ANSWER && record.getType() == DnsMessage.TYPE_ADDRESS)
                return record.getText();
        }
        throw new Pkcs12Exception(3, "No address for " + host + ".");
    }

    public void sendQuery() throws Pkcs12Exception {
        if (serverAddress.length() == 0)
            throw new Pkcs12Exception(6, "No DNS server is set.");
        // An id of 0 means none is set. A random id from 1 to 65535 is then picked and kept for
        // later queries until reset.
        if (queryId == 0)
            queryId = 1 + new Random().nextInt(65535);
        String qname = (searchPath.length() > 0 && name.indexOf('.') < 0) ? name + "." + searchPath : name;
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        // The header is the id, the flags, one question, and zero answer, authority and additional
        // records, each a 16-bit big-endian word.
        writeShort(query, queryId);
        writeShort(query, 0x0100); // a standard query, recursion desired
        writeShort(query, 1);
        writeShort(query, 0);
        writeShort(query, 0);
        writeShort(query, 0);
        // Each label is written as its length byte and then its ASCII bytes, and a zero byte ends
        // the name. "mail.example.com" becomes 4 mail 7 example 3 com 0. split drops a trailing
        // empty label.
        for (String label : qname.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            query.write(bytes.length);
            query.write(bytes, 0, bytes.length);
        }
        query.write(0);
        writeShort(query, queryType);
        // Class 1 is IN.
        writeShort(query, 1);
        byte[] reply;
        // closeRecordFile in the finally block matches this call on every way out of the try.
        openRecordFile();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Once connected, the socket receives datagrams only from the server's address and
            // port.
            socket.connect(InetAddress.getByName(serverAddress), port);
            socket.send(new DatagramPacket(query.toByteArray(), query.size()));
            recordExchange(1, query.toByteArray(), 0, query.size());
            // The short 20 ms receive timeout lets the loop call waitForTimeout between tries.
            // That way the session's clock, not the socket, ends the wait.
            socket.setSoTimeout(20);
            // 65535 bytes hold any UDP payload.
            DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
            // The clock restarts right after sending, so the timeout counts from the query.
            resetTimer();
            while (true) {
                try {
                    socket.receive(packet);
                    // A reply shorter than the 12-byte header, or with another id, is dropped and
                    // the wait goes on.
                    if (packet.getLength() >= 12 && readShort(packet.getData(), 0) == queryId)
                        break;
                } catch (SocketTimeoutException e) {
                    waitForTimeout();
                }
            }
            // Only the received length is kept, not the whole 65535-byte buffer.
            reply = Arrays.copyOf(packet.getData(), packet.getLength());
            recordExchange(0, reply, 0, reply.length);
        } catch (IOException e) {
            throw new Pkcs12Exception(7, "Cannot query " + serverAddress + ": " + e.getMessage());
        } finally {
            closeRecordFile();
        }
        readReply(reply);
    }

    private void readReply(byte[] msg) throws Pkcs12Exception {
        int flags = readShort(msg, 2);
        // 0x0400 is the AA (authoritative answer) bit and 0x0200 is TC (truncated). A truncated
        // reply is still parsed, with a warning.
        authoritativeAnswer = (flags & 0x0400) != 0;
        if ((flags & 0x0200) != 0)
            handler.notifyWarning(8, "The response was truncated.");
        // RCODE is the low four bits of the flags, so 3 gives "No such domain.".
        int rcode = flags & 0x0F;
        if (rcode != 0)
            throw new Pkcs12Exception(rcode, name + ": " + (rcode < RCODE_TEXT.length ? RCODE_TEXT[rcode] : "Error " + rcode + "."));
        // pos is a one-element array so that readName can move it. The question section starts
        // after the 12-byte header.
        int[] pos = { 12 };
        // Cleared only here, so a reply with an error code leaves the earlier query's records in
        // place.
        received = new Vector();
        for (int q = readShort(msg, 4); q > 0; q--) {
            // hostName ends up as the last question's name. Each question is followed by 4 bytes
            // of type and class.
            hostName = readName(msg, pos);
            pos[0] += 4;
        }
        // The answer, authority and additional counts, so sec 0, 1 and 2 follow the reply's order.
        int[] counts = { readShort(msg, 6), readShort(msg, 8), readShort(msg, 10) };
        for (int sec = 0; sec < 3; sec++) {
            for (int n = 0; n < counts[sec]; n++) {
                String owner = readName(msg, pos);
                int type = readShort(msg, pos[0]);
                int rrClass = readShort(msg, pos[0] + 2);
                // The TTL is 32 bits built from two shorts: 0x0001 and 0x5180 give 86400. A value
                // with the top bit set comes out negative.
                int ttl = ((readShort(msg, pos[0] + 4) << 16) | readShort(msg, pos[0] + 6));
                int length = readShort(msg, pos[0] + 8);
                int start = pos[0] + 10;
                // pos moves past the data by its stated length whatever the type. Names inside the
                // data are read through the separate cursor at, so they never shift pos.
                pos[0] = start + length;
                byte[] data = Arrays.copyOfRange(msg, start, start + length);
                String host = "";
                String text;
                byte[] value = null;
                int[] at = { start };
                switch (type) {
                    case DnsMessage.TYPE_ADDRESS:
                    case DnsMessage.TYPE_AAAA:
                        try {
                            // getByAddress takes 4 bytes as IPv4 and 16 as IPv6. Any other length
                            // throws UnknownHostException, which is an IOException.
                            text = InetAddress.getByAddress(data).getHostAddress();
                        } catch (IOException e) {
                            throw new Pkcs12Exception(1, "Bad address record for " + owner + ".");
                        }
                        break;
                    case DnsMessage.TYPE_MX:
                        // MX data is a 16-bit preference followed by the exchange host, so
                        // preference 10 gives "10 mail.example.com".
                        at[0] += 2;
                        host = readName(msg, at);
                        text = readShort(msg, start) + " " + host;
                        break;
                    case DnsMessage.TYPE_NS:
                    case DnsMessage.TYPE_CNAME:
                    case DnsMessage.TYPE_POINTER:
                        host = readName(msg, at);
                        text = host;
                        break;
                    case DnsMessage.TYPE_TEXT:
                        ByteArrayOutputStream strings = new ByteArrayOutputStream();
                        // TXT data is a run of length-prefixed strings, joined with no separator:
                        // 3 abc 2 de gives "abcde".
                        for (int i = 0; i < length; i += 1 + (data[i] & 0xFF))
                            strings.write(data, i + 1, data[i] & 0xFF);
                        value = strings.toByteArray();
                        text = new String(value, StandardCharsets.UTF_8);
                        break;
                    default:
                        // Other types come out as lowercase hex of the raw data.
                        StringBuilder hex = new StringBuilder();
                        for (byte b : data)
                            hex.append(String.format("%02x", b & 0xFF));
                        text = hex.toString();
                }
                // A record without a value of its own takes its host, or its text when it has no
                // host.
                if (value == null)
                    value = (host.length() > 0 ? host : text).getBytes(StandardCharsets.UTF_8);
                received.addElement(new DnsRecord(sec, owner, type, rrClass, ttl, data, text, host, value, flags));
                // The warning flag is always false here, because truncation is reported once
                // through notifyWarning.
                handler.notifyRecord(sec, owner, rrClass, text, false);
            }
        }
    }

    /** Reads a name at pos[0], following compression pointers, and moves pos past it. */
    private static String readName(byte[] msg, int[] pos) {
        StringBuilder name = new StringBuilder();
        int p = pos[0];
        boolean jumped = false;
        // A length byte with both top bits set (0xC0) is a pointer. Its 14 low bits are an offset
        // from the start of the message.
        for (int len = msg[p] & 0xFF; len != 0; len = msg[p] & 0xFF) {
            if ((len & 0xC0) == 0xC0) {
                // Only the first pointer decides where the caller resumes, two bytes after that
                // pointer.
                if (!jumped)
                    pos[0] = p + 2;
                jumped = true;
                p = readShort(msg, p) & 0x3FFF;
                continue;
            }
            if (name.length() > 0)
                name.append('.');
            name.append(new String(msg, p + 1, len, StandardCharsets.US_ASCII));
            p += 1 + len;
        }
        // With no pointer, the caller resumes past the zero byte that ends the name.
        if (!jumped)
            pos[0] = p + 1;
        return name.toString();
    }

    private static int readShort(byte[] msg, int at) {
        // Big-endian and unsigned: the bytes 0x12 0x34 give 0x1234 (4660).
        return ((msg[at] & 0xFF) << 8) | (msg[at + 1] & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Writes the high byte, then the low one. write keeps only the low 8 bits of each.
        out.write(value >> 8);
        out.write(value);
    }
}
