// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file answers one activity of the Google+ API v1 (JSON) from memory.
package googlestub;

import googlestub.GoogleStubServer.ApiError;
import googlestub.GoogleStubServer.Call;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google+ API v1 under /plus/v1/: GET activities/{id}, which the client reads without a token, as a
 * public activity is. A test puts public posts in with addActivity; each author gets one id.
 */
public final class PlusApi implements GoogleStubServer.Service {
    private static final String BASE = "https://www.googleapis.com/plus/v1/";
    private final Map<String, Map<String, Object>> activities = new LinkedHashMap<>();
    private final Map<String, String> actors = new LinkedHashMap<>();

    @Override
    public boolean open() {
        return true;
    }

    /** Puts a public post of the author ("Given Family") with the text in; returns the activity's id. */
    public synchronized String addActivity(String author, String text) {
        String id = GoogleStubServer.randomId(12), now = Instant.now().toString();
        String actorId = actors.computeIfAbsent(author, a -> String.valueOf(100000000000000000L + actors.size()));
        int space = author.lastIndexOf(' ');
        String url = "https://plus.google.com/" + actorId + "/posts/" + id;
        Map<String, Object> actor = Json.obj("id", actorId, "displayName", author, "name",
                Json.obj("familyName", author.substring(space + 1), "givenName", space < 0 ? "" : author.substring(0, space)),
                "url", "https://plus.google.com/" + actorId, "image", Json.obj("url", "https://plus.google.com/" + actorId + "/photo.jpg"));
        Map<String, Object> object = Json.obj("objectType", "note", "content", text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br />"),
                "originalContent", text, "url", url,
                "replies", Json.obj("totalItems", 0, "selfLink", BASE + "activities/" + id + "/comments"),
                "plusoners", Json.obj("totalItems", 0, "selfLink", BASE + "activities/" + id + "/people/plusoners"),
                "resharers", Json.obj("totalItems", 0, "selfLink", BASE + "activities/" + id + "/people/resharers"));
        activities.put(id, Json.obj("kind", "plus#activity", "etag", "\"" + GoogleStubServer.randomId(8) + "\"",
                "title", text.split("\n")[0], "published", now, "updated", now, "id", id, "url", url, "actor", actor, "verb", "post",
                "object", object, "provider", Json.obj("title", "Google+"),
                "access", Json.obj("kind", "plus#acl", "description", "Public", "items", List.of(Json.obj("type", "public")))));
        return id;
    }

    @Override
    public synchronized Object handle(Call c) {
        List<String> p = c.path();
        // No API key is checked here, whereas Google's API refuses unauthenticated calls that
        // carry no key.
        if (p.size() != 2 || !p.get(0).equals("activities") || !c.method().equals("GET")) throw c.noSuchEndpoint();
        Map<String, Object> activity = activities.get(p.get(1));
        if (activity == null) throw new ApiError(404, "Activity not found: " + p.get(1));
        return activity;
    }
}
