// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers the Spreadsheets API v3 feeds (GData, Atom XML) from memory.
package googlestub;

import static googlestub.ContactsApi.esc;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import googlestub.GoogleStubServer.Reply;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Spreadsheets API v3 under /feeds/spreadsheets/ and /feeds/worksheets/: the feed of the user's
 * spreadsheets (private/full), each spreadsheet's worksheets feed ({key}/private/full), and DELETE of
 * a worksheet ({key}/private/full/{id}) with If-Match. A test puts spreadsheets in with addSpreadsheet.
 */
public final class SpreadsheetsApi implements GoogleStubServer.Service {
    private static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'"
            + " xmlns:gs='http://schemas.google.com/spreadsheets/2006'";

    private static final class Sheet {
        final String title;
        final Map<String, String[]> worksheets = new LinkedHashMap<>(); // id to { title, etag }
        Instant updated = Instant.now();
        int next = 6;

        Sheet(String title) {
            this.title = title;
        }
    }

    private final Map<String, Sheet> sheets = new LinkedHashMap<>();

    /** Puts a spreadsheet with worksheets of the given titles in; returns its key. */
    public synchronized String addSpreadsheet(String title, String... worksheets) {
        Sheet s = new Sheet(title);
        for (String w : worksheets) s.worksheets.put("od" + s.next++, new String[] { w, "\"" + GoogleStubServer.randomId(6) + "\"" });
        String key = GoogleStubServer.randomId(12);
        sheets.put(key, s);
        return key;
    }

    @Override
    public synchronized Object handle(Call c) {
        String version = c.headers().getFirst("GData-Version");
        if (version != null && !version.equals("3.0")) throw new ApiError(400, "This stand-in serves GData-Version 3.0 only.");
        // Ids and links are built on the request's Host over http, where Google's feeds use
        // Google's own host.
        String base = "http://" + c.headers().getFirst("Host") + "/feeds/";
        List<String> p = c.path();
        boolean worksheets = c.rawPath().startsWith("/feeds/worksheets/");
        if (!worksheets && p.equals(List.of("private", "full")) && c.method().equals("GET")) {
            StringBuilder x = feed(base + "spreadsheets/private/full", "Available Spreadsheets");
            for (Map.Entry<String, Sheet> e : sheets.entrySet())
                x.append("<entry><id>").append(base).append("spreadsheets/").append(e.getKey()).append("</id><updated>").append(e.getValue().updated)
                        .append("</updated><title type='text'>").append(esc(e.getValue().title)).append("</title>")
                        .append("<link rel='http://schemas.google.com/spreadsheets/2006#worksheetsfeed' type='application/atom+xml' href='")
                        .append(base).append("worksheets/").append(e.getKey()).append("/private/full'/></entry>");
            return atom(x.append("</feed>"));
        }
        Sheet s = worksheets && p.size() >= 3 && p.subList(1, 3).equals(List.of("private", "full")) ? sheets.get(p.get(0)) : null;
        if (s == null) throw c.noSuchEndpoint();
        String feedUrl = base + "worksheets/" + p.get(0) + "/private/full";
        if (p.size() == 3 && c.method().equals("GET")) {
            StringBuilder x = feed(feedUrl, s.title);
            for (Map.Entry<String, String[]> w : s.worksheets.entrySet())
                x.append("<entry gd:etag='").append(esc(w.getValue()[1])).append("'><id>").append(base).append("worksheets/").append(p.get(0))
                        .append('/').append(w.getKey()).append("</id><updated>").append(s.updated).append("</updated><title type='text'>")
                        .append(esc(w.getValue()[0])).append("</title><link rel='self' type='application/atom+xml' href='").append(feedUrl)
                        .append('/').append(w.getKey()).append("'/><gs:rowCount>100</gs:rowCount><gs:colCount>20</gs:colCount></entry>");
            return atom(x.append("</feed>"));
        }
        String[] w = p.size() == 4 ? s.worksheets.get(p.get(3)) : null;
        if (w == null || !c.method().equals("DELETE")) throw new ApiError(404, "Worksheet not found.");
        String match = c.headers().getFirst("If-Match");
        if (match == null) throw new ApiError(400, "An If-Match header with the worksheet's ETag (or *) is required.");
        if (!match.equals("*") && !match.equals(w[1])) throw new ApiError(412, "Etags mismatch: the worksheet has changed.");
        if (s.worksheets.size() == 1) throw new ApiError(400, "A spreadsheet must keep at least one worksheet.");
        s.worksheets.remove(p.get(3));
        s.updated = Instant.now();
        return null;
    }

    private static StringBuilder feed(String id, String title) {
        return new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NAMESPACES + "><id>" + id + "</id><updated>" + Instant.now()
                + "</updated><title type='text'>" + esc(title) + "</title>");
    }

    private static Reply atom(StringBuilder x) {
        return new Reply(200, "application/atom+xml; charset=UTF-8; type=feed", x.toString());
    }
}
