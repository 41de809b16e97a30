// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: it serves, from memory, just enough of a few Google APIs for the driver.
package googlestub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/** An HTTP server on 127.0.0.1 that routes each request by path prefix to a service such as CalendarApi. */
public final class GoogleStubServer {

    /** One Google service mounted under a path prefix: answers a call with JSON, a Reply, bytes (file content), or null for 204 No Content. */
    interface Service {
        Object handle(Call call);

        /** Whether the service answers without an OAuth token, as Google's Maps web services do. */
        default boolean open() { return false; }
    }

    /** A request as a service sees it: effective method, decoded path segments after the prefix, query, body, headers. */
    record Call(String method, String rawPath, List<String> path, Map<String, String> query, String body, Headers headers) {
        /** The body as a JSON object ({} when empty); 400 if it is anything else. */
        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            try {
                Object v = body.isBlank() ? new LinkedHashMap<>() : Json.parse(body);
                if (v instanceof Map) return (Map<String, Object>) v;
            } catch (IllegalArgumentException e) {
                // answered below
            }
            throw new ApiError(400, "Parse Error: the request body is not a JSON object.");
        }

        ApiError noSuchEndpoint() {
            return new ApiError(404, "Not Found: no " + method + " " + rawPath + " in this stand-in.");
        }
    }

    /** An answer that is not JSON: its status, content type and text. */
    record Reply(int code, String type, String text) {
    }

    /** A failure answered with its status and, unless given another body, {"error":{"code":N,"message":"..."}}. */
    @SuppressWarnings("serial")
    static final class ApiError extends RuntimeException {
        final int code;
        final Map<String, Object> body;

        ApiError(int code, String message) {
            this(code, Json.obj("error", Json.obj("code", code, "message", message)));
        }

        ApiError(int code, Map<String, Object> body) {
            super(String.valueOf(body));
            this.code = code;
            this.body = body;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer http;
    private final Map<String, Service> services = new LinkedHashMap<>();
    /** Each request as "METHOD /path?query", in the order received; printed as well when run by hand. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private boolean print;
    /** The services that a test or a starter puts data in. */
    public final TasksApi tasks = new TasksApi();
    public final PlusApi plus = new PlusApi();
    public final SpreadsheetsApi sheets = new SpreadsheetsApi();
    /** The service accounts that sign in with a JWT: each issuer's public key. */
    public final Map<String, java.security.PublicKey> serviceAccounts = new java.util.concurrent.ConcurrentHashMap<>();

    private GoogleStubServer(HttpServer http) {
        this.http = http;
        services.put("/calendar/v3/", new CalendarApi());
        services.put("/maps/api/", new MapsApi());
        services.put("/ajax/services/search/", new SearchApi());
        services.put("/m8/feeds/", new ContactsApi());
        DriveApi drive = new DriveApi();
        services.put("/drive/v2/", drive);
        services.put("/upload/drive/v2/", drive);
        services.put("/tasks/v1/", tasks);
        services.put("/plus/v1/", plus);
        services.put("/feeds/spreadsheets/", sheets);
        services.put("/feeds/worksheets/", sheets);
        services.put("/feeds/", new DocsApi()); // after the longer /feeds/ prefixes: the first match serves
    }

    /** Starts a stand-in on 127.0.0.1 at the given port (0 picks a free one). */
    public static GoogleStubServer start(int port) throws IOException {
        // The server listens only on loopback and speaks plain HTTP, whereas Google's endpoints
        // are served over HTTPS.
        InetSocketAddress at = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        GoogleStubServer server = new GoogleStubServer(HttpServer.create(at, 0));
        server.http.createContext("/", server::exchange);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        GoogleStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        server.print = true;
        // Further arguments put data in, as task=list,title, activity=author,text and spreadsheet=title,worksheet,...
        // (printing the new activity's id and spreadsheet's key), or register service accounts: issuer=file, the file a
        // certificate or PEM public key.
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split("=", 2), v = a[1].split(",", a[0].equals("spreadsheet") ? -1 : 2);
            if (a[0].equals("task")) server.tasks.addTask(v[0], Map.of("title", v[1]));
            else if (a[0].equals("activity")) System.out.println("activity " + server.plus.addActivity(v[0], v[1]));
            else if (a[0].equals("spreadsheet")) System.out.println("spreadsheet " + server.sheets.addSpreadsheet(v[0], Arrays.copyOfRange(v, 1, v.length)));
            else server.serviceAccounts.put(a[0], JwtGrant.load(java.nio.file.Path.of(a[1])));
        }
        System.out.println("Google stand-in listening on " + server.baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            String rawPath = ex.getRequestURI().getRawPath(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String method = ex.getRequestMethod(), override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method.equals("POST") && override != null && !override.isBlank())
                method = override.trim().toUpperCase(Locale.ROOT);
            String prefix = services.keySet().stream().filter(rawPath::startsWith).findFirst().orElse("/");
            List<String> path = Stream.of(rawPath.substring(prefix.length()).split("/"))
                    .filter(s -> !s.isEmpty()).map(s -> decode(s, false)).toList();
            String line = method + " " + ex.getRequestURI();
            requests.add(line);
            if (print) System.out.println(line);
            Call call = new Call(method, rawPath, path, form(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (rawPath.equals("/o/oauth2/token")) {
                answer = JwtGrant.TYPE.equals(form(body).get("grant_type")) ? JwtGrant.exchange(serviceAccounts, method, form(body)) : token(method, form(body));
            } else if (rawPath.equals("/accounts/ClientLogin")) {
                answer = clientLogin(method, form(body));
            } else if (!services.containsKey(prefix)) {
                throw call.noSuchEndpoint();
            } else if (!services.get(prefix).open() && (auth == null || !(auth.regionMatches(true, 0, "Bearer ", 0, 7) && !auth.substring(7).isBlank()
                    || auth.regionMatches(true, 0, "GoogleLogin auth=", 0, 17) && !auth.substring(17).isBlank()
                    || auth.regionMatches(true, 0, "Negotiate ", 0, 10) && Negotiate.accepts(auth.substring(10))))) {
                // Any non-blank Bearer or GoogleLogin token passes the check above. Google instead
                // rejects a token it did not issue, one that has expired, or one that lacks the
                // scope for the call.
                throw new ApiError(401, Json.obj("error", Json.obj("code", 401, "message", "Invalid Credentials",
                        "errors", List.of(Json.obj("domain", "global", "reason", "authError", "message",
                                "Invalid Credentials", "locationType", "header", "location", "Authorization")))));
            } else {
                answer = services.get(prefix).handle(call);
            }
            if (answer == null) code = 204;
            if (answer instanceof Reply r) code = r.code();
        } catch (ApiError e) {
            code = e.code;
            answer = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = new ApiError(500, "The stand-in failed: " + e).body;
        }
        // A service answers file content as bytes, sent as they are.
        byte[] bytes = answer instanceof byte[] b ? b : answer == null ? new byte[0] : (answer instanceof Reply r ? r.text() : Json.write(answer)).getBytes(UTF_8);
        if (answer != null) ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : answer instanceof Reply r ? r.type() : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, answer == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** POST /o/oauth2/token: exchanges an authorization code or a refresh token for fresh tokens. */
    private static Object token(String method, Map<String, String> form) {
        String grant = form.getOrDefault("grant_type", "");
        String needs = grant.equals("authorization_code") ? "code" : grant.equals("refresh_token") ? grant : null;
        String why = !method.equals("POST") ? "Use POST." : needs == null ? "Unsupported grant_type: " + grant
                : form.getOrDefault(needs, "").isBlank() ? "Missing " + needs + "." : null;
        if (why != null) throw new ApiError(400, Json.obj("error", "invalid_grant", "error_description", why));
        // Any non-blank code or refresh token is accepted, and client_id and client_secret are
        // never checked, whereas Google validates all of them. A refresh_token grant here also
        // returns a new refresh token, which Google's answer to that grant leaves out.
        return Json.obj("access_token", "ya29." + randomId(24), "refresh_token", "1//" + randomId(24),
                "expires_in", 3600, "token_type", "Bearer");
    }

    /** POST /accounts/ClientLogin: a plain stand-in for Google's sign-in; any account with a password gets a token. */
    private static Object clientLogin(String method, Map<String, String> form) {
        if (!method.equals("POST") || form.getOrDefault("Email", "").isBlank() || form.getOrDefault("Passwd", "").isBlank())
            return new Reply(403, "text/plain", "Error=BadAuthentication\n");
        return new Reply(200, "text/plain", "SID=" + randomId(16) + "\nLSID=" + randomId(16) + "\nAuth=" + randomId(24) + "\n");
    }

    /** Splits a query string or form body leniently on '&' and '=', URL-decoding names and values. */
    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty())
                m.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return m;
    }

    /** Percent-decodes as UTF-8, leaving a '%' that is not followed by two hex digits as it is. */
    static String decode(String s, boolean plusIsSpace) {
        byte[] in = s.getBytes(UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < in.length; k++) {
            int hi = in[k] == '%' && k + 2 < in.length ? Character.digit(in[k + 1] & 0xff, 16) : -1;
            int lo = hi < 0 ? -1 : Character.digit(in[k + 2] & 0xff, 16);
            if (lo >= 0) out.write(hi * 16 + lo);
            else out.write(plusIsSpace && in[k] == '+' ? ' ' : in[k]);
            if (lo >= 0) k += 2;
        }
        return out.toString(UTF_8);
    }

    static String randomId(int bytes) {
        return String.format("%0" + 2 * bytes + "x", new BigInteger(8 * bytes, RANDOM));
    }

    // Readers for the client's values, which come as JSON strings ("true", "10") or as real JSON scalars.

    static String text(Object v, String name) {
        if (v instanceof Map || v instanceof List) throw new ApiError(400, "Invalid value for " + name + ".");
        return v == null || v.toString().isEmpty() ? null : v.toString();
    }

    static Boolean bool(Object v, String name) {
        String t = text(v, name);
        if (t == null || t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) return t == null ? null : Boolean.valueOf(t);
        throw new ApiError(400, "Invalid value for " + name + ": " + t + " (use true or false).");
    }

    static long number(Object v, String name, long min, long max) {
        String t = String.valueOf(v).trim().replaceFirst("\\.0*$", "");
        if (t.matches("-?\\d{1,18}") && Long.parseLong(t) >= min && Long.parseLong(t) <= max) return Long.parseLong(t);
        throw new ApiError(400, "Invalid value for " + name + ": " + v + ".");
    }
}
