// Test stand-in for the app's server: in-memory tables loaded from the seed file, plus shared lookups.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic tables: name -> rows, each row a column -> value map (all values are strings).
 * Seed format: "[table]", then a tab-separated header line, then tab-separated rows; '#' lines and
 * blank lines are skipped; a cell "now-N" becomes the epoch second N seconds before loading.
 * Every handler call holds the lock on this Db, so handlers need no locking of their own.
 */
public class Db {
    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    public final long loaded = now();

    public static Db load(Path seed) throws IOException {
        Db db = new Db();
        String table = null;
        String[] cols = null;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                table = line.trim().substring(1, line.trim().length() - 1);
                db.table(table);
                cols = null;
            } else if (table == null) {
                throw new IOException("row before any [table]: " + line);
            } else if (cols == null) {
                cols = line.split("\t");
            } else {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.length; i++) {
                    String v = i < cells.length ? cells[i] : "";
                    if (v.equals("now")) v = String.valueOf(db.loaded);
                    else if (v.matches("now-\\d+")) v = String.valueOf(db.loaded - Long.parseLong(v.substring(4)));
                    row.put(cols[i], v);
                }
                db.table(table).add(row);
            }
        }
        return db;
    }

    // ---- generic table access ----

    /** The rows of a table (created empty if unknown). Change the list freely. */
    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose columns equal the given column, value pairs: where("adds", "USERID", "1"). */
    public List<Map<String, String>> where(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) if (matches(r, kv)) out.add(r);
        return out;
    }

    /** First matching row, or null. */
    public Map<String, String> find(String table, String... kv) {
        for (Map<String, String> r : table(table)) if (matches(r, kv)) return r;
        return null;
    }

    public int count(String table, String... kv) {
        return where(table, kv).size();
    }

    /** Removes the matching rows; true if any went. */
    public boolean remove(String table, String... kv) {
        return table(table).removeIf(r -> matches(r, kv));
    }

    /** Appends a row from column, value pairs and returns it. TIME defaults to now. */
    public Map<String, String> add(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("TIME", String.valueOf(now()));
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        table(table).add(row);
        return row;
    }

    /** Next free numeric ID in a table's ID column, as a string. */
    public String nextId(String table) {
        long max = 0;
        for (Map<String, String> r : table(table)) max = Math.max(max, num(r.get("ID"), 0));
        return String.valueOf(max + 1);
    }

    static boolean matches(Map<String, String> r, String[] kv) {
        for (int i = 0; i < kv.length; i += 2) if (!String.valueOf(kv[i + 1]).equals(r.get(kv[i]))) return false;
        return true;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** A column value, "" when missing. */
    public static String get(Map<String, String> row, String col) {
        String v = row == null ? null : row.get(col);
        return v == null ? "" : v;
    }

    // ---- shared lookups for the app's data ----

    public Map<String, String> user(String id) { return find("users", "ID", id); }

    public Map<String, String> bucket(String id) { return find("buckets", "ID", id); }

    public static String fullName(Map<String, String> u) {
        return (get(u, "NAME") + " " + get(u, "NAME2")).trim();
    }

    public boolean follows(String userid, String other) {
        return find("follows", "USERID", userid, "FOLLOW_ID", other) != null;
    }

    /** The counters of progress.php: num_added, num_completed, num_liked, following, followers. */
    public Map<String, Object> counts(String uid) {
        return Json.obj("num_added", count("adds", "USERID", uid),
                "num_completed", count("adds", "USERID", uid, "COMPLETED", "Yes"),
                "num_liked", count("likes", "USERID", uid),
                "following", count("follows", "USERID", uid),
                "followers", count("follows", "FOLLOW_ID", uid));
    }

    /** The avatar keys the app reads for a user; the image type key is IMAGE_TYPE or IMAGE_TYPE2 by caller. */
    public static Map<String, Object> userKeys(Map<String, String> u, String imageTypeKey) {
        return Json.obj("USERNAME", get(u, "USERNAME"), "NAME", get(u, "NAME"), "NAME2", get(u, "NAME2"),
                "PHOTO", get(u, "PHOTO"), "FB_USERID", get(u, "FB_USERID"), imageTypeKey, get(u, "IMAGE_TYPE"),
                "TW_USERID", get(u, "TW_USERID"), "TW_PHOTO", get(u, "TW_PHOTO"));
    }

    /** One goal as the goal lists show it (Discover, Popular): counts and the caller's "Yes"/"No" flags. */
    public Map<String, Object> bucketRow(Map<String, String> b, String uid) {
        String id = get(b, "ID");
        Map<String, String> mine = find("adds", "USERID", uid, "BUCKETID", id);
        return Json.obj("BUCKETID", id, "BUCKET_NAME", get(b, "BUCKET_NAME"), "PHOTO", get(b, "PHOTO"),
                "CATEGORY", get(b, "CATEGORY"),
                "NUM_ADDED", String.valueOf(count("adds", "BUCKETID", id)),
                "NUM_LIKED", String.valueOf(count("likes", "BUCKETID", id)),
                "DONE", String.valueOf(count("adds", "BUCKETID", id, "COMPLETED", "Yes")),
                "DID_I_LIKE_IT", yes(find("likes", "USERID", uid, "BUCKETID", id) != null),
                "DID_I_ADD_IT", yes(mine != null),
                "DID_I_COMPLETE_IT", yes(mine != null && get(mine, "COMPLETED").equals("Yes")),
                "ORIGINALLY_CREATED", yes(get(b, "CREATOR").equals(uid)));
    }

    public static String yes(boolean b) { return b ? "Yes" : "No"; }

    /** Records a news-feed event (EVENT must be one of the app's exact strings). */
    public void event(String userid, String event, String subject, String result) {
        add("events", "USERID", userid, "EVENT", event, "SUBJECT", subject, "RESULT", result);
    }
}
