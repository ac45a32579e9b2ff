// Test stand-in for the app's server: tiny JSON writer and the paged "array of arrays" list format.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private Json() {}

    /** An ordered JSON object from key, value pairs: obj("success", 1, "id", "3"). */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Serialises Map, List, String, Number, Boolean and null. */
    public static String of(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    /**
     * The list format the app parses: rows start..start+finish-1 (finish is a row count, default 40)
     * wrapped as [[{..},{..}]]; "[]" when that page is empty (the app takes <= 10 chars as "no more").
     */
    public static String page(List<?> rows, Map<String, String> p) {
        int start = Math.max(0, Db.num(p.get("start"), 0));
        int count = Math.max(0, Db.num(p.get("finish"), 40));
        if (start >= rows.size() || count == 0) return "[]";
        return "[" + of(rows.subList(start, Math.min(rows.size(), start + count))) + "]";
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                sb.append(sep);
                write(sb, v);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
