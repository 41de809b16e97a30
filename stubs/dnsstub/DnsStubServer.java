// A stand-in for a DNS server, used by the tests and for trying DnsMessage by hand.
// It is no real name server: it answers over UDP on 127.0.0.1 from the records it is given
// (A, MX, TXT, CNAME), and says NXDOMAIN for any name it holds no record of.
package dnsstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Answers each query with the records of its name and type. */
public final class DnsStubServer {
    private static final Map<String, Integer> TYPES = Map.of("A", 1, "CNAME", 5, "MX", 15, "TXT", 16);

    private record Rr(String name, int type, String value) {}

    private final DatagramSocket socket;
    private final List<Rr> records = new ArrayList<>();
    private volatile boolean print;

    private DnsStubServer(int port) throws SocketException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    /** Listens on port (0: a free one) until stop. */
    public static DnsStubServer start(int port) throws SocketException {
        DnsStubServer server = new DnsStubServer(port);
        Thread t = new Thread(server::serve, "dns-stand-in");
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** "127.0.0.1:port", the form DnsMessage.setServerAddress takes. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    /** Adds a record: type A, MX, TXT or CNAME; an MX value is "preference host". */
    public synchronized DnsStubServer add(String name, String type, String value) {
        Integer code = TYPES.get(type.toUpperCase(Locale.ROOT));
        if (code == null)
            throw new IllegalArgumentException("type " + type);
        records.add(new Rr(name.toLowerCase(Locale.ROOT), code, value));
        return this;
    }

    public void stop() {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        // args: port, then name type value triples, as in: 8109 a.example A 10.0.0.1
        DnsStubServer server = start(Integer.parseInt(args[0]));
        for (int i = 1; i + 2 < args.length; i += 3)
            server.add(args[i], args[i + 1], args[i + 2]);
        server.print = true;
        System.out.println("DNS stand-in listening on " + server.address());
        try {
            Thread.currentThread().join(); // serves until killed
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void serve() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] reply = answer(buf, p.getLength());
                socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed() && print)
                    System.out.println("bad query: " + e);
            }
        }
    }

    /** The reply to one query: the question copied, then the matching records as answers. */
    private synchronized byte[] answer(byte[] q, int length) throws IOException {
        int p = 12;
        StringBuilder name = new StringBuilder();
        for (int len = q[p] & 0xFF; len != 0; p += 1 + len, len = q[p] & 0xFF)
            name.append(name.length() > 0 ? "." : "").append(new String(q, p + 1, len, StandardCharsets.US_ASCII));
        int qtype = ((q[p + 1] & 0xFF) << 8) | (q[p + 2] & 0xFF);
        int questionEnd = p + 5;
        String qname = name.toString().toLowerCase(Locale.ROOT);
        boolean known = records.stream().anyMatch(r -> r.name.equals(qname));
        // Only records of the asked type answer; a real name server also returns a CNAME held for
        // the name when another type is asked, but here that query gets no answers.
        List<Rr> answers = records.stream().filter(r -> r.name.equals(qname) && r.type == qtype).toList();
        if (print)
            System.out.println("query " + qname + " type " + qtype + ": " + (known ? answers.size() + " record(s)" : "NXDOMAIN"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q, 0, 2);
        put16(out, 0x8400 | (q[2] & 0x01) << 8 | (known ? 0 : 3)); // response, authoritative, RD echoed
        put16(out, 1);
        put16(out, answers.size());
        put16(out, 0);
        put16(out, 0);
        out.write(q, 12, questionEnd - 12);
        for (Rr r : answers) {
            put16(out, 0xC00C); // the name of the question
            put16(out, r.type);
            put16(out, 1);
            put16(out, 0);
            put16(out, 300);
            byte[] data = switch (r.type) {
                case 1 -> InetAddress.getByName(r.value).getAddress();
                case 15 -> {
                    String[] mx = r.value.trim().split("\\s+");
                    ByteArrayOutputStream d = new ByteArrayOutputStream();
                    put16(d, Integer.parseInt(mx[0]));
                    d.writeBytes(name(mx[1]));
                    yield d.toByteArray();
                }
                case 5 -> name(r.value);
                default -> {
                    byte[] t = r.value.getBytes(StandardCharsets.UTF_8);
                    ByteArrayOutputStream d = new ByteArrayOutputStream();
                    for (int i = 0; i < t.length; i += 255) {
                        int n = Math.min(255, t.length - i);
                        d.write(n);
                        d.write(t, i, n);
                    }
                    yield d.toByteArray();
                }
            };
            put16(out, data.length);
            out.writeBytes(data);
        }
        return out.toByteArray();
    }

    private static byte[] name(String host) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String label : host.split("\\.")) {
            byte[] b = label.getBytes(StandardCharsets.US_ASCII);
            out.write(b.length);
            out.writeBytes(b);
        }
        out.write(0);
        return out.toByteArray();
    }

    private static void put16(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }
}
