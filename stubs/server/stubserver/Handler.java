// Test stand-in for the app's server: one endpoint, given the merged request parameters and the data.
package stubserver;

import java.util.Map;

public interface Handler {
    /** Returns the response body (JSON or plain text). A thrown exception becomes a 500. */
    String handle(Map<String, String> p, Db db) throws Exception;
}
