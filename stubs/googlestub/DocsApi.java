// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers a small slice of the Documents List API v3 (GData, Atom XML) from memory.
package googlestub;

import static googlestub.ContactsApi.esc;
import static googlestub.GoogleStubServer.number;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import googlestub.GoogleStubServer.Reply;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Documents List API v3 under /feeds/: the feed of one user's resources ({user}/private/full, every
 * user name reaching the same data), narrowed by a kind or label (/-/document) or to a folder's
 * contents ({id}/contents); a resource's entry ({id}: read, rename with PUT, delete); and its access
 * control feed ({id}/acl) and entries ({id}/acl/{scope}). The stand-in's one user owns every
 * resource. Ids, links and ETags are the stand-in's own; titles, kinds, labels and rules come from
 * the client.
 */
final class DocsApi implements GoogleStubServer.Service {
    private static final String ATOM = "http://www.w3.org/2005/Atom", KIND = "http://schemas.google.com/g/2005#kind",
            LABELS = "http://schemas.google.com/g/2005/labels", DOCS = "http://schemas.google.com/docs/2007",
            ACL = "http://schemas.google.com/acl/2007", FEEDS = "https://docs.google.com/feeds/";
    private static final String NAMESPACES = " xmlns='" + ATOM + "' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
            + " xmlns:gd='http://schemas.google.com/g/2005' xmlns:app='http://www.w3.org/2007/app' xmlns:docs='" + DOCS
            + "' xmlns:gAcl='" + ACL + "'";
    private static final List<String> KINDS = List.of("document", "spreadsheet", "presentation", "folder"),
            ROLES = List.of("reader", "writer"), SCOPES = List.of("user", "group", "domain", "default");
    private static final String OWNER = "user@example.com";

    private static final class Resource {
        final String id, kind;
        final Instant published = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        String title, etag, parent;
        Set<String> labels = new LinkedHashSet<>();
        Instant updated;
        /** Scope ("user:ann@example.com", "default") to its role and ETag. */
        final Map<String, String[]> acl = new LinkedHashMap<>();

        Resource(String kind) {
            this.kind = kind;
            this.id = kind + ":" + GoogleStubServer.randomId(10);
            acl.put("user:" + OWNER, new String[] { "owner", etag() });
        }
    }

    private final Map<String, Resource> resources = new LinkedHashMap<>();

    @Override
    public synchronized Object handle(Call c) {
        List<String> p = c.path();
        String m = c.method();
        if (p.size() < 3 || !p.get(1).equals("private") || !p.get(2).equals("full")) throw c.noSuchEndpoint();
        if (!"3.0".equals(c.headers().getFirst("GData-Version"))) throw new ApiError(400, "This stand-in serves GData-Version 3.0 only.");
        List<String> rest = p.subList(3, p.size());
        if (rest.isEmpty() || rest.get(0).equals("-")) {
            if (m.equals("POST") && rest.isEmpty()) return create(c, null);
            if (m.equals("GET")) return feed(c.query(), null, rest);
            throw c.noSuchEndpoint();
        }
        Resource r = resources.get(rest.get(0));
        if (r == null) throw new ApiError(404, "Resource not found: " + rest.get(0));
        if (rest.size() == 1) {
            if (m.equals("GET")) return reply(200, entry(r, true));
            checkMatch(c, r.etag);
            if (m.equals("DELETE")) {
                resources.remove(r.id);
                resources.values().forEach(o -> o.parent = r.id.equals(o.parent) ? null : o.parent);
                return null;
            }
            if (!m.equals("PUT")) throw c.noSuchEndpoint();
            r.title = title(parse(c.body()));
            touch(r);
            return reply(200, entry(r, true));
        }
        if (rest.get(1).equals("contents") && r.kind.equals("folder")) {
            if (m.equals("POST") && rest.size() == 2) return create(c, r.id);
            if (m.equals("GET")) return feed(c.query(), r.id, rest.subList(2, rest.size()));
        }
        if (!rest.get(1).equals("acl") || rest.size() > 3) throw c.noSuchEndpoint();
        if (rest.size() == 2 && m.equals("GET")) {
            StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NAMESPACES + "><id>" + FEEDS + "id/" + enc(r.id) + "/acl</id>");
            x.append("<title>Document Permissions</title>");
            for (String scope : r.acl.keySet()) x.append(rule(r, scope, false));
            return new Reply(200, "application/atom+xml; charset=UTF-8; type=feed", x.append("</feed>").toString());
        }
        if (rest.size() == 2 && m.equals("POST")) {
            Element e = parse(c.body());
            String scope = scope(e);
            if (r.acl.containsKey(scope)) throw new ApiError(409, "The access control entry " + scope + " already exists.");
            r.acl.put(scope, new String[] { role(e), etag() });
            return reply(201, rule(r, scope, true));
        }
        String scope = rest.size() == 3 ? rest.get(2) : "";
        String[] rule = r.acl.get(scope);
        if (rule == null) throw new ApiError(404, "No access control entry " + scope + " on " + r.id + ".");
        if (m.equals("GET")) return reply(200, rule(r, scope, true));
        checkMatch(c, rule[1]);
        if (rule[0].equals("owner")) throw new ApiError(403, "The owner's access cannot be changed or removed.");
        if (m.equals("DELETE")) {
            r.acl.remove(scope);
            return null;
        }
        if (!m.equals("PUT")) throw c.noSuchEndpoint();
        Element e = parse(c.body());
        if (!scope(e).equals(scope)) throw new ApiError(400, "The scope of an access control entry cannot be changed.");
        r.acl.put(scope, new String[] { role(e), etag() });
        return reply(200, rule(r, scope, true));
    }

    /** POST of an Atom entry with a kind category, a title and label categories: a new, empty resource. */
    private Reply create(Call c, String folder) {
        Element e = parse(c.body());
        String kind = null;
        Set<String> labels = new LinkedHashSet<>();
        for (Element cat : children(e, "category")) {
            String term = cat.getAttribute("term");
            if (cat.getAttribute("scheme").equals(KIND) && term.startsWith(DOCS + "#")) kind = term.substring(DOCS.length() + 1);
            if (cat.getAttribute("scheme").equals(LABELS)) labels.add(term.substring(term.indexOf('#') + 1));
        }
        // Only these four kinds can be made. The Documents List API also had kinds such as drawing
        // and pdf, which this stub refuses with 400.
        if (kind == null || !KINDS.contains(kind)) throw new ApiError(400, "The entry needs a kind category: one of " + KINDS + ".");
        Resource r = new Resource(kind);
        r.title = title(e);
        r.labels = labels;
        r.parent = folder;
        touch(r);
        resources.put(r.id, r);
        return reply(201, entry(r, true));
    }

    /**
     * A page of resources: those of a folder when one is given, of a kind or label given as a category
     * (-/document), matching q and title (title-exact), with folders only when showfolders is true or the
     * category asks for folders; ordered by orderby (last-modified, newest first, or title); start-index
     * (from 1) and max-results (default 100), with a next link when more follow.
     */
    private Reply feed(Map<String, String> q, String folder, List<String> category) {
        if (category.size() > 2 || category.size() == 1) throw new ApiError(400, "Invalid category query: " + category);
        String cat = category.isEmpty() ? null : category.get(1).toLowerCase(Locale.ROOT);
        long start = number(q.getOrDefault("start-index", "1"), "start-index", 1, Integer.MAX_VALUE);
        long max = number(q.getOrDefault("max-results", "100"), "max-results", 1, Integer.MAX_VALUE);
        boolean folders = "true".equals(q.get("showfolders")) || "folder".equals(cat), exact = "true".equals(q.get("title-exact"));
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT), title = q.get("title"), order = q.getOrDefault("orderby", "last-modified");
        if (!order.equals("last-modified") && !order.equals("title")) throw new ApiError(400, "Invalid value for orderby: " + order);
        List<Resource> items = new ArrayList<>();
        for (Resource r : resources.values()) {
            if ((folder != null && !folder.equals(r.parent)) || (cat != null && !cat.equals(r.kind) && !r.labels.contains(cat))
                    || (r.kind.equals("folder") && !folders) || !r.title.toLowerCase(Locale.ROOT).contains(text)
                    || (title != null && (exact ? !r.title.equals(title) : !r.title.toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT)))))
                continue;
            items.add(r);
        }
        items.sort(order.equals("title") ? Comparator.comparing((Resource r) -> r.title.toLowerCase(Locale.ROOT))
                : Comparator.comparing((Resource r) -> r.updated).reversed());
        int from = (int) Math.min(items.size(), start - 1), to = (int) Math.min(items.size(), from + max);
        String self = FEEDS + "default/private/full" + (folder == null ? "" : "/" + enc(folder) + "/contents") + (cat == null ? "" : "/-/" + cat);
        StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NAMESPACES + ">");
        x.append("<id>").append(self).append("</id><title>Available Documents - ").append(OWNER).append("</title>");
        x.append("<updated>").append(Instant.now().truncatedTo(ChronoUnit.MILLIS)).append("</updated>");
        if (to < items.size()) {
            StringBuilder next = new StringBuilder(self + "?start-index=" + (to + 1));
            q.forEach((k, v) -> next.append(k.equals("start-index") ? "" : "&" + k + "=" + enc(v)));
            x.append("<link rel='next' type='application/atom+xml' href='").append(esc(next.toString())).append("'/>");
        }
        x.append("<openSearch:totalResults>").append(items.size()).append("</openSearch:totalResults>");
        for (Resource r : items.subList(from, to)) x.append(entry(r, false));
        return new Reply(200, "application/atom+xml; charset=UTF-8; type=feed", x.append("</feed>").toString());
    }

    private String entry(Resource r, boolean alone) {
        String self = FEEDS + "default/private/full/" + enc(r.id);
        StringBuilder x = new StringBuilder(alone ? "<?xml version='1.0' encoding='UTF-8'?><entry" + NAMESPACES : "<entry");
        x.append(" gd:etag='").append(esc(r.etag)).append("'><id>").append(FEEDS).append("id/").append(enc(r.id)).append("</id>");
        x.append("<published>").append(r.published).append("</published><updated>").append(r.updated).append("</updated>");
        x.append("<app:edited>").append(r.updated).append("</app:edited>");
        x.append("<category scheme='").append(KIND).append("' term='").append(DOCS).append('#').append(r.kind).append("' label='").append(r.kind).append("'/>");
        for (String label : r.labels)
            x.append("<category scheme='").append(LABELS).append("' term='").append(LABELS).append('#').append(esc(label)).append("' label='").append(esc(label)).append("'/>");
        x.append("<title>").append(esc(r.title)).append("</title>");
        if (!r.kind.equals("folder"))
            x.append("<content type='text/html' src='https://docs.google.com/feeds/download/").append(r.kind).append("s/Export?id=").append(enc(r.id)).append("'/>");
        else x.append("<content type='application/atom+xml;type=feed' src='").append(self).append("/contents'/>");
        if (r.parent != null && resources.containsKey(r.parent))
            x.append("<link rel='").append(DOCS).append("#parent' type='application/atom+xml' href='").append(FEEDS).append("default/private/full/")
                    .append(enc(r.parent)).append("' title='").append(esc(resources.get(r.parent).title)).append("'/>");
        x.append("<link rel='alternate' type='text/html' href='https://docs.google.com/").append(r.kind).append("/d/").append(enc(r.id)).append("/edit'/>");
        x.append("<link rel='self' type='application/atom+xml' href='").append(self).append("'/>");
        x.append("<link rel='edit' type='application/atom+xml' href='").append(self).append("'/>");
        x.append("<author><name>Stand-in User</name><email>").append(OWNER).append("</email></author>");
        x.append("<gd:resourceId>").append(esc(r.id)).append("</gd:resourceId>");
        x.append("<gd:lastModifiedBy><name>Stand-in User</name><email>").append(OWNER).append("</email></gd:lastModifiedBy>");
        x.append("<gd:feedLink rel='").append(ACL).append("#accessControlList' href='").append(self).append("/acl'/>");
        return x.append("</entry>").toString();
    }

    private String rule(Resource r, String scope, boolean alone) {
        String[] rule = r.acl.get(scope);
        String href = FEEDS + "default/private/full/" + enc(r.id) + "/acl/" + enc(scope);
        int colon = scope.indexOf(':');
        StringBuilder x = new StringBuilder(alone ? "<?xml version='1.0' encoding='UTF-8'?><entry" + NAMESPACES : "<entry");
        x.append(" gd:etag='").append(esc(rule[1])).append("'><id>").append(FEEDS).append("id/").append(enc(r.id)).append("/acl/").append(enc(scope)).append("</id>");
        x.append("<category scheme='").append(KIND).append("' term='").append(ACL).append("#accessRule'/>");
        x.append("<gAcl:role value='").append(rule[0]).append("'/><gAcl:scope type='").append(colon < 0 ? scope : scope.substring(0, colon)).append('\'');
        if (colon >= 0) x.append(" value='").append(esc(scope.substring(colon + 1))).append('\'');
        x.append("/><link rel='self' type='application/atom+xml' href='").append(href).append("'/>");
        return x.append("<link rel='edit' type='application/atom+xml' href='").append(href).append("'/></entry>").toString();
    }

    /** The scope of a rule entry: "type:value", or "default" for everyone. */
    private static String scope(Element e) {
        Element s = children(e, "scope").stream().findFirst().orElseThrow(() -> new ApiError(400, "The entry needs a gAcl:scope."));
        String type = s.getAttribute("type"), value = s.getAttribute("value");
        if (!SCOPES.contains(type)) throw new ApiError(400, "Invalid scope type: " + type + " (use " + SCOPES + ").");
        if (type.equals("default") != value.isEmpty()) throw new ApiError(400, "A scope of type " + type + (value.isEmpty() ? " needs" : " takes no") + " value.");
        return type.equals("default") ? type : type + ":" + value;
    }

    private static String role(Element e) {
        String role = children(e, "role").stream().map(r -> r.getAttribute("value")).findFirst().orElse("");
        if (!ROLES.contains(role)) throw new ApiError(400, "Invalid role: " + role + " (use reader or writer).");
        return role;
    }

    private static String title(Element e) {
        String t = children(e, "title").stream().map(Node::getTextContent).findFirst().orElse("").trim();
        if (t.isEmpty()) throw new ApiError(400, "The entry needs a title.");
        return t;
    }

    /** PUT and DELETE name the version they change with If-Match: its ETag, or * for any. */
    private static void checkMatch(Call c, String etag) {
        String match = c.headers().getFirst("If-Match");
        if (match == null) throw new ApiError(400, "An If-Match header with the entry's ETag (or *) is required.");
        if (!match.equals("*") && !match.equals(etag)) throw new ApiError(412, "Etags mismatch: the entry has changed.");
    }

    private static List<Element> children(Element e, String local) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element c && local.equals(c.getLocalName()) && List.of(ATOM, ACL).contains(c.getNamespaceURI())) list.add(c);
        return list;
    }

    private static Element parse(String xml) {
        Element root = ContactsApi.parse(xml);
        if (ATOM.equals(root.getNamespaceURI()) && root.getLocalName().equals("entry")) return root;
        throw new ApiError(400, "The body is not an Atom entry.");
    }

    private static void touch(Resource r) {
        r.etag = etag();
        r.updated = Instant.now().truncatedTo(ChronoUnit.MILLIS);
    }

    private static String etag() {
        return "\"" + GoogleStubServer.randomId(9) + ".\"";
    }

    private static Reply reply(int code, String entry) {
        return new Reply(code, "application/atom+xml; charset=UTF-8; type=entry", entry);
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }
}
