// A stand-in for Google Talk, used by the tests and for trying SendIM and ListBuddies by hand.
// It is not Google's service: it runs Apache Vysper, an XMPP server, on 127.0.0.1 for the domain
// example.com, with its users, their rosters and the messages sent to them kept in memory. It
// speaks TLS with the self-signed certificate in talk.p12 beside it, which a client must trust.
package googlestub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterGroup;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

/**
 * An XMPP server whose users sign in by X-OAUTH2 with the token they were given. A message to a
 * user who is not signed in is kept for that user, as XMPP servers keep offline messages, and can
 * be read with messages(); run by hand, the stand-in prints each one.
 */
public final class TalkStubServer {
    public static final String DOMAIN = "example.com";
    private final XMPPServer xmpp = new XMPPServer(DOMAIN);
    private final MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
    private final Map<String, List<String>> kept = new ConcurrentHashMap<>();
    private int port;
    private boolean print;

    /** Starts a stand-in on 127.0.0.1 at the given port (0 picks a free one). */
    public static TalkStubServer start(int port) throws Exception {
        TalkStubServer server = new TalkStubServer();
        server.port = port;
        server.xmpp.addEndpoint(server.new Loopback());
        // X-OAUTH2 sends "\0user\0token" as PLAIN sends "\0user\0password": the token is checked as a password.
        server.xmpp.setSASLMechanisms(List.of(new Plain() {
            @Override
            public String getName() {
                return "X-OAUTH2";
            }
        }));
        server.storage.add(server.new Kept());
        server.xmpp.setStorageProviderRegistry(server.storage);
        server.xmpp.setTLSCertificateInfo(TalkStubServer.class.getResourceAsStream("talk.p12"), "standin");
        server.xmpp.start();
        return server;
    }

    /** Where the driver finds it: the value for the system property googleapps.talkserver. */
    public String address() {
        return "127.0.0.1:" + port;
    }

    public void stop() {
        xmpp.stop();
    }

    /** Adds a user, such as ann@example.com, who signs in with the token. */
    public void addUser(String jid, String token) throws Exception {
        ((AccountManagement) storage.retrieve(AccountManagement.class)).addUser(EntityImpl.parse(jid), token);
    }

    /** Puts a contact in the user's roster, with its subscription (none, to, from or both), name and group. */
    public void addContact(String user, String contact, String subscription, String name, String group) throws Exception {
        ((RosterManager) storage.retrieve(RosterManager.class)).addContact(EntityImpl.parse(user), new RosterItem(EntityImpl.parse(contact), name,
                SubscriptionType.valueOf(subscription.toUpperCase()), AskSubscriptionType.NOT_SET, group.isEmpty() ? List.of() : List.of(new RosterGroup(group))));
    }

    /** The messages kept for the user, each as "sender: text". */
    public List<String> messages(String jid) {
        return kept.getOrDefault(jid, List.of());
    }

    /**
     * Vysper's TCP endpoint on 127.0.0.1 alone. Vysper leaves a client's closing </stream:stream>
     * unanswered, so that the client waits for the answer until it times out: here the endpoint
     * answers it and closes the connection.
     */
    private final class Loopback extends IoFilterAdapter implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("streamEnd", this);
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            port = acceptor.getLocalAddress().getPort();
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }

        @Override
        public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
            byte[] bytes = new byte[message instanceof IoBuffer b ? b.remaining() : 0];
            if (message instanceof IoBuffer b) b.duplicate().get(bytes);
            next.messageReceived(session, message);
            if (new String(bytes, StandardCharsets.UTF_8).contains("</stream:stream>")) {
                session.write(IoBuffer.wrap("</stream:stream>".getBytes(StandardCharsets.UTF_8)));
                session.close(false);
            }
        }
    }

    /** Where Vysper hands a stanza for a user who is not signed in. */
    private final class Kept implements OfflineStorageProvider {
        @Override
        public void receive(Stanza stanza) {
            if (!stanza.getName().equals("message") || stanza.getInnerElementsNamed("body").isEmpty()) return;
            String text = stanza.getFrom().getBareJID() + ": " + stanza.getInnerElementsNamed("body").get(0).getInnerText().getText();
            kept.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), k -> new CopyOnWriteArrayList<>()).add(text);
            if (print) System.out.println("to " + stanza.getTo().getBareJID() + " from " + text);
        }

        @Override
        public Collection<Stanza> getStanzasForBareJID(String jid) {
            return List.of();
        }
    }

    /**
     * Arguments: the port (5223 by default), then users as user=token and roster entries as
     * user>contact,subscription,name,group, for instance
     * 5223 ann@example.com=test bob@example.com=t2 "ann@example.com>bob@example.com,both,Bob,Friends"
     */
    public static void main(String[] args) throws Exception {
        TalkStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5223);
        server.print = true;
        for (int k = 1; k < args.length; k++) {
            String[] roster = args[k].split(">", 2), user = args[k].split("=", 2);
            if (roster.length == 2) {
                String[] item = (roster[1] + ",,,").split(",", -1);
                server.addContact(roster[0], item[0], item[1].isEmpty() ? "none" : item[1], item[2], item[3]);
            } else {
                server.addUser(user[0], user.length > 1 ? user[1] : "");
            }
        }
        System.out.println("Google Talk stand-in for " + DOMAIN + " listening on " + server.address());
    }
}
