// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the token never changes on its own.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /**
     * Empty here; the SDK starts listening for token changes.
     */
    public void startTracking() {
    }

    public void stopTracking() {
    }
}
