// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a "me" request answers, on the main thread, the profile
// that a test's own call set with setMeProfile, and only while a token is set.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    private static JSONObject meProfile;
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static void setMeProfile(JSONObject profile) {
        meProfile = profile;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * Ignored here; the SDK sends these, such as the fields list, with the request.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        if (token == null || meProfile == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(meProfile, new GraphResponse());
            }
        });
    }
}
