// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): nobody is signed in unless a test's own call sets a token.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept in memory only; the SDK also caches it and notifies trackers.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
