// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers a small slice of Calendar API v3 from memory.
package googlestub;

import static googlestub.GoogleStubServer.bool;
import static googlestub.GoogleStubServer.number;
import static googlestub.GoogleStubServer.text;
import static java.nio.charset.StandardCharsets.UTF_8;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Calendar API v3 under /calendar/v3/: calendars, the user's calendarList, events, acl, colors and freeBusy, with one user for every token. */
final class CalendarApi implements GoogleStubServer.Service {
    private static final List<String> CALENDAR_FIELDS = List.of("summary", "description", "location", "timeZone");
    private static final List<String> ENTRY_FIELDS = List.of("summaryOverride", "colorId", "hidden", "selected", "defaultReminders");
    private static final List<String> ROLES = List.of("freeBusyReader", "reader", "writer", "owner");
    private static final List<String> REMINDER_METHODS = List.of("email", "popup", "sms");
    private static final List<String> EVENT_FIELDS = List.of("summary", "description", "location", "colorId", "status", "start", "end",
            "originalStartTime", "recurrence", "transparency", "visibility", "sequence", "attendees", "guestsCanInviteOthers",
            "guestsCanSeeOtherGuests", "anyoneCanAddSelf", "extendedProperties", "gadget", "reminders");
    private static final List<String> RESPONSES = List.of("needsAction", "declined", "tentative", "accepted");
    /** A few colors of Google's fixed palette (colors are part of its data model): id to background and foreground. */
    private static final Map<String, Object> COLORS = Json.obj("kind", "calendar#colors", "updated", "2012-02-14T00:00:00.000Z",
            "calendar", Json.obj("1", color("#ac725e"), "2", color("#d06b64"), "3", color("#f83a22"), "4", color("#fa573c")),
            "event", Json.obj("1", color("#a4bdfc"), "2", color("#7ae7bf"), "3", color("#dbadff"), "4", color("#ff887c")));
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    /** Calendar id to its writable fields plus "rev", the revision of its last change (its etag). */
    private final Map<String, Map<String, Object>> calendars = new LinkedHashMap<>();
    /** Calendar id to the user's list entry for it, likewise; kept in insertion order. */
    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    /** Calendar id to its events: event id to the event's writable fields plus "created", "updated" and "rev". */
    private final Map<String, Map<String, Map<String, Object>>> events = new LinkedHashMap<>();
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
        if (p.size() >= 3 && p.get(0).equals("calendars")) return calendarPart(c, p);
        if (p.equals(List.of("colors")) && c.method().equals("GET")) return COLORS;
        if (p.equals(List.of("freeBusy")) && c.method().equals("POST")) return freeBusy(c.json());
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
            if (store == calendars) events.remove(id);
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
        if (fields == EVENT_FIELDS && (next.get("start") == null || next.get("end") == null))
            throw new ApiError(400, next.get("start") == null ? "Missing start time." : "Missing end time.");
        next.put("rev", ++revision);
        return next;
    }

    private static Object convert(String field, Object v) {
        switch (field) {
            case "hidden", "selected", "guestsCanInviteOthers", "guestsCanSeeOtherGuests", "anyoneCanAddSelf":
                return bool(v, field);
            case "sequence":
                return number(v, field, 0, Integer.MAX_VALUE);
            case "start", "end", "originalStartTime":
                return time(v, field);
            case "recurrence":
                if (!(v instanceof List)) throw new ApiError(400, "Invalid value for recurrence (use an array).");
                List<Object> lines = new ArrayList<>();
                for (Object line : (List<?>) v) lines.add(text(line, field));
                return lines;
            case "attendees":
                if (!(v instanceof List)) throw new ApiError(400, "Invalid value for attendees (use an array).");
                List<Object> attendees = new ArrayList<>();
                for (Object a : (List<?>) v) {
                    Map<String, Object> attendee = textMap(a, field, List.of("optional", "additionalGuests"));
                    if (attendee.get("email") == null) throw new ApiError(400, "Missing attendee email.");
                    if (!RESPONSES.contains(attendee.getOrDefault("responseStatus", "needsAction")))
                        throw new ApiError(400, "Invalid attendee responseStatus: " + attendee.get("responseStatus") + " (use one of " + RESPONSES + ").");
                    attendee.putIfAbsent("responseStatus", "needsAction");
                    if (attendee.containsKey("optional")) attendee.put("optional", bool(attendee.get("optional"), "attendee optional"));
                    if (attendee.containsKey("additionalGuests"))
                        attendee.put("additionalGuests", number(attendee.get("additionalGuests"), "additionalGuests", 0, 1000));
                    attendees.add(attendee);
                }
                return attendees;
            case "reminders":
                Map<String, Object> given = textMap(v, field, List.of("useDefault", "overrides"));
                Boolean useDefault = bool(given.get("useDefault"), "reminders.useDefault");
                if (Boolean.TRUE.equals(useDefault) && given.get("overrides") != null)
                    throw new ApiError(400, "Cannot specify both default reminders and overrides at the same time.");
                return Json.obj("useDefault", useDefault != null ? useDefault : false,
                        "overrides", given.get("overrides") == null ? null : convert("defaultReminders", given.get("overrides")));
            case "extendedProperties", "gadget":
                Map<String, Object> parts = textMap(v, field, List.of("private", "shared", "preferences"));
                for (String k : List.of("private", "shared", "preferences"))
                    if (parts.get(k) != null) parts.put(k, textMap(parts.get(k), field + "." + k, List.of()));
                return parts;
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

    private static Map<String, Object> color(String background) {
        return Json.obj("background", background, "foreground", "#1d1d1d");
    }

    /** A JSON object whose values are text, except the named members, which are kept as they came; 400 if it is not an object. */
    private static Map<String, Object> textMap(Object v, String name, List<String> kept) {
        if (!(v instanceof Map)) throw new ApiError(400, "Invalid value for " + name + " (use an object).");
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            String k = String.valueOf(e.getKey());
            Object x = kept.contains(k) ? e.getValue() : text(e.getValue(), name + "." + k);
            if (x != null) m.put(k, x);
        }
        return m;
    }

    /** An event time: {date} or {dateTime} (RFC 3339; without an offset it needs timeZone), with an optional timeZone. */
    private static Map<String, Object> time(Object v, String name) {
        Map<String, Object> t = textMap(v, name, List.of());
        String date = (String) t.get("date"), dateTime = (String) t.get("dateTime"), zone = (String) t.get("timeZone");
        if ((date == null) == (dateTime == null)) throw new ApiError(400, "Invalid " + name + " time: give date or dateTime.");
        if (date == null && zone == null && !hasOffset(dateTime)) throw new ApiError(400, "Missing time zone definition for " + name + " time.");
        try {
            if (zone != null) ZoneId.of(zone);
            if (date != null) LocalDate.parse(date);
            else if (hasOffset(dateTime)) OffsetDateTime.parse(dateTime);
            else LocalDateTime.parse(dateTime);
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "Invalid " + name + " time.");
        }
        return t;
    }

    private static boolean hasOffset(String dateTime) {
        return dateTime.matches(".*([Zz]|[+-]\\d\\d:\\d\\d)$");
    }

    private ZoneId zoneOf(String cal) {
        return ZoneId.of((String) calendars.get(cal).getOrDefault("timeZone", "UTC"));
    }

    /** The instant an event time stands for; a date or a dateTime without an offset is read in its own or the calendar's zone. */
    private Instant instant(Object time, String cal) {
        Map<?, ?> t = (Map<?, ?>) time;
        ZoneId zone = t.get("timeZone") != null ? ZoneId.of((String) t.get("timeZone")) : zoneOf(cal);
        if (t.get("date") != null) return LocalDate.parse((String) t.get("date")).atStartOfDay(zone).toInstant();
        String dt = (String) t.get("dateTime");
        return hasOffset(dt) ? OffsetDateTime.parse(dt).toInstant() : LocalDateTime.parse(dt).atZone(zone).toInstant();
    }

    /** An RFC 3339 query value such as timeMin, or null when absent; 400 without an offset or when malformed. */
    private static Instant rfc3339(String v, String name) {
        try {
            return v == null || v.isEmpty() ? null : OffsetDateTime.parse(v).toInstant();
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "Bad Request: " + name + " is not an RFC 3339 time with an offset: " + v);
        }
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").format(Instant.now().atOffset(ZoneOffset.UTC));
    }

    /** calendars/{cal}/acl, calendars/{cal}/events, .../events/{id} and .../events/{id}/move. */
    private Object calendarPart(Call c, List<String> p) {
        String cal = p.get(1);
        if (!calendars.containsKey(cal)) throw new ApiError(404, "Not Found");
        Map<String, Map<String, Object>> store = events.computeIfAbsent(cal, k -> new LinkedHashMap<>());
        if (p.size() == 3 && p.get(2).equals("acl") && c.method().equals("GET")) {
            // The one rule this stand-in keeps: the calendar's owner.
            Object etag = "\"" + calendars.get(cal).get("rev") + "\"";
            return Json.obj("kind", "calendar#acl", "etag", etag, "items", List.of(Json.obj("kind", "calendar#aclRule", "etag", etag,
                    "id", "user:" + cal, "scope", Json.obj("type", "user", "value", cal), "role", "owner")));
        }
        // Besides acl, only events, events/{id} and events/{id}/move are served; Google's
        // calendars/{cal}/clear, events/{id}/instances, events/import, events/quickAdd and writes
        // to acl get noSuchEndpoint here.
        if (!p.get(2).equals("events") || p.size() > 5 || p.size() == 5 && !p.get(4).equals("move")) throw c.noSuchEndpoint();
        if (p.size() == 3 && c.method().equals("GET")) return listEvents(cal, c.query());
        if (p.size() == 3 && c.method().equals("POST")) {
            Map<String, Object> body = c.json();
            String id = text(body.get("id"), "id");
            if (id == null) id = GoogleStubServer.randomId(13);
            else if (!id.matches("[a-v0-9]{5,1024}")) throw new ApiError(400, "Invalid resource id value.");
            else if (store.containsKey(id)) throw new ApiError(409, "The requested identifier already exists.");
            store.put(id, event(cal, Map.of(), body, true));
            return eventJson(cal, id, c.query());
        }
        String id = p.get(3);
        Map<String, Object> old = store.get(id);
        if (old == null) throw new ApiError(404, "Not Found");
        if (p.size() == 5) {
            String to = c.query().getOrDefault("destination", "");
            if (!c.method().equals("POST")) throw c.noSuchEndpoint();
            if (!calendars.containsKey(to)) throw new ApiError(404, "Not Found: no destination calendar " + to + ".");
            store.remove(id);
            Map<String, Object> moved = new LinkedHashMap<>(old);
            moved.put("updated", now());
            moved.put("rev", ++revision);
            events.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(id, moved);
            return eventJson(to, id, c.query());
        }
        switch (c.method()) {
            case "GET":
                break;
            case "DELETE":
                // Google keeps a deleted event as status "cancelled" and lists it again with
                // showDeleted; here it is removed outright, so showDeleted shows only events set
                // to cancelled by a write.
                store.remove(id);
                revision++;
                return null;
            case "PUT", "PATCH":
                store.put(id, event(cal, old, c.json(), c.method().equals("PUT")));
                break;
            default:
                throw c.noSuchEndpoint();
        }
        return eventJson(cal, id, c.query());
    }

    /** The event's fields after the body's (all replaced when replace is set), checked: start and end of one kind, end after start. */
    private Map<String, Object> event(String cal, Map<String, Object> old, Map<String, Object> body, boolean replace) {
        Map<String, Object> next = merge(old, body, replace, EVENT_FIELDS);
        Map<?, ?> start = (Map<?, ?>) next.get("start"), end = (Map<?, ?>) next.get("end");
        if ((start.get("date") == null) != (end.get("date") == null))
            throw new ApiError(400, "Start and end times must either both be date or both be dateTime.");
        if (!instant(end, cal).isAfter(instant(start, cal))) throw new ApiError(400, "The specified time range is empty.");
        String now = now();
        next.put("created", old.getOrDefault("created", now));
        next.put("updated", now);
        return next;
    }

    /** An event as Google answers it; the query's maxAttendees and timeZone shape the attendees and the times. */
    @SuppressWarnings("unchecked")
    private Object eventJson(String cal, String id, Map<String, String> q) {
        Map<String, Object> e = events.get(cal).get(id);
        Map<String, Object> owner = Json.obj("email", cal, "displayName", calendars.get(cal).get("summary"), "self", true);
        List<Object> attendees = new ArrayList<>();
        for (Object a : (List<?>) e.getOrDefault("attendees", List.of())) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) a);
            if (cal.equals(m.get("email"))) m.putAll(Map.of("organizer", true, "self", true));
            attendees.add(m);
        }
        boolean omitted = q.get("maxAttendees") != null && attendees.size() > number(q.get("maxAttendees"), "maxAttendees", 1, Integer.MAX_VALUE);
        if (omitted) attendees.removeIf(a -> !Boolean.TRUE.equals(((Map<?, ?>) a).get("self")));
        Map<String, Object> times = new LinkedHashMap<>();
        for (String f : List.of("start", "end", "originalStartTime")) {
            Map<String, Object> t = (Map<String, Object>) e.get(f);
            if (t != null && t.get("dateTime") != null && q.get("timeZone") != null) {
                t = new LinkedHashMap<>(t);
                t.put("dateTime", RFC3339.format(instant(t, cal).atZone(ZoneId.of(q.get("timeZone")))));
            }
            times.put(f, t);
        }
        return Json.obj("kind", "calendar#event", "etag", "\"" + e.get("rev") + "\"", "id", id,
                "status", e.getOrDefault("status", "confirmed"),
                "htmlLink", "https://www.google.com/calendar/event?eid=" + Base64.getUrlEncoder().withoutPadding().encodeToString((id + " " + cal).getBytes(UTF_8)),
                "created", e.get("created"), "updated", e.get("updated"), "summary", e.get("summary"),
                "description", e.get("description"), "location", e.get("location"), "colorId", e.get("colorId"),
                "creator", owner, "organizer", owner, "start", times.get("start"), "end", times.get("end"),
                "recurrence", e.get("recurrence"), "originalStartTime", times.get("originalStartTime"),
                "transparency", e.get("transparency"), "visibility", e.get("visibility"), "iCalUID", id + "@google.com",
                "sequence", e.getOrDefault("sequence", 0L), "attendees", attendees.isEmpty() ? null : attendees,
                "attendeesOmitted", omitted ? true : null, "extendedProperties", e.get("extendedProperties"),
                "gadget", e.get("gadget"), "guestsCanInviteOthers", e.get("guestsCanInviteOthers"),
                "guestsCanSeeOtherGuests", e.get("guestsCanSeeOtherGuests"), "anyoneCanAddSelf", e.get("anyoneCanAddSelf"),
                "reminders", e.getOrDefault("reminders", Json.obj("useDefault", true)));
    }

    /**
     * GET calendars/{cal}/events: maxResults (default 250, at most 2500), pageToken, timeMin (before the end), timeMax (after
     * the start), updatedMin, q (summary, description, location, attendees), iCalUID, showDeleted, orderBy (startTime needs
     * singleEvents). This stand-in does not expand recurring events: singleEvents with a recurring one in range is refused.
     */
    private Object listEvents(String cal, Map<String, String> q) {
        long max = Math.min(2500, number(q.getOrDefault("maxResults", "250"), "maxResults", 1, Integer.MAX_VALUE));
        String token = q.getOrDefault("pageToken", ""), order = q.getOrDefault("orderBy", "");
        int from = token.isEmpty() ? 0 : (int) number(token, "pageToken", 0, Integer.MAX_VALUE);
        Instant min = rfc3339(q.get("timeMin"), "timeMin"), until = rfc3339(q.get("timeMax"), "timeMax");
        Instant updatedMin = rfc3339(q.get("updatedMin"), "updatedMin");
        String words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        boolean single = "true".equalsIgnoreCase(q.get("singleEvents"));
        if (!order.isEmpty() && !List.of("startTime", "updated").contains(order))
            throw new ApiError(400, "Invalid value for orderBy: " + order + " (use startTime or updated).");
        if (order.equals("startTime") && !single) throw new ApiError(400, "The requested ordering is not available for the particular query.");
        Map<String, Map<String, Object>> store = events.get(cal);
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> en : store.entrySet()) {
            Map<String, Object> e = en.getValue();
            StringBuilder found = new StringBuilder();
            for (String f : List.of("summary", "description", "location")) found.append(e.getOrDefault(f, "")).append(' ');
            for (Object at : (List<?>) e.getOrDefault("attendees", List.of())) {
                Map<?, ?> m = (Map<?, ?>) at;
                found.append(m.get("email")).append(' ').append(m.get("displayName") == null ? "" : m.get("displayName")).append(' ');
            }
            if ("cancelled".equals(e.get("status")) && !"true".equalsIgnoreCase(q.get("showDeleted"))
                    || min != null && !instant(e.get("end"), cal).isAfter(min) || until != null && !instant(e.get("start"), cal).isBefore(until)
                    || updatedMin != null && Instant.parse((String) e.get("updated")).isBefore(updatedMin)
                    || q.get("iCalUID") != null && !q.get("iCalUID").equals(en.getKey() + "@google.com") || !found.toString().toLowerCase(Locale.ROOT).contains(words)) continue;
            if (single && e.get("recurrence") != null) throw new ApiError(400, "Expanding recurring events (singleEvents) is not served by this stand-in.");
            ids.add(en.getKey());
        }
        if (order.equals("startTime")) ids.sort(Comparator.comparing(id -> instant(store.get(id).get("start"), cal)));
        if (order.equals("updated")) ids.sort(Comparator.comparing(id -> (String) store.get(id).get("updated")));
        int to = (int) Math.min(ids.size(), from + max);
        List<Object> items = new ArrayList<>();
        for (String id : ids.subList(Math.min(from, to), to)) items.add(eventJson(cal, id, q));
        // nextPageToken comes before items, as in Google's answer.
        return Json.obj("kind", "calendar#events", "etag", "\"" + revision + "\"", "summary", calendars.get(cal).get("summary"),
                "updated", now(), "timeZone", zoneOf(cal).getId(), "accessRole", "owner",
                "defaultReminders", entries.containsKey(cal) ? entries.get(cal).getOrDefault("defaultReminders", List.of()) : List.of(),
                "nextPageToken", to < ids.size() ? String.valueOf(to) : null, "items", items);
    }

    /** POST freeBusy: for each calendar of items, its opaque, not cancelled events within timeMin..timeMax, merged into busy periods. */
    private Object freeBusy(Map<String, Object> body) {
        Instant min = rfc3339(text(body.get("timeMin"), "timeMin"), "timeMin"), max = rfc3339(text(body.get("timeMax"), "timeMax"), "timeMax");
        if (min == null || max == null) throw new ApiError(400, min == null ? "Missing timeMin." : "Missing timeMax.");
        if (!max.isAfter(min)) throw new ApiError(400, "The specified time range is empty.");
        String tz = text(body.get("timeZone"), "timeZone");
        ZoneId zone = tz == null ? ZoneOffset.UTC : ZoneId.of(tz);
        List<?> items = body.get("items") instanceof List ? (List<?>) body.get("items") : List.of();
        if (body.get("calendarExpansionMax") != null && items.size() > number(body.get("calendarExpansionMax"), "calendarExpansionMax", 1, 50))
            throw new ApiError(400, "Too many calendars requested (more than calendarExpansionMax).");
        Map<String, Object> result = new LinkedHashMap<>();
        for (Object item : items) {
            String id = text(item instanceof Map ? ((Map<?, ?>) item).get("id") : null, "items.id");
            if (id == null) throw new ApiError(400, "Missing items.id.");
            if (!calendars.containsKey(id)) {
                result.put(id, Json.obj("errors", List.of(Json.obj("domain", "global", "reason", "notFound")), "busy", List.of()));
                continue;
            }
            List<Instant[]> periods = new ArrayList<>();
            for (Map<String, Object> e : events.getOrDefault(id, Map.of()).values()) {
                if ("cancelled".equals(e.get("status")) || "transparent".equals(e.get("transparency"))) continue;
                Instant s = instant(e.get("start"), id), end = instant(e.get("end"), id);
                if (s.isBefore(min)) s = min;
                if (end.isAfter(max)) end = max;
                if (s.isBefore(end)) periods.add(new Instant[] {s, end});
            }
            periods.sort(Comparator.comparing((Instant[] x) -> x[0]));
            List<Instant[]> merged = new ArrayList<>();
            for (Instant[] x : periods) {
                Instant[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
                if (last != null && !x[0].isAfter(last[1])) last[1] = x[1].isAfter(last[1]) ? x[1] : last[1];
                else merged.add(x);
            }
            List<Object> busy = new ArrayList<>();
            for (Instant[] x : merged) busy.add(Json.obj("start", RFC3339.format(x[0].atZone(zone)), "end", RFC3339.format(x[1].atZone(zone))));
            result.put(id, Json.obj("busy", busy));
        }
        return Json.obj("kind", "calendar#freeBusy", "timeMin", RFC3339.format(min.atZone(zone)), "timeMax", RFC3339.format(max.atZone(zone)),
                "calendars", result);
    }
}
