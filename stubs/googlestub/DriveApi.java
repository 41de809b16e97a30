// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers a small slice of Drive API v2 from memory.
package googlestub;

import static googlestub.GoogleStubServer.bool;
import static googlestub.GoogleStubServer.number;
import static googlestub.GoogleStubServer.text;
import static java.nio.charset.StandardCharsets.UTF_8;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drive API v2 under /drive/v2/ and /upload/drive/v2/: files with their content, trash, children,
 * multipart upload, download and export, and permissions; one user for every token.
 */
final class DriveApi implements GoogleStubServer.Service {
    private static final String API = "https://www.googleapis.com/drive/v2/files/";
    private static final String FOLDER = "application/vnd.google-apps.folder", DOC = "application/vnd.google-apps.document";
    private static final List<String> LABELS = List.of("starred", "hidden", "trashed", "restricted", "viewed");
    private static final List<String> ROLES = List.of("reader", "writer", "owner"), TYPES = List.of("user", "group", "domain", "anyone");
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Pattern TOKEN = Pattern.compile("'(?:[^'\\\\]|\\\\.)*'|\\(|\\)|!=|=|[A-Za-z]+|\\S");

    private final String rootId = "0A" + GoogleStubServer.randomId(9), ownerId = String.valueOf(Math.abs(rootId.hashCode()));
    /** File id to its fields: title, description, mimeType, labels, parents (ids), createdDate, modifiedDate, rev. */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    /** File id to its permissions by id, each with role, type, value, additionalRoles and rev. */
    private final Map<String, Map<String, Map<String, Object>>> permissions = new HashMap<>();
    private long revision;

    @Override
    public synchronized Object handle(Call c) {
        List<String> p = c.path();
        String m = c.method();
        boolean upload = c.rawPath().startsWith("/upload/");
        if (p.isEmpty() || !p.get(0).equals("files")) throw c.noSuchEndpoint();
        if (p.size() == 1 && m.equals("POST")) return insert(c, upload);
        if (p.size() == 1 && m.equals("GET") && !upload) return list(c.query());
        // The root alias maps to rootId, but no file is stored under that id, so calls on
        // files/root give 404 in this stub, unlike Drive, which returns the root folder.
        String id = p.size() > 1 && p.get(1).equals("root") ? rootId : p.size() > 1 ? p.get(1) : "";
        Map<String, Object> f = files.get(id);
        if (f == null) throw new ApiError(404, "File not found: " + id);
        if (p.size() == 2 && (m.equals("PUT") || m.equals("PATCH"))) return update(c, id, upload);
        if (upload) throw c.noSuchEndpoint();
        if (p.size() == 2 && m.equals("GET")) return "media".equals(c.query().get("alt")) ? media(id) : fileJson(id);
        if (p.size() == 2 && m.equals("DELETE")) {
            // Only this one file goes. Drive also deletes the descendants a user owns when a
            // folder is deleted; here its children stay and still list its id among their parents.
            files.remove(id);
            contents.remove(id);
            permissions.remove(id);
            return null;
        }
        if (p.size() == 3 && m.equals("POST") && (p.get(2).equals("trash") || p.get(2).equals("untrash"))) {
            label(f).put("trashed", p.get(2).equals("trash"));
            return touch(id);
        }
        if (p.size() == 3 && m.equals("GET") && p.get(2).equals("children")) return children(id, c.query());
        if (p.size() == 3 && m.equals("GET") && p.get(2).equals("export")) return export(id, c.query().getOrDefault("mimeType", ""));
        if (p.size() >= 3 && p.get(2).equals("permissions")) return permission(c, id, p.size() > 3 ? p.get(3) : null);
        throw c.noSuchEndpoint();
    }

    /** POST files (metadata only) or upload/files?uploadType=multipart (metadata and content). */
    private Object insert(Call c, boolean upload) {
        String[] media = upload ? multipart(c) : null;
        String id = GoogleStubServer.randomId(14);
        Map<String, Object> f = new LinkedHashMap<>(Map.of("title", "Untitled", "createdDate", now(), "labels", new LinkedHashMap<>()));
        apply(f, media == null ? c.json() : metadata(media[0]), true);
        if (f.get("mimeType") == null) f.put("mimeType", media == null ? "application/octet-stream" : media[1]);
        files.put(id, f);
        permissions.put(id, new LinkedHashMap<>(Map.of(ownerId, new LinkedHashMap<>(Map.of("role", "owner", "type", "user",
                "value", "user@example.com", "additionalRoles", List.of(), "rev", ++revision)))));
        if (media != null) {
            contents.put(id, Base64.getDecoder().decode(media[2]));
            if (Boolean.TRUE.equals(bool(c.query().get("convert"), "convert")) && f.get("mimeType").toString().startsWith("text/"))
                f.put("mimeType", DOC);
        }
        return touch(id);
    }

    /** PUT or PATCH files/{id}, or PUT upload/files/{id}: changes the given fields, and the content when uploaded. */
    private Object update(Call c, String id, boolean upload) {
        String[] media = upload ? multipart(c) : null;
        apply(files.get(id), media == null ? c.json() : metadata(media[0]), false);
        if (media != null) contents.put(id, Base64.getDecoder().decode(media[2]));
        return touch(id);
    }

    private void apply(Map<String, Object> f, Map<String, Object> meta, boolean insert) {
        for (String k : List.of("title", "description", "mimeType"))
            if (meta.containsKey(k)) f.put(k, text(meta.get(k), k));
        if (meta.get("labels") instanceof Map<?, ?> labels)
            for (String k : LABELS)
                if (labels.get(k) != null) label(f).put(k, bool(labels.get(k), "labels." + k));
        if (meta.get("parents") instanceof List<?> parents) {
            List<String> ids = new ArrayList<>();
            for (Object o : parents) {
                String pid = o instanceof Map<?, ?> pm ? text(pm.get("id"), "parents.id") : null;
                pid = "root".equals(pid) ? rootId : pid;
                if (pid == null || !pid.equals(rootId) && !FOLDER.equals(files.getOrDefault(pid, Map.of()).get("mimeType")))
                    throw new ApiError(404, "File not found: " + pid);
                ids.add(pid);
            }
            f.put("parents", ids);
        }
        if (insert && f.get("parents") == null) f.put("parents", List.of(rootId));
    }

    /** The metadata part of an upload: a JSON object, or none when the part is empty. */
    private static Map<String, Object> metadata(String json) {
        try {
            Object v = json.isBlank() ? Map.of() : Json.parse(json);
            if (v instanceof Map<?, ?> m) return cast(m);
        } catch (IllegalArgumentException e) {
            // answered below
        }
        throw new ApiError(400, "Parse Error: the metadata part is not a JSON object.");
    }

    /** Splits a multipart/related body into its metadata, the media part's type, and its content in Base64. */
    private static String[] multipart(Call c) {
        // Drive also takes uploadType=media and resumable; this stub answers both with 400.
        if (!"multipart".equals(c.query().get("uploadType"))) throw new ApiError(400, "This stand-in takes uploadType=multipart only.");
        String body = c.body(), boundary = body.startsWith("--") ? body.substring(0, body.indexOf('\r') < 0 ? 0 : body.indexOf('\r')) : "";
        String[] parts = boundary.isEmpty() ? new String[0] : body.split(Pattern.quote(boundary));
        if (parts.length < 4) throw new ApiError(400, "The multipart body needs a metadata part and a media part.");
        String[] out = new String[3];
        for (int k = 1; k <= 2; k++) {
            int split = parts[k].indexOf("\r\n\r\n");
            String head = split < 0 ? "" : parts[k].substring(0, split).toLowerCase(), data = split < 0 ? "" : parts[k].substring(split + 4);
            data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
            Matcher type = Pattern.compile("content-type:\\s*([^;\\r\\n]+)").matcher(head);
            if (k == 1) out[0] = data;
            else {
                out[1] = type.find() ? type.group(1).trim() : "application/octet-stream";
                out[2] = head.contains("content-transfer-encoding: base64") ? data.replaceAll("\\s", "")
                        : Base64.getEncoder().encodeToString(data.getBytes(UTF_8));
            }
        }
        return out;
    }

    /** GET files?q&maxResults&pageToken: the files that meet q, in the order they were made. */
    private Object list(Map<String, String> query) {
        Predicate<String> q = query.getOrDefault("q", "").isBlank() ? id -> true : new Query(query.get("q")).parse();
        List<String> hits = files.keySet().stream().filter(q).toList();
        return page(hits, query, id -> fileJson(id), "drive#fileList");
    }

    private Object children(String id, Map<String, String> query) {
        List<String> hits = files.keySet().stream().filter(k -> parents(k).contains(id)).toList();
        return page(hits, query, k -> Json.obj("kind", "drive#childReference", "id", k,
                "selfLink", API + id + "/children/" + k, "childLink", API + k), "drive#childList");
    }

    private static Object page(List<String> ids, Map<String, String> query, java.util.function.Function<String, Object> json, String kind) {
        int max = (int) number(query.getOrDefault("maxResults", "100"), "maxResults", 1, 1000);
        int from = (int) number(query.getOrDefault("pageToken", "0"), "pageToken", 0, ids.size());
        List<Object> items = ids.subList(from, Math.min(ids.size(), from + max)).stream().map(json).toList();
        return Json.obj("kind", kind, "items", items, "nextPageToken", from + max < ids.size() ? String.valueOf(from + max) : null);
    }

    private Object media(String id) {
        if (files.get(id).get("mimeType").toString().startsWith("application/vnd.google-apps."))
            throw new ApiError(400, "Only files with binary content can be downloaded. Use an export link with Google Docs files.");
        return contents.getOrDefault(id, new byte[0]);
    }

    /** A Google document as plain text (its content) or as HTML made from it. */
    private Object export(String id, String type) {
        if (!DOC.equals(files.get(id).get("mimeType"))) throw new ApiError(400, "Only Google Docs files can be exported.");
        String content = new String(contents.getOrDefault(id, new byte[0]), UTF_8);
        if (type.equals("text/plain")) return content.getBytes(UTF_8);
        // Drive exports documents to more types, such as PDF; this stub offers plain text and HTML
        // only.
        if (!type.equals("text/html")) throw new ApiError(400, "Export to " + type + " is not offered for this file.");
        String html = content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "</p><p>");
        return ("<html><body><p>" + html + "</p></body></html>").getBytes(UTF_8);
    }

    /** The permissions list, one permission, or a change to them. */
    private Object permission(Call c, String fileId, String permId) {
        Map<String, Map<String, Object>> perms = permissions.get(fileId);
        String m = c.method();
        if (permId == null && m.equals("GET"))
            return Json.obj("kind", "drive#permissionList", "items", perms.keySet().stream().map(k -> permJson(fileId, k)).toList());
        if (permId == null && m.equals("POST")) {
            Map<String, Object> body = c.json();
            String type = text(body.get("type"), "type"), value = text(body.get("value"), "value");
            if (!TYPES.contains(type)) throw new ApiError(400, "Invalid permission type: " + type);
            if (!ROLES.contains(text(body.get("role"), "role"))) throw new ApiError(400, "Invalid role: " + body.get("role"));
            if (value == null && !type.equals("anyone")) throw new ApiError(400, "Required: value");
            String id = type.equals("anyone") ? "anyone" : String.valueOf(Math.abs(value.toLowerCase().hashCode()));
            Map<String, Object> perm = perms.computeIfAbsent(id, k -> new LinkedHashMap<>(Map.of("type", type, "additionalRoles", List.of())));
            if (value != null) perm.put("value", value.toLowerCase());
            return changePermission(fileId, id, perm, body);
        }
        Map<String, Object> perm = perms.get(permId);
        if (perm == null) throw new ApiError(404, "Permission not found: " + permId);
        if (m.equals("GET")) return permJson(fileId, permId);
        if ((m.equals("DELETE") || m.equals("PUT") || m.equals("PATCH")) && permId.equals(ownerId))
            throw new ApiError(403, "The owner of a file cannot be removed or changed.");
        if (m.equals("DELETE")) {
            perms.remove(permId);
            return null;
        }
        if (m.equals("PUT") || m.equals("PATCH")) return changePermission(fileId, permId, perm, c.json());
        throw c.noSuchEndpoint();
    }

    private Object changePermission(String fileId, String permId, Map<String, Object> perm, Map<String, Object> body) {
        if (body.containsKey("role")) {
            String role = text(body.get("role"), "role");
            if (!ROLES.contains(role)) throw new ApiError(400, "Invalid role: " + role);
            perm.put("role", role);
        }
        if (body.get("additionalRoles") instanceof List<?> extra) {
            if (!extra.stream().allMatch("commenter"::equals)) throw new ApiError(400, "Invalid additionalRoles: " + extra);
            perm.put("additionalRoles", extra);
        }
        perm.put("rev", ++revision);
        return permJson(fileId, permId);
    }

    private Map<String, Object> permJson(String fileId, String permId) {
        Map<String, Object> p = permissions.get(fileId).get(permId);
        String value = (String) p.get("value"), type = (String) p.get("type");
        return Json.obj("kind", "drive#permission", "id", permId, "etag", "\"" + permId + "/" + p.get("rev") + "\"", "role", p.get("role"),
                "additionalRoles", ((List<?>) p.get("additionalRoles")).isEmpty() ? null : p.get("additionalRoles"), "type", type,
                "emailAddress", type.equals("user") || type.equals("group") ? value : null,
                "domain", value == null ? null : value.substring(value.indexOf('@') + 1));
    }

    private Object touch(String id) {
        files.get(id).put("modifiedDate", now());
        files.get(id).put("rev", ++revision);
        return fileJson(id);
    }

    private Map<String, Object> fileJson(String id) {
        Map<String, Object> f = files.get(id);
        String mime = (String) f.get("mimeType"), title = (String) f.get("title");
        boolean google = mime.startsWith("application/vnd.google-apps."), doc = mime.equals(DOC);
        Map<String, Object> labels = new LinkedHashMap<>();
        for (String k : LABELS) labels.put(k, label(f).getOrDefault(k, false));
        return Json.obj("kind", "drive#file", "id", id, "etag", "\"" + id + "/" + f.get("rev") + "\"", "selfLink", API + id,
                "title", title, "description", f.get("description"), "mimeType", mime,
                "fileExtension", google || title.lastIndexOf('.') < 0 ? null : title.substring(title.lastIndexOf('.') + 1),
                "createdDate", f.get("createdDate"), "modifiedDate", f.get("modifiedDate"),
                "fileSize", google ? null : String.valueOf(contents.getOrDefault(id, new byte[0]).length),
                "ownerNames", List.of("Stand-in User"), "labels", labels,
                "parents", parents(id).stream().map(pid -> Json.obj("kind", "drive#parentReference", "id", pid, "isRoot", pid.equals(rootId))).toList(),
                "downloadUrl", google ? null : API + id + "?alt=media",
                "exportLinks", doc ? Json.obj("text/plain", API + id + "/export?mimeType=text/plain", "text/html", API + id + "/export?mimeType=text/html") : null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> label(Map<String, Object> f) {
        return (Map<String, Object>) f.get("labels");
    }

    @SuppressWarnings("unchecked")
    private List<String> parents(String id) {
        return (List<String>) files.get(id).getOrDefault("parents", List.of());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Map<?, ?> m) {
        return (Map<String, Object>) m;
    }

    private static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(RFC3339);
    }

    /**
     * A files.list q: conditions on title, mimeType (=, !=, contains), trashed, starred, hidden
     * (=, !=), and '<id>' in parents, joined with and, or, not and parentheses.
     */
    private final class Query {
        private final List<String> tokens = new ArrayList<>();
        private int at;

        Query(String q) {
            for (Matcher t = TOKEN.matcher(q); t.find(); ) tokens.add(t.group());
        }

        Predicate<String> parse() {
            Predicate<String> p = or();
            if (at < tokens.size()) throw invalid();
            return p;
        }

        private Predicate<String> or() {
            Predicate<String> p = and();
            while (eat("or")) p = p.or(and());
            return p;
        }

        private Predicate<String> and() {
            Predicate<String> p = unary();
            while (eat("and")) p = p.and(unary());
            return p;
        }

        private Predicate<String> unary() {
            if (eat("not")) return unary().negate();
            if (eat("(")) {
                Predicate<String> p = or();
                if (!eat(")")) throw invalid();
                return p;
            }
            String left = next(), op = next(), right = next();
            if (left.startsWith("'") && op.equalsIgnoreCase("in") && right.equalsIgnoreCase("parents")) {
                String pid = literal(left);
                String parent = pid.equals("root") ? rootId : pid;
                return id -> parents(id).contains(parent);
            }
            boolean negate = op.equals("!=");
            Predicate<String> p;
            if (List.of("title", "mimeType").contains(left) && right.startsWith("'") && (op.equals("=") || negate || op.equals("contains"))) {
                String value = literal(right);
                p = op.equals("contains") ? id -> String.valueOf(files.get(id).get(left)).toLowerCase().contains(value.toLowerCase())
                        : id -> value.equals(files.get(id).get(left));
            } else if (List.of("trashed", "starred", "hidden").contains(left) && (op.equals("=") || negate) && right.matches("true|false")) {
                p = id -> label(files.get(id)).getOrDefault(left, false).equals(Boolean.valueOf(right));
            } else {
                // Drive's q also knows fields such as fullText and modifiedDate; here they give
                // 400.
                throw invalid();
            }
            return negate ? p.negate() : p;
        }

        private boolean eat(String word) {
            if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(word)) {
                at++;
                return true;
            }
            return false;
        }

        private String next() {
            if (at >= tokens.size()) throw invalid();
            return tokens.get(at++);
        }

        private String literal(String quoted) {
            return quoted.substring(1, quoted.length() - 1).replaceAll("\\\\(.)", "$1");
        }

        private ApiError invalid() {
            return new ApiError(400, "Invalid Value: the query " + String.join(" ", tokens) + " is not understood by this stand-in.");
        }
    }
}
