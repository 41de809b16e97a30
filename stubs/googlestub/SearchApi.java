// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's search: this file answers the web search JSON service by searching the few
// pages kept in pages.json beside it.
package googlestub;

import static java.nio.charset.StandardCharsets.UTF_8;

import googlestub.GoogleStubServer.Call;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /ajax/services/search/web?v=1.0&q=...&rsz=small|large&safe=active|moderate|off&start=N, which
 * takes no OAuth token. A page is a hit when each word of q is in its title or content; hits are
 * ranked by how often the words occur (in the title counting three times), and safe=active leaves
 * out the pages marked explicit. A page of 4 (small) or 8 (large) hits starts at start, and the
 * service serves the first 64 hits only. Refusals come, as from Google, with HTTP 200 and the
 * status and reason in the body.
 */
final class SearchApi implements GoogleStubServer.Service {
    private final List<Map<String, Object>> pages;

    @SuppressWarnings("unchecked")
    SearchApi() {
        try (InputStream in = SearchApi.class.getResourceAsStream("pages.json")) {
            pages = (List<Map<String, Object>>) Json.parse(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public Object handle(Call c) {
        if (!c.method().equals("GET") || !c.path().equals(List.of("web"))) throw c.noSuchEndpoint();
        Map<String, String> q = c.query();
        String query = q.getOrDefault("q", "").trim(), safe = q.getOrDefault("safe", "moderate").toLowerCase(Locale.ROOT);
        int size = q.getOrDefault("rsz", "small").equalsIgnoreCase("large") ? 8 : 4;
        String start = q.getOrDefault("start", "0");
        String refused = !"1.0".equals(q.get("v")) ? "invalid version" : query.isEmpty() ? "invalid query"
                : !safe.matches("active|moderate|off") ? "invalid safe" : !start.matches("\\d{1,9}") ? "invalid start"
                : Integer.parseInt(start) + size > 64 ? "out of range start" : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (refused != null) {
            answer.put("responseData", null);
            answer.put("responseDetails", refused);
            answer.put("responseStatus", 400);
            return answer;
        }
        String[] words = query.toLowerCase(Locale.ROOT).split("\\s+");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> page : pages)
            if (score(page, words) > 0 && !(safe.equals("active") && Boolean.TRUE.equals(page.get("explicit")))) hits.add(page);
        hits.sort(Comparator.comparingInt(page -> -score(page, words)));
        int from = Integer.parseInt(start);
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> page : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            String url = (String) page.get("url"), title = (String) page.get("title");
            URI uri = URI.create(escape(url));
            results.add(Json.obj("GsearchResultClass", "GwebSearch", "unescapedUrl", url, "url", uri.toASCIIString(),
                    "visibleUrl", uri.getHost(), "cacheUrl", "http://www.google.com/search?q=cache:" + url.replaceFirst("^\\w+://", ""),
                    "title", bold(title, words), "titleNoFormatting", title, "content", bold((String) page.get("content"), words)));
        }
        List<Object> pageList = new ArrayList<>();
        for (int p = 0; p * size < Math.min(hits.size(), 64); p++) pageList.add(Json.obj("start", String.valueOf(p * size), "label", p + 1));
        String more = "http://www.google.com/search?oe=utf8&ie=utf8&source=uds&start=" + from + "&safe=" + safe + "&hl=en&q="
                + java.net.URLEncoder.encode(query, UTF_8);
        // Here estimatedResultCount is the exact number of hits in pages.json, where Google gave
        // an estimate.
        answer.put("responseData", Json.obj("results", results, "cursor", Json.obj("resultCount", String.format(Locale.US, "%,d", hits.size()),
                "pages", pageList, "estimatedResultCount", String.valueOf(hits.size()), "currentPageIndex", from / size, "moreResultsUrl", more)));
        answer.put("responseDetails", null);
        answer.put("responseStatus", 200);
        return answer;
    }

    /** How often the words occur in the page, in its title counting three times; 0 unless each occurs. */
    private static int score(Map<String, Object> page, String[] words) {
        int score = 0;
        for (String w : words) {
            int n = 3 * count(page.get("title"), w) + count(page.get("content"), w);
            if (n == 0) return 0;
            score += n;
        }
        return score;
    }

    /** How often the word occurs in the text, ignoring case. */
    private static int count(Object text, String word) {
        Matcher m = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(String.valueOf(text));
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /** The text with each occurrence of the words in bold, as Google marks them. */
    private static String bold(String text, String[] words) {
        for (String w : words) text = text.replaceAll("(?iu)(" + Pattern.quote(w) + ")", "<b>$1</b>");
        return text;
    }

    /** The URL with its characters that are not ASCII percent-escaped as UTF-8. */
    private static String escape(String url) {
        StringBuilder b = new StringBuilder();
        for (byte x : url.getBytes(UTF_8)) b.append(x >= 0 ? String.valueOf((char) x) : String.format("%%%02X", x & 0xff));
        return b.toString();
    }
}
