// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers a small slice of Calendar API v3 from memory.
package googlestub;

import static googlestub.GoogleStubServer.bool;
import static googlestub.GoogleStubServer.number;
import static googlestub.GoogleStubServer.text;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Calendar API v3 under /calendar/v3/: calendars and the user's calendarList, with one user for every token. */
final class CalendarApi implements GoogleStubServer.Service {
    private static final List<String> CALENDAR_FIELDS = List.of("summary", "description", "location", "timeZone");
    private static final List<String> ENTRY_FIELDS = List.of("summaryOverride", "colorId", "hidden", "selected", "defaultReminders");
    private static final List<String> ROLES = List.of("freeBusyReader", "reader", "writer", "owner");
    private static final List<String> REMINDER_METHODS = List.of("email", "popup", "sms");

    /** Calendar id to its writable fields plus "rev", the revision of its last change (its etag). */
    private final Map<String, Map<String, Object>> calendars = new LinkedHashMap<>();
    /** Calendar id to the user's list entry for it, likewise; kept in insertion order. */
    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    private long revision;

    @Override
    public synchronized Object handle(Call c) {
        List<String> p = c.path();
        boolean list = p.size() >= 3 && p.subList(0, 3).equals(List.of("users", "me", "calendarList"));
        if (p.equals(List.of("calendars")) && c.method().equals("POST")) {
            String id = GoogleStubServer.randomId(13) + "@group.calendar.google.com";
            calendars.put(id, merge(Map.of(), c.json(), true, CALENDAR_FIELDS));
            entries.put(id, merge(Map.of(), Map.of("selected", true), true, ENTRY_FIELDS));
            return calendarJson(id);
        }
        if (p.size() == 2 && p.get(0).equals("calendars")) return resource(c, p.get(1), calendars, CALENDAR_FIELDS);
        if (list && p.size() == 3 && c.method().equals("GET")) return list(c.query());
        if (list && p.size() == 3 && c.method().equals("POST")) {
            Map<String, Object> body = c.json();
            String id = text(body.get("id"), "id");
            if (id == null) throw new ApiError(400, "Missing calendar id.");
            if (!calendars.containsKey(id)) throw new ApiError(404, "Not Found");
            if (entries.containsKey(id)) throw new ApiError(409, "Already Exists");
            entries.put(id, merge(Map.of(), body, true, ENTRY_FIELDS));
            return entryJson(id);
        }
        if (list && p.size() == 4) return resource(c, p.get(3), entries, ENTRY_FIELDS);
        throw c.noSuchEndpoint();
    }

    /** GET, PUT (replace the writable fields), PATCH (change the given ones) or DELETE one calendar or list entry. */
    private Object resource(Call c, String id, Map<String, Map<String, Object>> store, List<String> fields) {
        Map<String, Object> old = store.get(id);
        if (old == null) throw new ApiError(404, "Not Found");
        if (c.method().equals("DELETE")) {
            store.remove(id);
            if (store == calendars) entries.remove(id);
            revision++;
            return null;
        }
        if (c.method().equals("PUT") || c.method().equals("PATCH"))
            store.put(id, merge(old, c.json(), c.method().equals("PUT"), fields));
        else if (!c.method().equals("GET")) throw c.noSuchEndpoint();
        return store == calendars ? calendarJson(id) : entryJson(id);
    }

    /** A copy of old with the fields present in body applied (every field, absent ones cleared, when replacing). */
    private Map<String, Object> merge(Map<String, Object> old, Map<String, Object> body, boolean replace, List<String> fields) {
        Map<String, Object> next = new LinkedHashMap<>(replace ? Map.of() : old);
        for (String f : fields) {
            if (!replace && !body.containsKey(f)) continue;
            Object v = body.get(f) == null ? null : convert(f, body.get(f));
            if (v == null) next.remove(f);
            else next.put(f, v);
        }
        if (fields == CALENDAR_FIELDS && next.get("summary") == null) throw new ApiError(400, "Missing title.");
        next.put("rev", ++revision);
        return next;
    }

    private static Object convert(String field, Object v) {
        switch (field) {
            case "hidden", "selected":
                return bool(v, field);
            case "timeZone":
                String zone = text(v, field);
                if (zone == null || ZoneId.getAvailableZoneIds().contains(zone)) return zone;
                throw new ApiError(400, "Invalid time zone definition for calendar: " + v);
            case "defaultReminders":
                if (!(v instanceof List)) throw new ApiError(400, "Invalid value for defaultReminders (use an array).");
                List<Object> reminders = new ArrayList<>();
                for (Object r : (List<?>) v) {
                    Map<?, ?> m = r instanceof Map ? (Map<?, ?>) r : Map.of();
                    if (!REMINDER_METHODS.contains(m.get("method")))
                        throw new ApiError(400, "Invalid reminder method: " + m.get("method") + " (use email, popup or sms).");
                    long minutes = number(m.get("minutes"), "reminder minutes", 0, 40320);
                    reminders.add(Json.obj("method", m.get("method"), "minutes", minutes));
                }
                return reminders;
            default:
                return text(v, field);
        }
    }

    private Object calendarJson(String id) {
        Map<String, Object> cal = calendars.get(id);
        return Json.obj("kind", "calendar#calendar", "etag", "\"" + cal.get("rev") + "\"", "id", id,
                "summary", cal.get("summary"), "description", cal.get("description"),
                "location", cal.get("location"), "timeZone", cal.get("timeZone"));
    }

    /** A list entry joins the calendar's fields with the entry's own; its etag changes when either changes. */
    private Object entryJson(String id) {
        Map<String, Object> cal = calendars.get(id), e = entries.get(id);
        long rev = Math.max((Long) cal.get("rev"), (Long) e.get("rev"));
        return Json.obj("kind", "calendar#calendarListEntry", "etag", "\"" + rev + "\"", "id", id,
                "summary", cal.get("summary"), "description", cal.get("description"),
                "location", cal.get("location"), "timeZone", cal.get("timeZone"),
                "summaryOverride", e.get("summaryOverride"), "colorId", e.get("colorId"),
                "hidden", Boolean.TRUE.equals(e.get("hidden")) ? true : null,
                "selected", Boolean.TRUE.equals(e.get("selected")) ? true : null,
                "accessRole", "owner", "defaultReminders", e.getOrDefault("defaultReminders", List.of()));
    }

    /** GET users/me/calendarList: maxResults (default 100, at most 250), pageToken, showHidden, minAccessRole. */
    private Object list(Map<String, String> q) {
        long max = Math.min(250, number(q.getOrDefault("maxResults", "100"), "maxResults", 1, Integer.MAX_VALUE));
        String token = q.getOrDefault("pageToken", "");
        int from = token.isEmpty() ? 0 : (int) number(token, "pageToken", 0, Integer.MAX_VALUE);
        String role = q.getOrDefault("minAccessRole", "");
        if (!role.isEmpty() && !ROLES.contains(role))
            throw new ApiError(400, "Invalid value for minAccessRole: " + role + " (use one of " + ROLES + ").");
        // Every calendar here is the user's own (accessRole owner), so any valid minAccessRole keeps them all.
        boolean showHidden = "true".equalsIgnoreCase(q.get("showHidden"));
        List<Object> items = new ArrayList<>();
        for (String id : entries.keySet())
            if (showHidden || !Boolean.TRUE.equals(entries.get(id).get("hidden"))) items.add(entryJson(id));
        int to = (int) Math.min(items.size(), from + max);
        return Json.obj("kind", "calendar#calendarList", "etag", "\"" + revision + "\"",
                "nextPageToken", to < items.size() ? String.valueOf(to) : null,
                "items", items.subList(Math.min(from, to), to));
    }
}
