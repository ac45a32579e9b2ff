// Test stand-in for the app's server: settings (image type, password, newsletter, Facebook and Twitter links), the
// background notifications, and a stand-in for Twitter's sign-in service (the calls twitter4j makes, for the one user
// of the [twitter] table).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Core.ok;
import static stubserver.Db.get;

public final class Settings {
    private Settings() {}

    public static void register(Map<String, Handler> m) {
        m.put("get_imagetype.php", Settings::imageType);
        m.put("change_password.php", Settings::changePassword);
        m.put("get_newsletter.php", (p, db) -> Json.of(Json.obj("NEWSLETTER", get(db.user(p.get("session_userid")), "NEWSLETTER"))));
        m.put("subscribe_newsletter.php", Settings::subscribe);
        m.put("connect_facebook.php", Settings::connectFacebook);
        m.put("disconnect_facebook.php", (p, db) -> disconnect(p, db, "facebook", "FB_USERID"));
        m.put("connect_twitter.php", Settings::connectTwitter);
        m.put("disconnect_twitter.php", (p, db) -> disconnect(p, db, "twitter", "TW_USERID", "TW_PHOTO"));
        m.put("noti_follow.php", Settings::notiFollow);
        m.put("noti_anyone_completes_own_bucket.php", (p, db) -> notiCompleted(p, db, true));
        m.put("noti_follower_completes_mybucket.php", (p, db) -> notiCompleted(p, db, false));
        m.put("noti_invited_to_crew.php", Settings::notiCrew);
        // Twitter (api.twitter.com): OAuth 1.0a steps answer form-encoded, the REST calls JSON
        m.put("request_token", (p, db) -> "oauth_token=stand-in-request-token&oauth_token_secret=stand-in-request-secret"
                + "&oauth_callback_confirmed=true");
        // The request token and verifier are ignored and the answer is always built from the first
        // row of the twitter table, whereas Twitter's access_token trades the given request token
        // and verifier for the credentials of the user who signed in.
        m.put("access_token", (p, db) -> {
            Map<String, String> u = db.table("twitter").get(0);
            return "oauth_token=" + get(u, "ID") + "-stand-in-token&oauth_token_secret=stand-in-secret&user_id="
                    + get(u, "ID") + "&screen_name=" + get(u, "SCREEN_NAME");
        });
        // Always the first twitter row, whichever token signed the call, whereas Twitter answers
        // with the user the access token belongs to.
        m.put("verify_credentials.json", (p, db) -> twitterUser(db.table("twitter").get(0)));
        m.put("show.json", (p, db) -> twitterUser(p.containsKey("user_id") ? db.find("twitter", "ID", p.get("user_id"))
                : db.find("twitter", "SCREEN_NAME", p.get("screen_name"))));
    }

    /** {"success":1,"image_type","password"}: the password is empty for Facebook and Twitter accounts. */
    static String imageType(Map<String, String> p, Db db) {
        Map<String, String> u = db.user(p.get("userid"));
        if (u == null) return ok(0);
        return Json.of(Json.obj("success", 1, "image_type", get(u, "IMAGE_TYPE"), "password", get(u, "PASSWORD")));
    }

    /** 1 changed, 2 wrong old password, 3 unknown user. */
    static String changePassword(Map<String, String> p, Db db) {
        Map<String, String> u = db.user(p.get("userid"));
        if (u == null) return ok(3);
        if (get(u, "PASSWORD").isEmpty() || !get(u, "PASSWORD").equals(p.get("oldpassword"))) return ok(2);
        u.put("PASSWORD", get(p, "newpassword"));
        return ok(1);
    }

    /** Stores "Yes" or "No"; answers 1 for subscribed, 2 for not. */
    static String subscribe(Map<String, String> p, Db db) {
        Map<String, String> u = db.user(p.get("session_userid"));
        if (u == null) return ok(0);
        u.put("NEWSLETTER", get(p, "newsletter").equals("Yes") ? "Yes" : "No");
        return ok(get(u, "NEWSLETTER").equals("Yes") ? 1 : 2);
    }

    static String connectFacebook(Map<String, String> p, Db db) {
        Map<String, String> u = db.user(p.get("userid"));
        if (u == null || get(p, "fb_userid").isEmpty()) return ok(0);
        u.put("FB_USERID", p.get("fb_userid"));
        return ok(1);
    }

    /** 2 when that Twitter account is already linked to another user. */
    static String connectTwitter(Map<String, String> p, Db db) {
        Map<String, String> u = db.user(p.get("userid"));
        Map<String, String> other = db.find("users", "TW_USERID", get(p, "tw_userid"));
        if (u == null || get(p, "tw_userid").isEmpty()) return ok(0);
        if (other != null && other != u) return ok(2);
        u.put("TW_USERID", p.get("tw_userid"));
        u.put("TW_PHOTO", get(p, "tw_photo"));
        return ok(1);
    }

    /** Clears the network's columns; image_type_change=yes turns that network's picture back to the own one. */
    static String disconnect(Map<String, String> p, Db db, String network, String... cols) {
        Map<String, String> u = db.user(p.get("userid"));
        if (u == null) return ok(0);
        for (String c : cols) u.put(c, "");
        if (get(p, "image_type_change").equals("yes") && get(u, "IMAGE_TYPE").equals(network)) u.put("IMAGE_TYPE", "email");
        return ok(1);
    }

    /**
     * Whether the row is news for the user, and marks it told: not told yet and not older than the user's [told] row
     * of that kind without REF (the stub's start if none).
     */
    static boolean news(Db db, String me, String kind, Map<String, String> row) {
        Map<String, String> from = db.find("told", "USERID", me, "KIND", kind, "REF", "");
        long since = from == null ? db.loaded : Long.parseLong(get(from, "TIME"));
        if (Long.parseLong(get(row, "TIME")) < since || db.find("told", "USERID", me, "KIND", kind, "REF", row.toString()) != null)
            return false;
        db.add("told", "USERID", me, "KIND", kind, "REF", row.toString());
        return true;
    }

    static String list(List<Object> rows) {
        return rows.isEmpty() ? "[]" : "[" + Json.of(rows) + "]";
    }

    /** New followers: USER_ID, NAME, NAME2. */
    static String notiFollow(Map<String, String> p, Db db) {
        String me = get(p, "session_userid");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> f : db.where("follows", "FOLLOW_ID", me))
            if (news(db, me, "follow", f)) {
                Map<String, String> u = db.user(get(f, "USERID"));
                rows.add(Json.obj("USER_ID", get(u, "ID"), "NAME", get(u, "NAME"), "NAME2", get(u, "NAME2")));
            }
        return list(rows);
    }

    /**
     * Completions by others: own=true of goals the user created (USERID_OTHER); else, by the user's followers, of goals
     * the user also holds but did not create (USERID_COMPLETER, USERID_OWNER = the creator).
     */
    static String notiCompleted(Map<String, String> p, Db db, boolean own) {
        String me = get(p, "session_userid");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> e : db.where("events", "EVENT", "completed a goal")) {
            String who = get(e, "USERID"), b = get(e, "SUBJECT");
            String creator = get(db.bucket(b), "CREATOR");
            if (who.equals(me) || (own ? !creator.equals(me)
                    : creator.equals(me) || !db.follows(who, me) || db.find("adds", "USERID", me, "BUCKETID", b) == null)
                    || !news(db, me, own ? "own" : "also", e))
                continue;
            Map<String, String> u = db.user(who);
            Map<String, Object> row = Json.obj("BUCKETID", b, "BUCKET_NAME", get(e, "RESULT"),
                    "NAME", get(u, "NAME"), "NAME2", get(u, "NAME2"));
            if (own) row.put("USERID_OTHER", who);
            else row.putAll(Json.obj("USERID_COMPLETER", who, "USERID_OWNER", creator));
            rows.add(row);
        }
        return list(rows);
    }

    /** New places in crews that another user hosts (the crews and crew_members tables): INVITOR is the host. */
    static String notiCrew(Map<String, String> p, Db db) {
        String me = get(p, "session_userid");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> mem : db.where("crew_members", "USERID", me)) {
            Map<String, String> c = db.find("crews", "ID", get(mem, "CREWID"));
            if (c == null || get(c, "HOST").equals(me) || !news(db, me, "crew", mem)) continue;
            Map<String, String> host = db.user(get(c, "HOST"));
            rows.add(Json.obj("INVITOR", get(c, "HOST"), "BUCKET_NAME", get(db.bucket(get(c, "BUCKETID")), "BUCKET_NAME"),
                    "BUCKETID", get(c, "BUCKETID"), "NAME", get(host, "NAME"), "NAME2", get(host, "NAME2"),
                    "CREWID", get(c, "ID")));
        }
        return list(rows);
    }

    /** A Twitter user as twitter4j's User parses it; profile_image_url carries the "_normal" size. */
    static String twitterUser(Map<String, String> t) {
        // An unknown user throws here, which serve turns into a 500 with this message, whereas
        // Twitter's users/show answers 404 for an unknown user.
        if (t == null) throw new IllegalArgumentException("no such Twitter user");
        String photo = get(t, "PHOTO").replaceFirst("(\\.\\w+)$", "_normal$1");
        return Json.of(Json.obj("id", Long.parseLong(get(t, "ID")), "id_str", get(t, "ID"), "name", get(t, "NAME"),
                "screen_name", get(t, "SCREEN_NAME"), "profile_image_url", photo, "profile_image_url_https", photo));
    }
}
