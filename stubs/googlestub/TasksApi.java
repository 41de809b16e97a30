// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers the task list of the Tasks API v1 (JSON) from memory.
package googlestub;

import static googlestub.GoogleStubServer.bool;
import static googlestub.GoogleStubServer.number;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tasks API v1 under /tasks/v1/: GET lists/{list}/tasks, with its filters and paging. A test puts
 * tasks in with addTask; a list exists once it holds a task.
 */
public final class TasksApi implements GoogleStubServer.Service {
    private static final List<String> FIELDS = List.of("title", "notes", "status", "due", "completed", "deleted", "hidden", "parent");
    /** List id to its tasks: task id to the task's fields plus "updated" and "rev". */
    private final Map<String, Map<String, Map<String, Object>>> lists = new LinkedHashMap<>();
    private long revision;

    /** Puts a task with the given fields (title, notes, status, due, completed, deleted, hidden, parent) in the list; returns its id. */
    public synchronized String addTask(String list, Map<String, Object> fields) {
        Map<String, Object> task = new LinkedHashMap<>();
        for (String f : FIELDS) if (fields.get(f) != null) task.put(f, fields.get(f));
        if ("completed".equals(task.get("status")) && task.get("completed") == null) task.put("completed", Instant.now().toString());
        task.put("updated", Instant.now().toString());
        task.put("rev", ++revision);
        String id = GoogleStubServer.randomId(10);
        lists.computeIfAbsent(list, k -> new LinkedHashMap<>()).put(id, task);
        return id;
    }

    @Override
    public synchronized Object handle(Call c) {
        List<String> p = c.path();
        if (p.size() != 3 || !p.get(0).equals("lists") || !p.get(2).equals("tasks") || !c.method().equals("GET")) throw c.noSuchEndpoint();
        // The list id is taken as given: "@default", which the Tasks API maps to the user's
        // default list, is only a key like any other here.
        Map<String, Map<String, Object>> tasks = lists.get(p.get(1));
        // A list with no tasks is unknown here and gives 404, whereas in the Tasks API an empty
        // list answers with no items.
        if (tasks == null) throw new ApiError(404, "Not Found");
        return list(p.get(1), tasks, c.query());
    }

    /**
     * showCompleted (default true), showDeleted and showHidden (default false), completedMin/Max, dueMin/Max and
     * updatedMin, then maxResults (default 20, at most 100) tasks from pageToken on, in the order they were put in.
     */
    private Map<String, Object> list(String list, Map<String, Map<String, Object>> tasks, Map<String, String> q) {
        boolean completed = !Boolean.FALSE.equals(bool(q.get("showCompleted"), "showCompleted"));
        boolean deleted = Boolean.TRUE.equals(bool(q.get("showDeleted"), "showDeleted"));
        boolean hidden = Boolean.TRUE.equals(bool(q.get("showHidden"), "showHidden"));
        long max = number(q.getOrDefault("maxResults", "20"), "maxResults", 1, 100);
        int from = (int) number(q.getOrDefault("pageToken", "0"), "pageToken", 0, Integer.MAX_VALUE);
        List<Map<String, Object>> items = new ArrayList<>();
        int position = 0;
        for (Map.Entry<String, Map<String, Object>> e : tasks.entrySet()) {
            Map<String, Object> t = e.getValue();
            position++;
            if (!completed && "completed".equals(t.get("status")) || !deleted && Boolean.TRUE.equals(t.get("deleted"))
                    || !hidden && Boolean.TRUE.equals(t.get("hidden")) || !within(t.get("completed"), q, "completed")
                    || !within(t.get("due"), q, "due") || !within(t.get("updated"), q, "updated"))
                continue;
            Map<String, Object> item = Json.obj("kind", "tasks#task", "id", e.getKey(), "etag", "\"" + t.get("rev") + "\"",
                    "title", t.getOrDefault("title", ""), "updated", t.get("updated"), "selfLink",
                    "https://www.googleapis.com/tasks/v1/lists/" + list + "/tasks/" + e.getKey(), "position", String.format("%020d", position));
            for (String f : FIELDS) if (!f.equals("title") && t.get(f) != null) item.put(f, t.get(f));
            items.add(item);
        }
        int start = Math.min(from, items.size()), to = (int) Math.min(items.size(), start + max);
        return Json.obj("kind", "tasks#tasks", "etag", "\"" + revision + "\"", "nextPageToken", to < items.size() ? String.valueOf(to) : null,
                "items", items.subList(start, to));
    }

    /** Whether the time lies within the query's {name}Min and {name}Max; a task without the time meets no bound. */
    private static boolean within(Object time, Map<String, String> q, String name) {
        Instant min = instant(q.get(name + "Min"), name + "Min"), max = instant(q.get(name + "Max"), name + "Max");
        if (min == null && max == null) return true;
        Instant t = time == null ? null : instant(time.toString(), name);
        return t != null && (min == null || !t.isBefore(min)) && (max == null || t.isBefore(max));
    }

    private static Instant instant(String v, String name) {
        try {
            return v == null || v.isEmpty() ? null : OffsetDateTime.parse(v).toInstant();
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "Invalid value for " + name + ": " + v);
        }
    }
}
