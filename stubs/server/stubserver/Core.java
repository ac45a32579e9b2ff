// Test stand-in for the app's server: core endpoints (sign-in, goals list, like/add, follow, news feed, progress).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Db.get;

/**
 * Maps each request file name to a handler that takes the request parameters and the shared Db,
 * then reads or changes the in-memory tables and returns a JSON string. Failures give
 * {"success":0} through ok. List handlers build their rows and hand them to Json.page together
 * with the parameters, which pages them. like, add and follow look for an existing row before
 * adding one, so a repeated call stores nothing new. add and follow also record news-feed events,
 * and remove and unfollow delete those same events, so newsfeed shows only the adds and follows
 * that still stand.
 */
public final class Core {
    private Core() {}

    public static void register(Map<String, Handler> m) {
        m.put("login.php", Core::login);
        m.put("forgot_password.php", Core::forgotPassword);
        m.put("myprofile_load_navdrawer_data2.php", Core::navdrawer);
        m.put("progress.php", Core::progress);
        m.put("load_buckets_main3.php", Core::loadBuckets);
        m.put("like_bucket.php", Core::like);
        m.put("unlike_bucket.php", Core::unlike);
        m.put("add_bucket2.php", Core::add);
        m.put("add_bucket.php", Core::add);
        m.put("remove_bucket.php", Core::remove);
        m.put("check_num_users_for_bucket.php", (p, db) ->
                Json.of(Json.obj("success", 1, "num", db.count("adds", "BUCKETID", p.get("bucketid")))));
        m.put("load_bucket_profile.php", Core::bucketProfile);
        m.put("list_all_users3.php", Core::listAllUsers);
        m.put("follow.php", Core::follow);
        m.put("unfollow.php", Core::unfollow);
        m.put("newsfeed.php", Core::newsfeed);
        m.put("give_pitchman_badge.php", Core::pitchman);
    }

    static String ok(int success) {
        return Json.of(Json.obj("success", success));
    }

    /** email + password -> {"success":1,"id":..}; wrong or empty password -> {"success":0}. */
    static String login(Map<String, String> p, Db db) {
        for (Map<String, String> u : db.table("users"))
            if (get(u, "EMAIL").equalsIgnoreCase(get(p, "email").trim())
                    && !get(u, "PASSWORD").isEmpty() && get(u, "PASSWORD").equals(p.get("password")))
                return Json.of(Json.obj("success", 1, "id", get(u, "ID")));
        return ok(0);
    }

    /** No mail is sent: 1 for a known email, 2 for an unknown one. */
    static String forgotPassword(Map<String, String> p, Db db) {
        for (Map<String, String> u : db.table("users"))
            if (get(u, "EMAIL").equalsIgnoreCase(get(p, "email").trim())) return ok(1);
        return ok(2);
    }

    /** A user's name and picture, for the drawer and the profiles: lowercase keys. */
    static String navdrawer(Map<String, String> p, Db db) {
        Map<String, String> u = db.user(p.get("userid"));
        if (u == null) return ok(0);
        return Json.of(Json.obj("success", 1, "name", get(u, "NAME"), "photo", get(u, "PHOTO"),
                "fb_userid", get(u, "FB_USERID"), "image_type2", get(u, "IMAGE_TYPE"),
                "tw_userid", get(u, "TW_USERID"), "tw_photo", get(u, "TW_PHOTO")));
    }

    /** {"success":1,"num_added","num_completed","num_liked","following","followers"} as ints. */
    static String progress(Map<String, String> p, Db db) {
        if (db.user(p.get("userid")) == null) return ok(0);
        Map<String, Object> o = Json.obj("success", 1);
        o.putAll(db.counts(p.get("userid")));
        return Json.of(o);
    }

    /** Discover: all goals, newest first, optionally one category; paged by start + finish (a count). */
    static String loadBuckets(Map<String, String> p, Db db) {
        String cat = get(p, "category");
        List<Map<String, String>> bs = new ArrayList<>(db.table("buckets"));
        bs.sort(Comparator.comparingLong(b -> -Long.parseLong(get(b, "ID"))));
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> b : bs)
            if (cat.isEmpty() || get(b, "CATEGORY").equals(cat)) rows.add(db.bucketRow(b, get(p, "session_userid")));
        return Json.page(rows, p);
    }

    static String like(Map<String, String> p, Db db) {
        String u = p.get("userid"), b = p.get("bucketid");
        if (db.user(u) == null || db.bucket(b) == null) return ok(0);
        if (db.find("likes", "USERID", u, "BUCKETID", b) == null) db.add("likes", "USERID", u, "BUCKETID", b);
        return ok(1);
    }

    static String unlike(Map<String, String> p, Db db) {
        db.remove("likes", "USERID", p.get("userid"), "BUCKETID", p.get("bucketid"));
        return ok(1);
    }

    /** Puts the goal on the user's list and records "added a goal". */
    static String add(Map<String, String> p, Db db) {
        String u = p.get("userid"), b = p.get("bucketid");
        Map<String, String> bucket = db.bucket(b);
        if (db.user(u) == null || bucket == null) return ok(0);
        if (db.find("adds", "USERID", u, "BUCKETID", b) == null) {
            db.add("adds", "USERID", u, "BUCKETID", b, "COMPLETED", "No");
            db.event(u, "added a goal", b, get(bucket, "BUCKET_NAME"));
        }
        return ok(1);
    }

    /** Takes the goal off the user's list (completed or not) and drops that user's events about it. */
    static String remove(Map<String, String> p, Db db) {
        String u = p.get("userid"), b = p.get("bucketid");
        if (!db.remove("adds", "USERID", u, "BUCKETID", b)) return ok(0);
        db.remove("events", "USERID", u, "SUBJECT", b, "EVENT", "added a goal");
        db.remove("events", "USERID", u, "SUBJECT", b, "EVENT", "completed a goal");
        return ok(1);
    }

    /** A goal's header: name, photo (full URL) and counts. */
    static String bucketProfile(Map<String, String> p, Db db) {
        String b = p.get("bucketid");
        Map<String, String> bucket = db.bucket(b);
        if (bucket == null) return ok(0);
        String photo = get(bucket, "PHOTO");
        return Json.of(Json.obj("success", 1, "BUCKET_NAME", get(bucket, "BUCKET_NAME"),
                "BUCKETPHOTO", photo.isEmpty() ? "" : "http://www.goals.example/BucketList/" + photo,
                "NUM_ADDED", db.count("adds", "BUCKETID", b),
                "NUM_COMPLETED", db.count("adds", "BUCKETID", b, "COMPLETED", "Yes"),
                "NUM_LIKED", db.count("likes", "BUCKETID", b)));
    }

    /** People to follow: every user (the caller too), by id, with counts and the most recent goal added. */
    static String listAllUsers(Map<String, String> p, Db db) {
        String me = get(p, "session_userid");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> u : db.table("users")) {
            String id = get(u, "ID");
            Map<String, String> rec = null;
            for (Map<String, String> a : db.where("adds", "USERID", id))
                if (rec == null || Long.parseLong(get(a, "TIME")) >= Long.parseLong(get(rec, "TIME"))) rec = a;
            Map<String, Object> row = Json.obj("ID", id);
            row.putAll(Db.userKeys(u, "IMAGE_TYPE"));
            row.putAll(Json.obj("DO_I_FOLLOW_HIM", Db.yes(db.follows(me, id)),
                    "NUM_ALL", String.valueOf(db.count("adds", "USERID", id)),
                    "NUM_DONE", String.valueOf(db.count("adds", "USERID", id, "COMPLETED", "Yes")),
                    "REC", rec == null ? null : get(db.bucket(get(rec, "BUCKETID")), "BUCKET_NAME")));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    /** session_userid starts following friend_userid; records "is now following". */
    static String follow(Map<String, String> p, Db db) {
        String me = p.get("session_userid"), f = p.get("friend_userid");
        Map<String, String> friend = db.user(f);
        if (db.user(me) == null || friend == null || me.equals(f)) return ok(0);
        if (!db.follows(me, f)) {
            db.add("follows", "USERID", me, "FOLLOW_ID", f);
            db.event(me, "is now following", f, Db.fullName(friend));
        }
        return ok(1);
    }

    static String unfollow(Map<String, String> p, Db db) {
        String me = p.get("session_userid"), f = p.get("friend_userid");
        if (!db.remove("follows", "USERID", me, "FOLLOW_ID", f)) return ok(0);
        db.remove("events", "USERID", me, "EVENT", "is now following", "SUBJECT", f);
        return ok(1);
    }

    /** Events of the caller and of the people the caller follows, newest first; TIMEDIFF in seconds. */
    static String newsfeed(Map<String, String> p, Db db) {
        String me = get(p, "session_userid");
        Set<String> who = new HashSet<>();
        who.add(me);
        for (Map<String, String> f : db.where("follows", "USERID", me)) who.add(get(f, "FOLLOW_ID"));
        List<Map<String, String>> evs = new ArrayList<>();
        for (Map<String, String> e : db.table("events")) if (who.contains(get(e, "USERID"))) evs.add(0, e);
        evs.sort(Comparator.comparingLong(e -> -Long.parseLong(get(e, "TIME"))));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = Db.now();
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> e : evs) {
            long t = Long.parseLong(get(e, "TIME"));
            Map<String, Object> row = Json.obj("USERID", get(e, "USERID"), "EVENT", get(e, "EVENT"),
                    "SUBJECT", get(e, "SUBJECT"), "DATE_ADDED", fmt.format(new Date(t * 1000)), "RESULT", get(e, "RESULT"));
            row.putAll(Db.userKeys(db.user(get(e, "USERID")), "IMAGE_TYPE"));
            row.put("TIMEDIFF", String.valueOf(Math.max(0, now - t)));
            rows.add(row);
        }
        return Json.page(rows, p);
    }

    /** Records the "pitchman" badge once. */
    static String pitchman(Map<String, String> p, Db db) {
        String u = p.get("userid");
        if (db.user(u) == null) return ok(0);
        if (db.find("badges", "USERID", u, "BADGE", "pitchman") == null) db.add("badges", "USERID", u, "BADGE", "pitchman");
        return ok(1);
    }
}
