// Test stand-in for the app's server: popular goals, goal and user search, badges.
package stubserver;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Db.get;

/**
 * Registers the handlers for popular goals, search and badges. popular orders goals by how many
 * adds rows each has, and equal counts go in ascending id order. Both searches match the trimmed
 * newtext as a case-insensitive substring, so an empty newtext matches every row. achievements
 * builds its badges from Db.counts and direct table scans. For GETYOLIFIED it sums each count
 * capped at 5, 3, 5, 5 and 3, so the total reaches 21 only when every cap is met.
 */
public final class Discovery {
    private Discovery() {}

    static void register(Map<String, Handler> m) {
        m.put("popular_buckets.php", Discovery::popular);
        m.put("search_goal.php", Discovery::searchGoal);
        m.put("search_users2.php", Discovery::searchUsers);
        m.put("achievements_main.php", Discovery::achievements);
    }

    /** All goals, most added first (then by id); paged by start + finish. */
    static String popular(Map<String, String> p, Db db) {
        List<Map<String, String>> bs = new ArrayList<>(db.table("buckets"));
        bs.sort(Comparator.comparingInt((Map<String, String> b) -> -db.count("adds", "BUCKETID", get(b, "ID")))
                .thenComparingLong(b -> Long.parseLong(get(b, "ID"))));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> b : bs) rows.add(db.bucketRow(b, get(p, "session_userid")));
        return Json.page(rows, p);
    }

    static boolean contains(String s, Map<String, String> p) {
        return s.toLowerCase().contains(get(p, "newtext").trim().toLowerCase());
    }

    /**
     * Goals whose name contains newtext. userid is optional (the crew screen sends only newtext): its flags
     * are "1"/"0", DID_I_ADD_IT for a goal on the list not yet done, DID_I_COMPLETE_IT for a done one.
     */
    static String searchGoal(Map<String, String> p, Db db) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> b : db.table("buckets")) {
            if (!contains(get(b, "BUCKET_NAME"), p)) continue;
            String id = get(b, "ID");
            Map<String, String> mine = db.find("adds", "USERID", get(p, "userid"), "BUCKETID", id);
            boolean done = mine != null && get(mine, "COMPLETED").equals("Yes");
            rows.add(Json.obj("ID", id, "BUCKET_NAME", get(b, "BUCKET_NAME"),
                    "NUM_ADDED", String.valueOf(db.count("adds", "BUCKETID", id)),
                    "DONE", String.valueOf(db.count("adds", "BUCKETID", id, "COMPLETED", "Yes")),
                    "NUM_LIKED", String.valueOf(db.count("likes", "BUCKETID", id)),
                    "DID_I_ADD_IT", mine != null && !done ? "1" : "0", "DID_I_COMPLETE_IT", done ? "1" : "0"));
        }
        return Json.page(rows, p);
    }

    /** Users whose full name contains newtext, with counts and whether the caller follows them. */
    static String searchUsers(Map<String, String> p, Db db) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> u : db.table("users")) {
            if (!contains(Db.fullName(u), p)) continue;
            String id = get(u, "ID");
            Map<String, Object> row = Json.obj("ID", id);
            row.putAll(Db.userKeys(u, "IMAGE_TYPE2"));
            row.putAll(Json.obj("DO_I_FOLLOW_HIM", Db.yes(db.follows(get(p, "session_userid"), id)),
                    "NUM_ALL", String.valueOf(db.count("adds", "USERID", id)),
                    "NUM_COMPLETED", String.valueOf(db.count("adds", "USERID", id, "COMPLETED", "Yes"))));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    /** The twelve badges as "1"/"0", each by the rule its subtitle (or the app's comment) gives. */
    static String achievements(Map<String, String> p, Db db) {
        String u = p.get("userid");
        if (db.user(u) == null) return Core.ok(0);
        Map<String, Object> c = db.counts(u);
        int yolo = Math.min(5, (int) c.get("num_added")) + Math.min(3, (int) c.get("num_completed"))
                + Math.min(5, (int) c.get("num_liked")) + Math.min(5, (int) c.get("following"))
                + Math.min(3, (int) c.get("followers"));
        int added = 0, done = 0, liked = 0, travel = 0, food = 0;
        for (Map<String, String> b : db.where("buckets", "CREATOR", u)) {
            added = Math.max(added, db.count("adds", "BUCKETID", get(b, "ID")));
            done = Math.max(done, db.count("adds", "BUCKETID", get(b, "ID"), "COMPLETED", "Yes"));
            liked = Math.max(liked, db.count("likes", "BUCKETID", get(b, "ID")));
        }
        for (Map<String, String> a : db.where("adds", "USERID", u, "COMPLETED", "Yes")) {
            String cat = get(db.bucket(get(a, "BUCKETID")), "CATEGORY");
            if (cat.equals("Travel")) travel++;
            if (cat.equals("Food & Drinks")) food++;
        }
        boolean firstDay = false;
        for (Map<String, String> e : db.where("events", "USERID", u, "EVENT", "completed a goal"))
            firstDay |= Instant.ofEpochSecond(Long.parseLong(get(e, "TIME"))).atZone(ZoneOffset.UTC).getDayOfMonth() == 1;
        Map<String, String> user = db.user(u);
        return Json.of(Json.obj("GETYOLIFIED", one(yolo == 21), "MOTIVATOR", one(added >= 5),
                "ORACLE", one(done >= 5), "IDOLIZED", one(liked >= 5), "CHIEFTAIN", one((int) c.get("followers") >= 5),
                "PITCHMAN", one(db.find("badges", "USERID", u, "BADGE", "pitchman") != null),
                "SOCCERFAN", one(db.find("badges", "USERID", u, "BADGE", "soccerfan") != null),
                "SUPERHERO", one(firstDay), "EXPLORER", one(travel >= 10), "GOURMET", one(food >= 5),
                "SOCIALADDICT", one(!get(user, "FB_USERID").isEmpty() && !get(user, "TW_USERID").isEmpty()),
                "RECKLESS", one((int) c.get("num_added") >= 25)));
    }

    static String one(boolean b) { return b ? "1" : "0"; }
}
