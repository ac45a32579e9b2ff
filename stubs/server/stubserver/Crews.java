// Test stand-in for the app's server: crews (my crews, create, chat, members, invite, leave).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Db.get;

/**
 * Registers the crew endpoints over three tables: crews, crew_members and crew_messages. create
 * adds the host as a member first. It then adds each user id that a regex finds in the params
 * string. addMessage stores a message only when the writer has a crew_members row for that crew,
 * and leave_crew returns 0 when no membership row was removed. Handlers that cannot find the crew
 * or user return Core.ok(0).
 */
public final class Crews {
    private Crews() {}

    public static void register(Map<String, Handler> m) {
        m.put("mycrews2.php", Crews::myCrews);
        m.put("load_suggested_crew_members2.php", (p, db) -> suggested(p, db, "IMAGE_TYPE2"));
        m.put("load_suggested_crew_members_test.php", (p, db) -> suggested(p, db, "IMAGE_TYPE"));
        m.put("crew_check_bucket.php", (p, db) -> Core.ok(db.find("buckets", "BUCKET_NAME", get(p, "bucketname")) == null ? 0 : 1));
        m.put("create_crew.php", Crews::create);
        m.put("load_chatscreen.php", Crews::chatScreen);
        m.put("load_chat_members2.php", Crews::members);
        m.put("load_chatmessages2.php", Crews::messages);
        m.put("add_chatmessage.php", Crews::addMessage);
        m.put("leave_crew.php", (p, db) -> Core.ok(db.remove("crew_members", "CREWID", p.get("crewid"), "USERID", p.get("userid")) ? 1 : 0));
        m.put("edit_crew_description.php", Crews::editDescription);
        m.put("invite_user.php", Crews::invite);
    }

    /** The crews the caller belongs to (hosts are members too), with the host's name and picture keys. */
    static String myCrews(Map<String, String> p, Db db) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> mem : db.where("crew_members", "USERID", get(p, "session_userid"))) {
            Map<String, String> c = db.find("crews", "ID", get(mem, "CREWID"));
            Map<String, Object> row = Json.obj("ID", get(c, "ID"), "HOST", get(c, "HOST"), "DESCRIPTION", get(c, "DESCRIPTION"),
                    "BUCKETPHOTO", get(c, "BUCKETPHOTO"));
            row.putAll(Db.userKeys(db.user(get(c, "HOST")), "IMAGE_TYPE2"));
            row.put("NUM_MEMBERS", String.valueOf(db.count("crew_members", "CREWID", get(c, "ID"))));
            row.put("BUCKET_NAME", get(db.bucket(get(c, "BUCKETID")), "BUCKET_NAME"));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    /** The other people who have the goal on their list; no locations are kept, so distance is "40000" (unknown). */
    static String suggested(Map<String, String> p, Db db, String imageTypeKey) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> a : db.where("adds", "BUCKETID", get(p, "bucketid"))) {
            if (get(a, "USERID").equals(get(p, "session_userid"))) continue;
            Map<String, Object> row = Json.obj("ID", get(a, "USERID"));
            row.putAll(Db.userKeys(db.user(get(a, "USERID")), imageTypeKey));
            row.putAll(Json.obj("ADDED", "Yes", "COMPLETED", get(a, "COMPLETED"), "distance", "40000"));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    /** A new crew on a goal: the host and the members of params ({"params_0":"<userid>",...}); gives its id as lastid. */
    static String create(Map<String, String> p, Db db) {
        String host = get(p, "host");
        if (db.user(host) == null || db.bucket(get(p, "bucketid")) == null) return Core.ok(0);
        String id = db.nextId("crews");
        db.add("crews", "ID", id, "HOST", host, "BUCKETID", p.get("bucketid"), "DESCRIPTION", get(p, "description"),
                "BUCKETPHOTO", get(p, "bucketphotourl"));
        db.add("crew_members", "CREWID", id, "USERID", host);
        Matcher m = Pattern.compile("\"params_\\d+\":\"(\\d+)\"").matcher(get(p, "params"));
        while (m.find()) db.add("crew_members", "CREWID", id, "USERID", m.group(1));
        return Json.of(Json.obj("success", 1, "lastid", id));
    }

    /** The chat's header: the crew, its goal and its host (IMAGE_TYPE). */
    static String chatScreen(Map<String, String> p, Db db) {
        Map<String, String> c = db.find("crews", "ID", get(p, "crewid"));
        if (c == null) return Core.ok(0);
        Map<String, String> b = db.bucket(get(c, "BUCKETID"));
        Map<String, Object> o = Json.obj("HOST", get(c, "HOST"), "DESCRIPTION", get(c, "DESCRIPTION"),
                "BUCKETPHOTO", get(c, "BUCKETPHOTO"), "BUCKET_NAME", get(b, "BUCKET_NAME"), "BUCKETID", get(b, "ID"));
        o.putAll(Db.userKeys(db.user(get(c, "HOST")), "IMAGE_TYPE"));
        return Json.of(o);
    }

    static String members(Map<String, String> p, Db db) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> mem : db.where("crew_members", "CREWID", get(p, "crewid"))) {
            Map<String, Object> row = Json.obj("ID", get(mem, "USERID"));
            row.putAll(Db.userKeys(db.user(get(mem, "USERID")), "IMAGE_TYPE2"));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    /** The crew's messages, newest first; TIMEDIFF is the age as H:MM:SS. */
    static String messages(Map<String, String> p, Db db) {
        List<Object> rows = new ArrayList<>();
        long now = Db.now();
        for (Map<String, String> msg : db.where("crew_messages", "CREWID", get(p, "crewid"))) {
            long age = Math.max(0, now - Long.parseLong(get(msg, "TIME")));
            Map<String, Object> row = Json.obj("COMMENTID", get(msg, "ID"), "ID", get(msg, "USERID"));
            row.putAll(Db.userKeys(db.user(get(msg, "USERID")), "IMAGE_TYPE2"));
            row.putAll(Json.obj("MESSAGE", get(msg, "MESSAGE"),
                    "TIMEDIFF", String.format("%d:%02d:%02d", age / 3600, age / 60 % 60, age % 60)));
            rows.add(0, row);
        }
        return Json.page(rows, p);
    }

    /** Only a member may write in the crew's chat. */
    static String addMessage(Map<String, String> p, Db db) {
        if (db.find("crew_members", "CREWID", get(p, "crewid"), "USERID", get(p, "userid")) == null) return Core.ok(0);
        db.add("crew_messages", "ID", db.nextId("crew_messages"), "CREWID", p.get("crewid"), "USERID", p.get("userid"),
                "MESSAGE", get(p, "comment"));
        return Core.ok(1);
    }

    static String editDescription(Map<String, String> p, Db db) {
        Map<String, String> c = db.find("crews", "ID", get(p, "crewid"));
        if (c == null) return Core.ok(0);
        c.put("DESCRIPTION", get(p, "description"));
        return Core.ok(1);
    }

    /** Puts userid in the crew: invited by its host (session_userid) or, without session_userid, joining by himself. */
    static String invite(Map<String, String> p, Db db) {
        Map<String, String> c = db.find("crews", "ID", get(p, "crewid"));
        String u = get(p, "userid");
        if (c == null || db.user(u) == null || p.containsKey("session_userid") && !get(c, "HOST").equals(p.get("session_userid")))
            return Core.ok(0);
        if (db.find("crew_members", "CREWID", get(c, "ID"), "USERID", u) == null) db.add("crew_members", "CREWID", get(c, "ID"), "USERID", u);
        return Core.ok(1);
    }
}
