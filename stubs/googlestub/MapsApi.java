// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API and holds no map: this file answers the Maps Geocoding, Directions and
// Distance Matrix XML endpoints with places computed from their text.
package googlestub;

import static java.nio.charset.StandardCharsets.UTF_8;

import googlestub.GoogleStubServer.Call;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Maps web services under /maps/api/, which take no OAuth token. A place's text is read as
 * "street, ..., locality, area, country" (comma-separated, the last part the country); its
 * coordinates come from a stable hash of the parts, the country placing it anywhere and each part
 * before narrowing it, so places that share their last parts lie near each other. A text that is
 * "lat,lng" is that point, named by the address last geocoded there. Routes run straight between
 * a few points; distances are great-circle (haversine) and durations come from the mode's speed.
 */
final class MapsApi implements GoogleStubServer.Service {
    private static final Pattern LAT_LNG = Pattern.compile("([-+]?\\d+(?:\\.\\d*)?)\\s*,\\s*([-+]?\\d+(?:\\.\\d*)?)");
    private static final Map<String, Double> SPEED_KMH = Map.of("driving", 60.0, "walking", 5.0, "bicycling", 16.0, "transit", 30.0);

    /** An address component: its long and short names and its type. */
    private record Component(String longName, String shortName, String type) {}

    /** A geocoded place; span is the size in degrees of the area its text names. */
    private record Place(String address, double lat, double lng, double span, List<Component> parts) {}

    /** Address last geocoded at each point ("lat,lng" as answered), for reverse lookups. */
    private final Map<String, String> named = new ConcurrentHashMap<>();

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public Object handle(Call c) {
        List<String> p = c.path();
        // Only the xml output is served; Google's json output of the same services gives 404 here.
        if (!c.method().equals("GET") || p.size() != 2 || !p.get(1).equals("xml")) throw c.noSuchEndpoint();
        Map<String, String> q = c.query();
        StringBuilder x = new StringBuilder();
        String root = switch (p.get(0)) {
            case "geocode" -> "GeocodeResponse";
            case "directions" -> "DirectionsResponse";
            case "distancematrix" -> "DistanceMatrixResponse";
            default -> throw c.noSuchEndpoint();
        };
        String status = !q.getOrDefault("sensor", "").matches("true|false") ? "REQUEST_DENIED"
                : root.startsWith("Geocode") ? geocode(q, x) : root.startsWith("Directions") ? directions(q, x) : matrix(q, x);
        return new GoogleStubServer.Reply(200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n <status>" + status
                + "</status>\n" + (status.equals("OK") ? x : "") + "</" + root + ">\n");
    }

    /** GET geocode/xml?address=... or ?latlng=lat,lng: one result. */
    private String geocode(Map<String, String> q, StringBuilder x) {
        String text = q.containsKey("latlng") ? q.get("latlng") : q.get("address");
        if (text == null || text.isBlank() || (q.containsKey("latlng") && !LAT_LNG.matcher(text.trim()).matches())) return "INVALID_REQUEST";
        Place pl = place(text);
        // Any text with a letter or digit geocodes here, whereas Google answers ZERO_RESULTS for
        // an address it cannot find.
        if (pl == null) return "ZERO_RESULTS";
        String type = pl.parts().isEmpty() ? "point" : pl.parts().get(0).type();
        x.append(" <result>\n  <type>").append(type.equals("street_number") ? "street_address" : type).append("</type>\n");
        x.append("  <formatted_address>").append(esc(pl.address())).append("</formatted_address>\n");
        for (Component k : pl.parts())
            x.append("  <address_component>\n   <long_name>").append(esc(k.longName())).append("</long_name>\n   <short_name>")
                    .append(esc(k.shortName())).append("</short_name>\n   <type>").append(k.type()).append("</type>\n")
                    .append(k.type().startsWith("street") || k.type().equals("route") || k.type().equals("postal_code") ? "" : "   <type>political</type>\n")
                    .append("  </address_component>\n");
        double h = pl.span() / 2;
        // location_type is always APPROXIMATE here, whereas Google also answers ROOFTOP and other
        // types, depending on the result's precision.
        x.append("  <geometry>\n   ").append(latLng("location", pl.lat(), pl.lng())).append("\n   <location_type>APPROXIMATE</location_type>\n")
                .append("   <viewport>").append(latLng("southwest", pl.lat() - h, pl.lng() - h)).append(latLng("northeast", pl.lat() + h, pl.lng() + h))
                .append("</viewport>\n  </geometry>\n </result>\n");
        return "OK";
    }

    /** GET directions/xml?origin&destination[&waypoints][&mode][&alternatives][&avoid][&units]: routes of legs of steps. */
    private String directions(Map<String, String> q, StringBuilder x) {
        String origin = q.get("origin"), destination = q.get("destination"), ways = q.getOrDefault("waypoints", "");
        Double speed = speed(q);
        if (origin == null || origin.isBlank() || destination == null || destination.isBlank() || speed == null) return "INVALID_REQUEST";
        boolean optimize = ways.startsWith("optimize:true|");
        List<String> texts = new ArrayList<>(List.of(origin));
        Stream.of(ways.substring(optimize ? 14 : 0).split("\\|")).filter(s -> !s.isBlank()).forEach(texts::add);
        if (texts.size() > 9) return "MAX_WAYPOINTS_EXCEEDED";
        texts.add(destination);
        List<Place> stops = new ArrayList<>();
        for (String t : texts) stops.add(place(t));
        if (stops.contains(null)) return "NOT_FOUND";
        // optimize:true visits the waypoints nearest-first.
        for (int i = 1; optimize && i < stops.size() - 2; i++)
            for (int j = i + 1; j < stops.size() - 1; j++)
                if (metres(stops.get(i - 1), stops.get(j)) < metres(stops.get(i - 1), stops.get(i))) stops.add(i, stops.remove(j));
        String mode = q.getOrDefault("mode", "driving").toUpperCase(Locale.ROOT);
        boolean imperial = "imperial".equals(q.get("units"));
        // alternatives=true always gives exactly two routes here, whereas Google gives as many as
        // it finds, which may be only one.
        int routes = "true".equals(q.get("alternatives")) ? 2 : 1;
        for (int r = 0; r < routes; r++) {
            x.append(" <route>\n  <summary>").append(r == 0 ? "Direct route" : "Alternative route").append("</summary>\n");
            for (int l = 0; l + 1 < stops.size(); l++) {
                Place a = stops.get(l), b = stops.get(l + 1);
                double[][] pts = path(a, b, r);
                x.append("  <leg>\n");
                double total = 0;
                for (int s = 0; s + 1 < pts.length; s++) {
                    double m = metres(pts[s][0], pts[s][1], pts[s + 1][0], pts[s + 1][1]);
                    total += m;
                    String head = compass(pts[s], pts[s + 1]);
                    String say = s == 0 ? "Head <b>" + head + "</b> from <b>" + a.address() + "</b>"
                            : "Turn <b>" + turn(pts[s - 1], pts[s], pts[s + 1]) + "</b> to head <b>" + head + "</b>"
                            + (s + 2 == pts.length ? " to <b>" + b.address() + "</b>" : "");
                    x.append("   <step>\n    <travel_mode>").append(mode).append("</travel_mode>\n    ")
                            .append(latLng("start_location", pts[s][0], pts[s][1])).append("\n    ")
                            .append(latLng("end_location", pts[s + 1][0], pts[s + 1][1])).append("\n    ")
                            .append(measures(m, speed, imperial)).append("\n    <html_instructions>").append(esc(say))
                            .append("</html_instructions>\n   </step>\n");
                }
                x.append("   ").append(measures(total, speed, imperial)).append("\n   ").append(latLng("start_location", a.lat(), a.lng()))
                        .append("\n   ").append(latLng("end_location", b.lat(), b.lng())).append("\n   <start_address>").append(esc(a.address()))
                        .append("</start_address>\n   <end_address>").append(esc(b.address())).append("</end_address>\n  </leg>\n");
            }
            x.append(" </route>\n");
        }
        return "OK";
    }

    /** GET distancematrix/xml?origins=a|b&destinations=c|d[&mode][&avoid][&units]: one element per pair, as the directions' first route. */
    private String matrix(Map<String, String> q, StringBuilder x) {
        List<String> from = Stream.of(q.getOrDefault("origins", "").split("\\|")).filter(s -> !s.isBlank()).toList();
        List<String> to = Stream.of(q.getOrDefault("destinations", "").split("\\|")).filter(s -> !s.isBlank()).toList();
        Double speed = speed(q);
        if (from.isEmpty() || to.isEmpty() || speed == null) return "INVALID_REQUEST";
        if (from.size() * to.size() > 100) return "MAX_ELEMENTS_EXCEEDED";
        List<Place> a = from.stream().map(this::place).toList(), b = to.stream().map(this::place).toList();
        for (Place pl : a) x.append(" <origin_address>").append(pl == null ? "" : esc(pl.address())).append("</origin_address>\n");
        for (Place pl : b) x.append(" <destination_address>").append(pl == null ? "" : esc(pl.address())).append("</destination_address>\n");
        for (Place o : a) {
            x.append(" <row>\n");
            for (Place d : b) {
                x.append("  <element>\n   <status>").append(o == null || d == null ? "NOT_FOUND" : "OK").append("</status>\n");
                if (o != null && d != null) {
                    double[][] pts = path(o, d, 0);
                    double m = 0;
                    for (int s = 0; s + 1 < pts.length; s++) m += metres(pts[s][0], pts[s][1], pts[s + 1][0], pts[s + 1][1]);
                    x.append("   ").append(measures(m, speed, "imperial".equals(q.get("units")))).append("\n");
                }
                x.append("  </element>\n");
            }
            x.append(" </row>\n");
        }
        return "OK";
    }

    /** The place a text names, or null when it names none (no letter or digit). */
    private Place place(String text) {
        Matcher m = LAT_LNG.matcher(text.trim());
        if (m.matches()) {
            double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            String name = named.get(fmt(lat) + "," + fmt(lng));
            // A point that was never geocoded comes back named by its own coordinates, whereas
            // Google's reverse geocoding names the real address there.
            return name != null ? place(name) : new Place(fmt(lat) + "," + fmt(lng), lat, lng, 0.001, List.of());
        }
        List<String> parts = Stream.of(text.split(",")).map(s -> s.trim().replaceAll("\\s+", " ")).filter(s -> s.matches(".*[\\p{L}\\p{N}].*")).toList();
        int n = parts.size();
        if (n == 0) return null;
        // Components, most specific first: street, sublocalities, locality, area, country. A
        // number at either end of a part is the street number, or else the postal code.
        List<Component> comps = new ArrayList<>();
        String postal = null;
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            String s = parts.get(i), type = i == n - 1 ? "country" : i == n - 2 && n > 2 ? "administrative_area_level_1"
                    : i == n - 3 || n == 2 ? "locality" : i == 0 ? "route" : "sublocality";
            String[] w = s.split(" ");
            int cut = w.length < 2 ? -1 : w[0].matches("\\d.*") ? 0 : w[w.length - 1].matches(".*\\d.*") ? w.length - 1 : -1;
            names[i] = s;
            if (cut >= 0 && !type.equals("country")) {
                String num = w[cut];
                s = String.join(" ", cut == 0 ? List.of(w).subList(1, w.length) : List.of(w).subList(0, w.length - 1));
                if (type.equals("route")) comps.add(new Component(num, num, "street_number"));
                else postal = num;
            }
            if (!type.equals("route")) names[i] = s;
            String code = s.replaceAll("[^\\p{L}]", "").toUpperCase(Locale.ROOT);
            comps.add(new Component(s, type.equals("country") ? code.substring(0, Math.min(2, code.length())) : s, type));
        }
        if (postal != null) comps.add(new Component(postal, postal, "postal_code"));
        // The country places the point anywhere; each part before it moves it by up to half a
        // span that shrinks tenfold per part, from 6 degrees. Postal codes are left out of the
        // hash, so "CA 94043" and "CA" are one area.
        double lat = 0, lng = 0, span = 6;
        for (int i = n - 1; i >= 0; i--) {
            long h = hash(names[i]);
            double u = (h & 0xffffff) / (double) 0x1000000, v = ((h >>> 24) & 0xffffff) / (double) 0x1000000;
            if (i == n - 1) {
                lat = -50 + 110 * u;
                lng = -180 + 360 * v;
            } else {
                lat += (u - 0.5) * span;
                lng += (v - 0.5) * span;
                span /= 10;
            }
        }
        lng = (lng + 540) % 360 - 180;
        String address = String.join(", ", parts);
        named.put(fmt(lat) + "," + fmt(lng), address);
        return new Place(address, lat, lng, span, comps);
    }

    /** Travel speed in km/h for the mode; avoiding highways slows driving. Null for an unknown mode. */
    private static Double speed(Map<String, String> q) {
        Double kmh = SPEED_KMH.get(q.getOrDefault("mode", "driving"));
        // Only avoid=highways has any effect; avoid=tolls and avoid=ferries, which Google also
        // honours, are ignored.
        return kmh != null && q.getOrDefault("avoid", "").contains("highways") && kmh == 60.0 ? Double.valueOf(45.0) : kmh;
    }

    /** The points a route from a to b passes: two turns a third of the way apart, off the straight line (more on route 1). */
    private static double[][] path(Place a, Place b, int route) {
        double dLat = b.lat() - a.lat(), dLng = b.lng() - a.lng(), off = route == 0 ? 0.08 : 0.25;
        return new double[][] { { a.lat(), a.lng() }, { a.lat() + dLat / 3 - dLng * off, a.lng() + dLng / 3 + dLat * off },
                { a.lat() + 2 * dLat / 3 + dLng * off / 2, a.lng() + 2 * dLng / 3 - dLat * off / 2 }, { b.lat(), b.lng() } };
    }

    private static double metres(Place a, Place b) {
        return metres(a.lat(), a.lng(), b.lat(), b.lng());
    }

    /** Great-circle distance by the haversine formula. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1) / 2, l = Math.toRadians(lng2 - lng1) / 2;
        double h = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(l) * Math.sin(l);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String compass(double[] from, double[] to) {
        double deg = Math.toDegrees(Math.atan2(to[1] - from[1], to[0] - from[0]));
        return List.of("north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest").get((int) Math.round((deg + 360) / 45) % 8);
    }

    private static String turn(double[] a, double[] b, double[] c) {
        return (b[0] - a[0]) * (c[1] - b[1]) - (b[1] - a[1]) * (c[0] - b[0]) >= 0 ? "right" : "left";
    }

    /** The duration and distance elements of a stretch, as values (seconds, metres) and texts. */
    private static String measures(double metres, double kmh, boolean imperial) {
        long secs = Math.round(metres / (kmh / 3.6)), mins = Math.round(secs / 60.0), miles = Math.round(metres / 1609.344);
        String time = mins >= 1440 ? plural(mins / 1440, "day") + " " + plural(mins % 1440 / 60, "hour")
                : mins >= 60 ? plural(mins / 60, "hour") + " " + plural(mins % 60, "min") : plural(Math.max(1, mins), "min");
        String dist = imperial ? (metres < 160.9 ? Math.round(metres / 0.3048) + " ft" : miles < 100 ? String.format(Locale.ROOT, "%.1f mi", metres / 1609.344) : String.format(Locale.ROOT, "%,d mi", miles))
                : metres < 1000 ? Math.round(metres) + " m" : metres < 100000 ? String.format(Locale.ROOT, "%.1f km", metres / 1000) : String.format(Locale.ROOT, "%,d km", Math.round(metres / 1000));
        return "<duration><value>" + secs + "</value><text>" + time + "</text></duration><distance><value>" + Math.round(metres)
                + "</value><text>" + dist + "</text></distance>";
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    private static String latLng(String tag, double lat, double lng) {
        return "<" + tag + "><lat>" + fmt(lat) + "</lat><lng>" + fmt(lng) + "</lng></" + tag + ">";
    }

    /** Degrees to 7 places, without trailing zeros, so that "48.8566,2.3522" comes back as it was given. */
    private static String fmt(double d) {
        return new java.math.BigDecimal(d).setScale(7, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** FNV-1a over the lower-cased text, then mixed, so that every bit depends on every byte. */
    private static long hash(String s) {
        long h = 0xcbf29ce484222325L;
        for (byte b : s.toLowerCase(Locale.ROOT).getBytes(UTF_8)) h = (h ^ (b & 0xff)) * 0x100000001b3L;
        h = (h ^ (h >>> 33)) * 0xff51afd7ed558ccdL;
        return h ^ (h >>> 33);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
