// Test stand-in for the app's server: a user's goals, followers and following, and the people who hold a goal.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Db.get;

public final class Profiles {
    private Profiles() {}

    public static void register(Map<String, Handler> m) {
        m.put("load_buckets_user.php", Profiles::userBuckets);
        m.put("load_buckets_user_category.php", Profiles::userBuckets);
        m.put("get_followers4.php", (p, db) -> follows(p, db, "FOLLOW_ID", "USERID", "USER_ID"));
        m.put("get_following4.php", (p, db) -> follows(p, db, "USERID", "FOLLOW_ID", "FOLLOW_ID"));
        m.put("list_users_who_added_the_bucket2.php", (p, db) -> bucketUsers(p, db, db.where("adds", "BUCKETID", p.get("bucketid"))));
        m.put("list_users_who_did_the_bucket2.php", (p, db) ->
                bucketUsers(p, db, db.where("adds", "BUCKETID", p.get("bucketid"), "COMPLETED", "Yes")));
        m.put("list_users_who_liked_the_bucket2.php", (p, db) -> bucketUsers(p, db, db.where("likes", "BUCKETID", p.get("bucketid"))));
    }

    /** The goals on userid's list, newest first, optionally one category; the flags are userid's own. */
    static String userBuckets(Map<String, String> p, Db db) {
        String u = get(p, "userid"), cat = get(p, "category");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> a : db.where("adds", "USERID", u)) {
            Map<String, String> b = db.bucket(get(a, "BUCKETID"));
            if (!cat.isEmpty() && !get(b, "CATEGORY").equals(cat)) continue;
            Map<String, Object> row = db.bucketRow(b, u);
            row.put("NUM_COMPLETED", row.get("DONE"));
            rows.add(0, row);
        }
        return Json.page(rows, p);
    }

    /** The people on the other side of userid's follows rows (followers or followed), newest first. */
    static String follows(Map<String, String> p, Db db, String mine, String theirs, String idKey) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> f : db.where("follows", mine, get(p, "userid"))) {
            Map<String, Object> row = person(db, get(f, theirs), get(p, "session_userid"), idKey);
            row.put("NUM_COMPLETED", row.remove("DONE"));
            rows.add(0, row);
        }
        return Json.page(rows, p);
    }

    /** The users of the given adds or likes rows, with their most recent goal. */
    static String bucketUsers(Map<String, String> p, Db db, List<Map<String, String>> holders) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> h : holders) {
            String id = get(h, "USERID");
            Map<String, String> rec = null;
            for (Map<String, String> a : db.where("adds", "USERID", id))
                if (rec == null || Long.parseLong(get(a, "TIME")) >= Long.parseLong(get(rec, "TIME"))) rec = a;
            Map<String, Object> row = person(db, id, get(p, "session_userid"), "ID");
            row.put("REC", rec == null ? null : get(db.bucket(get(rec, "BUCKETID")), "BUCKET_NAME"));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    static Map<String, Object> person(Db db, String id, String me, String idKey) {
        Map<String, Object> row = Json.obj(idKey, id);
        row.putAll(Db.userKeys(db.user(id), "IMAGE_TYPE2"));
        row.putAll(Json.obj("DO_I_FOLLOW_HIM", Db.yes(db.follows(me, id)),
                "NUM_ALL", String.valueOf(db.count("adds", "USERID", id)),
                "DONE", String.valueOf(db.count("adds", "USERID", id, "COMPLETED", "Yes"))));
        return row;
    }
}
