// A stand-in for Google Talk, used by the tests and for trying SendIM and ListBuddies by hand.
// It is not Google's service: it is a small XMPP server of its own, on the JDK alone, on 127.0.0.1
// for the domain example.com, with a thread per client. It does what the Smack client of SendIM and
// ListBuddies uses: STARTTLS (with the self-signed certificate in talk.p12 beside it, which a
// client must trust), sign-in by X-OAUTH2, resource binding, the roster, the users' vCards (their
// nicknames) and message delivery. Its users, their nicknames and rosters and the messages sent to
// them are kept in memory.
package googlestub;

import static googlestub.ContactsApi.esc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XMPP server whose users sign in by X-OAUTH2 with the token they were given. A message to a
 * user who is signed in goes to each of that user's connections; to a user who is not, it is kept
 * for that user, as XMPP servers keep offline messages, and can be read with messages(); run by
 * hand, the stand-in prints each one.
 */
public final class TalkStubServer {
    public static final String DOMAIN = "example.com";
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> nicknames = new ConcurrentHashMap<>();
    private final Map<String, List<String>> rosters = new ConcurrentHashMap<>();
    private final Map<String, List<String>> kept = new ConcurrentHashMap<>();
    private final Set<Client> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;
    private SSLSocketFactory tls;
    private boolean print;

    /** Starts a stand-in on 127.0.0.1 at the given port (0 picks a free one). */
    public static TalkStubServer start(int port) throws Exception {
        TalkStubServer server = new TalkStubServer();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(TalkStubServer.class.getResourceAsStream("talk.p12"), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server.tls = context.getSocketFactory();
        server.listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                for (;;) {
                    Client client = server.new Client(server.listener.accept());
                    server.clients.add(client);
                    Thread thread = new Thread(client, "talk client");
                    thread.setDaemon(true);
                    thread.start();
                }
            } catch (IOException closed) {
                // stop() closed the listener.
            }
        }, "talk listener").start();
        return server;
    }

    /** Where the driver finds it: the value for the system property googleapps.talkserver. */
    public String address() {
        return "127.0.0.1:" + listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
            for (Client client : clients) client.socket.close();
        } catch (IOException ex) {
            // Closed already.
        }
    }

    /** Adds a user, such as ann@example.com, who signs in with the token. */
    public void addUser(String jid, String token) {
        tokens.put(jid, token);
    }

    /** Gives the user's vCard the nickname. */
    public void setNickname(String jid, String nickname) {
        nicknames.put(jid, nickname);
    }

    /** Puts a contact in the user's roster, with its subscription (none, to, from or both), name and group. */
    public void addContact(String user, String contact, String subscription, String name, String group) {
        rosters.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add("<item jid='" + esc(contact) + "' name='" + esc(name)
                + "' subscription='" + esc(subscription.toLowerCase()) + "'>" + (group.isEmpty() ? "" : "<group>" + esc(group) + "</group>") + "</item>");
    }

    /** The messages kept for the user, each as "sender: text". */
    public List<String> messages(String jid) {
        return kept.getOrDefault(jid, List.of());
    }

    private static String bare(String jid) {
        return jid.indexOf('/') < 0 ? jid : jid.substring(0, jid.indexOf('/'));
    }

    /** Hands a message on to the recipient's connections, or keeps it when the recipient is not signed in. */
    private void deliver(String from, String to, String body) throws IOException {
        boolean sent = false;
        for (Client client : clients) {
            if (client.jid != null && (client.jid.equals(to) || bare(client.jid).equals(to))) {
                client.send("<message from='" + esc(from) + "' to='" + esc(client.jid) + "' type='chat'><body>" + esc(body) + "</body></message>");
                sent = true;
            }
        }
        if (sent) return;
        // A message to someone with no account here is kept all the same. An XMPP server answers a
        // message to a user it does not know with a service-unavailable error.
        kept.computeIfAbsent(bare(to), k -> new CopyOnWriteArrayList<>()).add(bare(from) + ": " + body);
        if (print) System.out.println("to " + bare(to) + " from " + bare(from) + ": " + body);
    }

    /** One client's connection, read on its own thread. */
    private final class Client implements Runnable {
        private volatile Socket socket;
        private InputStream in;
        private OutputStream out;
        private String user;
        private volatile String jid;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        public void run() {
            try {
                for (String unit; (unit = next()) != null;) {
                    if (unit.startsWith("<stream:stream")) {
                        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
                                + DOMAIN + "' id='" + UUID.randomUUID() + "' version='1.0' xml:lang='en'><stream:features>"
                                + (!(socket instanceof SSLSocket) ? "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>"
                                : user == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>X-OAUTH2</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>") + "</stream:features>");
                        continue;
                    }
                    if (unit.equals("</stream:stream>")) {
                        send("</stream:stream>");
                        return;
                    }
                    Element stanza = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(unit))).getDocumentElement();
                    switch (stanza.getTagName()) {
                    case "starttls":
                        send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                        SSLSocket secure = (SSLSocket) tls.createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                        secure.setUseClientMode(false);
                        secure.startHandshake();
                        socket = secure;
                        in = new BufferedInputStream(secure.getInputStream());
                        out = secure.getOutputStream();
                        break;
                    case "auth":
                        // X-OAUTH2 sends base64 of "\0user\0token".
                        String[] parts = new String(Base64.getMimeDecoder().decode(stanza.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
                        String name = parts.length != 3 ? "" : parts[1].contains("@") ? parts[1] : parts[1] + "@" + DOMAIN;
                        if (parts.length == 3 && parts[2].equals(tokens.get(name))) {
                            user = name;
                            send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                        } else {
                            send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                        }
                        break;
                    case "iq":
                        iq(stanza);
                        break;
                    case "message":
                        Node body = stanza.getElementsByTagName("body").item(0);
                        // A message without a body is dropped here, whereas an XMPP server routes
                        // a message stanza whatever it holds.
                        if (jid != null && body != null) deliver(jid, stanza.getAttribute("to"), body.getTextContent());
                        break;
                    default:
                        // Presence: nobody here is told of it.
                    }
                }
            } catch (Exception ex) {
                // The client went away, or sent what is not XML.
            } finally {
                clients.remove(this);
                try {
                    socket.close();
                } catch (IOException ex) {
                    // Closed already.
                }
            }
        }

        /** Answers an IQ: binding, a session, the roster get, a user's vCard get; any other get or set gets an error. */
        private void iq(Element iq) throws IOException {
            String type = iq.getAttribute("type");
            Node child = iq.getFirstChild();
            while (child != null && child.getNodeType() != Node.ELEMENT_NODE) child = child.getNextSibling();
            String query = child == null ? "" : child.getNodeName() + " " + ((Element) child).getAttribute("xmlns");
            if (user == null || !(type.equals("get") || type.equals("set"))) return;
            boolean bind = type.equals("set") && query.equals("bind urn:ietf:params:xml:ns:xmpp-bind") && jid == null;
            if (bind) {
                Node resource = ((Element) child).getElementsByTagName("resource").item(0);
                jid = user + "/" + (resource != null && !resource.getTextContent().isBlank() ? resource.getTextContent().trim() : UUID.randomUUID());
            }
            String head = "<iq type='result' id='" + esc(iq.getAttribute("id")) + "'" + (iq.hasAttribute("to") ? " from='" + esc(iq.getAttribute("to")) + "'" : "")
                    + (jid != null ? " to='" + esc(jid) + "'" : "") + ">";
            if (bind) {
                send(head + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind></iq>");
            } else if (type.equals("set") && query.equals("session urn:ietf:params:xml:ns:xmpp-session")) {
                send(head + "</iq>");
            } else if (type.equals("get") && query.equals("query jabber:iq:roster") && jid != null) {
                send(head + "<query xmlns='jabber:iq:roster'>" + String.join("", rosters.getOrDefault(user, List.of())) + "</query></iq>");
            } else if (type.equals("get") && query.equals("vCard vcard-temp") && tokens.containsKey(bare(iq.getAttribute("to")))) {
                String nickname = nicknames.get(bare(iq.getAttribute("to")));
                send(head + "<vCard xmlns='vcard-temp'>" + (nickname == null ? "" : "<NICKNAME>" + esc(nickname) + "</NICKNAME>") + "</vCard></iq>");
            } else {
                // A roster set, which an XMPP server must accept to add or remove a contact, also
                // ends here with an error, so a roster changes only through addContact.
                send(head.replace("type='result'", "type='error'") + "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        /**
         * The next unit at the stream's top level, as text: a stream header, the stream's end or a
         * whole stanza; null at the end of input. It reads no further than that unit, so that a
         * stream restarted after TLS or sign-in is read afresh.
         */
        private String next() throws IOException {
            ByteArrayOutputStream stanza = new ByteArrayOutputStream();
            int depth = 0;
            for (int c; (c = in.read()) != -1;) {
                if (c != '<') {
                    if (depth > 0) stanza.write(c);
                    continue;
                }
                ByteArrayOutputStream tag = new ByteArrayOutputStream();
                tag.write(c);
                for (int quote = 0; c != '>' || quote != 0;) {
                    if ((c = in.read()) == -1) return null;
                    tag.write(c);
                    if (c == '\'' || c == '"') quote = quote == 0 ? c : quote == c ? 0 : quote;
                }
                String text = tag.toString(StandardCharsets.UTF_8);
                if (depth == 0 && text.startsWith("<?")) continue;
                if (depth == 0 && (text.startsWith("<stream:stream") || text.startsWith("</stream:stream"))) return text;
                stanza.writeBytes(tag.toByteArray());
                depth += text.startsWith("</") ? -1 : text.endsWith("/>") ? 0 : 1;
                if (depth == 0) return stanza.toString(StandardCharsets.UTF_8);
            }
            return null;
        }
    }

    /**
     * Arguments: the port (5223 by default), then users as user=token or user=token,nickname and
     * roster entries as user>contact,subscription,name,group, for instance
     * 5223 ann@example.com=test bob@example.com=t2,Bobby "ann@example.com>bob@example.com,both,Bob,Friends"
     */
    public static void main(String[] args) throws Exception {
        TalkStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5223);
        server.print = true;
        for (int k = 1; k < args.length; k++) {
            String[] roster = args[k].split(">", 2), user = args[k].split("[=,]", 3);
            if (roster.length == 2) {
                String[] item = (roster[1] + ",,,").split(",", -1);
                server.addContact(roster[0], item[0], item[1].isEmpty() ? "none" : item[1], item[2], item[3]);
            } else {
                server.addUser(user[0], user.length > 1 ? user[1] : "");
                if (user.length > 2) server.setNickname(user[0], user[2]);
            }
        }
        System.out.println("Google Talk stand-in for " + DOMAIN + " listening on " + server.address());
    }
}
