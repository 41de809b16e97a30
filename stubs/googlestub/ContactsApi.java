// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers a small slice of the Contacts API v3 (GData, Atom XML) from memory.
package googlestub;

import static googlestub.GoogleStubServer.bool;
import static googlestub.GoogleStubServer.number;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import googlestub.GoogleStubServer.Reply;
import java.io.StringReader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Contacts API v3 under /m8/feeds/: the contacts and groups feeds ({user}/full) and their entries
 * ({user}/full/{id}) for one user; every user or domain name in the path ("default" too) reaches the
 * same data. Entries keep the gd: and gContact: elements and the content (and a group's title) that
 * the client sent; the rest (id, updated, links, etag, category) the stand-in writes itself.
 */
final class ContactsApi implements GoogleStubServer.Service {
    private static final String ATOM = "http://www.w3.org/2005/Atom", GD = "http://schemas.google.com/g/2005",
            GCONTACT = "http://schemas.google.com/contact/2008", OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
    private static final Map<String, String> PREFIXES = Map.of(ATOM, "", GD, "gd:", GCONTACT, "gContact:");
    private static final String NAMESPACES = " xmlns='" + ATOM + "' xmlns:openSearch='" + OPENSEARCH + "' xmlns:gd='" + GD
            + "' xmlns:gContact='" + GCONTACT + "'";
    /** The elements that carry a type: each needs a rel or a label, not both. */
    private static final Set<String> TYPED = Set.of("email", "phoneNumber", "structuredPostalAddress", "im", "organization",
            "relation", "website", "event");

    private static final class Item {
        final String id, system;
        final boolean group;
        List<Element> data = new ArrayList<>();
        String etag;
        Instant updated;
        boolean deleted;

        Item(String id, String system, boolean group) {
            this.id = id;
            this.system = system;
            this.group = group;
        }
    }

    private final Map<String, Item> contacts = new LinkedHashMap<>(), groups = new LinkedHashMap<>();

    ContactsApi() {
        String[][] system = { { "6", "Contacts", "My Contacts" }, { "d", "Friends", "Friends" }, { "e", "Family", "Family" },
                { "f", "Coworkers", "Coworkers" } };
        for (String[] s : system) {
            Item g = new Item(s[0], s[1], true);
            g.data.add(parse("<title xmlns='" + ATOM + "'>System Group: " + s[2] + "</title>"));
            touch(g);
            groups.put(g.id, g);
        }
    }

    @Override
    public synchronized Object handle(Call c) {
        List<String> p = c.path();
        if (p.size() < 3 || p.size() > 4 || !List.of("contacts", "groups").contains(p.get(0)) || !p.get(2).equals("full"))
            throw c.noSuchEndpoint();
        String version = c.headers().getFirst("GData-Version");
        // Any GData-Version header other than 3.0 is refused here with 400, unlike Google's
        // Contacts API, which also served the earlier 1.0 and 2.0 versions of the protocol when a
        // client asked for them.
        if (version != null && !version.equals("3.0"))
            throw new ApiError(400, "This stand-in serves GData-Version 3.0 only.");
        boolean group = p.get(0).equals("groups");
        Map<String, Item> store = group ? groups : contacts;
        String base = "http://" + c.headers().getFirst("Host") + "/m8/feeds/" + p.get(0) + "/" + c.rawPath().split("/")[4];
        if (p.size() == 3 && c.method().equals("GET")) return feed(c.query(), store, group, base, p.get(1));
        if (p.size() == 3 && c.method().equals("POST")) {
            Item it = new Item(GoogleStubServer.randomId(8), null, group);
            it.data = data(c.body(), group);
            touch(it);
            store.put(it.id, it);
            return new Reply(201, "application/atom+xml; charset=UTF-8; type=entry", entry(it, base, true));
        }
        Item it = p.size() == 4 ? store.get(p.get(3)) : null;
        if (it == null || it.deleted) throw new ApiError(404, (group ? "Group" : "Contact") + " not found.");
        if (c.method().equals("PUT") || c.method().equals("DELETE")) {
            String match = c.headers().getFirst("If-Match");
            // Version 3.0 needs the entry's ETag (or *); without a version, as in GData 1.0, none is asked for.
            if (match == null && version != null) throw new ApiError(400, "An If-Match header with the entry's ETag (or *) is required.");
            if (match != null && !match.equals("*") && !match.equals(it.etag)) throw new ApiError(412, "Etags mismatch: the entry has changed.");
            if (it.system != null) throw new ApiError(403, "System groups cannot be changed.");
            if (c.method().equals("DELETE")) {
                it.deleted = true;
                it.data = new ArrayList<>();
                touch(it);
                for (Item contact : contacts.values()) // the group's members leave it
                    if (contact.data.removeIf(e -> e.getLocalName().equals("groupMembershipInfo") && e.getAttribute("href").endsWith("/base/" + it.id)))
                        touch(contact);
                return null;
            }
            it.data = data(c.body(), group);
            touch(it);
        } else if (!c.method().equals("GET")) throw c.noSuchEndpoint();
        return new Reply(200, "application/atom+xml; charset=UTF-8; type=entry", entry(it, base, true));
    }

    /** A page of the feed: start-index (from 1), max-results (default 25), q, updated-min/max, showdeleted, group, orderby=lastmodified and sortorder. */
    private Reply feed(Map<String, String> q, Map<String, Item> store, boolean group, String base, String user) {
        long start = number(q.getOrDefault("start-index", "1"), "start-index", 1, Integer.MAX_VALUE);
        long max = number(q.getOrDefault("max-results", "25"), "max-results", 0, Integer.MAX_VALUE);
        boolean showDeleted = Boolean.TRUE.equals(bool(q.get("showdeleted"), "showdeleted"));
        Instant min = time(q.get("updated-min"), "updated-min"), until = time(q.get("updated-max"), "updated-max");
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT), member = q.get("group");
        String order = q.getOrDefault("orderby", ""), sort = q.getOrDefault("sortorder", "ascending");
        if (!order.isEmpty() && !order.equals("lastmodified")) throw new ApiError(400, "Invalid value for orderby: " + order);
        if (!List.of("ascending", "descending").contains(sort)) throw new ApiError(400, "Invalid value for sortorder: " + sort);
        List<Item> items = new ArrayList<>();
        for (Item it : store.values()) {
            if ((it.deleted && !showDeleted) || (min != null && it.updated.isBefore(min)) || (until != null && !it.updated.isBefore(until))
                    || !searchText(it).contains(text))
                continue;
            if (member == null || it.data.stream().anyMatch(e -> e.getLocalName().equals("groupMembershipInfo") && e.getAttribute("href").equals(member)))
                items.add(it);
        }
        if (!order.isEmpty()) items.sort(Comparator.comparing((Item it) -> it.updated));
        if (sort.equals("descending")) Collections.reverse(items);
        int from = (int) Math.min(items.size(), start - 1), to = (int) Math.min(items.size(), from + max);
        StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NAMESPACES + ">");
        x.append("<id>").append(esc(user)).append("</id><updated>").append(Instant.now().truncatedTo(ChronoUnit.MILLIS)).append("</updated>");
        x.append("<category scheme='http://schemas.google.com/g/2005#kind' term='" + GCONTACT + "#" + (group ? "group" : "contact") + "'/>");
        x.append("<title>").append(esc(user)).append(group ? "'s Contact Groups" : "'s Contacts").append("</title>");
        x.append("<link rel='self' type='application/atom+xml' href='").append(base).append("/full?start-index=").append(start)
                .append("&amp;max-results=").append(max).append("'/>");
        if (to < items.size())
            x.append("<link rel='next' type='application/atom+xml' href='").append(base).append("/full?start-index=").append(to + 1)
                    .append("&amp;max-results=").append(max).append("'/>");
        x.append("<openSearch:totalResults>").append(items.size()).append("</openSearch:totalResults><openSearch:startIndex>").append(start)
                .append("</openSearch:startIndex><openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>");
        for (Item it : items.subList(from, to)) x.append(entry(it, base, false));
        return new Reply(200, "application/atom+xml; charset=UTF-8; type=feed", x.append("</feed>").toString());
    }

    /** One entry: the stand-in's own parts, then the data the client gave it. */
    private String entry(Item it, String base, boolean alone) {
        StringBuilder x = new StringBuilder(alone ? "<?xml version='1.0' encoding='UTF-8'?><entry" + NAMESPACES : "<entry");
        x.append(" gd:etag='").append(esc(it.etag)).append("'><id>").append(base).append("/base/").append(it.id).append("</id>");
        x.append("<updated>").append(it.updated).append("</updated>");
        x.append("<category scheme='http://schemas.google.com/g/2005#kind' term='" + GCONTACT + "#" + (it.group ? "group" : "contact") + "'/>");
        if (!it.group) {
            String full = it.data.stream().filter(e -> e.getLocalName().equals("name")).map(e -> child(e, "fullName")).findFirst().orElse("");
            x.append("<title>").append(esc(full)).append("</title>");
            x.append("<link rel='http://schemas.google.com/contacts/2008/rel#photo' type='image/*' href='")
                    .append(base.replace("/m8/feeds/contacts/", "/m8/feeds/photos/media/")).append("/").append(it.id).append("'/>");
        }
        if (it.system != null) x.append("<gContact:systemGroup id='").append(it.system).append("'/>");
        if (it.deleted) x.append("<gd:deleted/>");
        for (Element e : it.data) write(e, x);
        x.append("<link rel='self' type='application/atom+xml' href='").append(base).append("/full/").append(it.id).append("'/>");
        x.append("<link rel='edit' type='application/atom+xml' href='").append(base).append("/full/").append(it.id).append("'/>");
        return x.append("</entry>").toString();
    }

    /** The elements of a posted entry that the stand-in keeps, checked; a name without a full name gets one. */
    private List<Element> data(String body, boolean group) {
        Element root = parse(body);
        if (!ATOM.equals(root.getNamespaceURI()) || !root.getLocalName().equals("entry")) throw new ApiError(400, "The body is not an Atom entry.");
        List<Element> data = new ArrayList<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element e) || !PREFIXES.containsKey(e.getNamespaceURI())) continue;
            String local = e.getLocalName(), ns = e.getNamespaceURI();
            if ((ns.equals(ATOM) && !local.equals("content") && !(group && local.equals("title"))) || local.equals("systemGroup") || local.equals("deleted"))
                continue;
            if (TYPED.contains(local) && e.hasAttribute("rel") == e.hasAttribute("label"))
                throw new ApiError(400, "Element " + local + " needs either a rel or a label.");
            if (local.equals("email") && e.getAttribute("address").isBlank()) throw new ApiError(400, "Element email needs an address.");
            if (local.equals("gender") && !List.of("male", "female").contains(e.getAttribute("value")))
                throw new ApiError(400, "Invalid gender: " + e.getAttribute("value") + " (use male or female).");
            if (local.equals("birthday") && !e.getAttribute("when").matches("(\\d{4}|-)-\\d{2}-\\d{2}"))
                throw new ApiError(400, "Invalid birthday: " + e.getAttribute("when") + " (use YYYY-MM-DD or --MM-DD).");
            if (local.equals("groupMembershipInfo")) {
                String href = e.getAttribute("href");
                Item g = groups.get(href.substring(href.lastIndexOf('/') + 1));
                if (!href.contains("/m8/feeds/groups/") || g == null || g.deleted) throw new ApiError(400, "Invalid group: " + href);
            }
            if (local.equals("name") && child(e, "fullName").isEmpty()) {
                String full = String.join(" ", List.of("namePrefix", "givenName", "additionalName", "familyName", "nameSuffix").stream()
                        .map(part -> child(e, part)).filter(s -> !s.isEmpty()).toList());
                e.appendChild(e.getOwnerDocument().createElementNS(GD, "gd:fullName")).setTextContent(full);
            }
            data.add(e);
        }
        if (group && data.stream().noneMatch(e -> e.getLocalName().equals("title") && !e.getTextContent().isBlank()))
            throw new ApiError(400, "A contact group needs a title.");
        return data;
    }

    private static String child(Element e, String local) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element c && local.equals(c.getLocalName())) return c.getTextContent().trim();
        return "";
    }

    /** The texts and attribute values of an entry's data, for q. */
    private static String searchText(Item it) {
        StringBuilder s = new StringBuilder();
        for (Element e : it.data) collect(e, s);
        return s.toString().toLowerCase(Locale.ROOT);
    }

    private static void collect(Node n, StringBuilder s) {
        if (n instanceof Text t) s.append(' ').append(t.getData());
        for (int k = 0; n.getAttributes() != null && k < n.getAttributes().getLength(); k++) s.append(' ').append(n.getAttributes().item(k).getNodeValue());
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) collect(c, s);
    }

    private static void touch(Item it) {
        it.etag = "\"" + GoogleStubServer.randomId(9) + ".\"";
        it.updated = Instant.now().truncatedTo(ChronoUnit.MILLIS);
    }

    /** Writes an element with the stand-in's prefixes (gd:, gContact:, none for Atom). */
    private static void write(Node n, StringBuilder x) {
        if (n instanceof Text t) x.append(esc(t.getData()));
        if (!(n instanceof Element e)) return;
        String name = PREFIXES.get(e.getNamespaceURI()) + e.getLocalName();
        x.append('<').append(name);
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++)
            if (a.item(i).getNamespaceURI() == null) x.append(' ').append(a.item(i).getNodeName()).append("='").append(esc(a.item(i).getNodeValue())).append('\'');
        x.append('>');
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) write(c, x);
        x.append("</").append(name).append('>');
    }

    static Element parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            return b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new ApiError(400, "Parse Error: the body is not XML: " + e.getMessage());
        }
    }

    private static Instant time(String v, String name) {
        if (v == null || v.isEmpty()) return null;
        try {
            if (v.length() == 10) return LocalDate.parse(v).atStartOfDay(ZoneOffset.UTC).toInstant();
            Object t = DateTimeFormatter.ISO_DATE_TIME.parseBest(v, OffsetDateTime::from, LocalDateTime::from);
            return t instanceof OffsetDateTime o ? o.toInstant() : ((LocalDateTime) t).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw new ApiError(400, "Invalid value for " + name + ": " + v);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
