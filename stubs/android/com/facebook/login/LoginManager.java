// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): it signs nobody in. A log-in succeeds only with a token
// that a test's own call set (AccessToken.setCurrentAccessToken); otherwise it is cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callbackManager is ignored; the SDK routes log-in results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Activity and permissions are ignored and the callback runs inside this call; the SDK opens a
     * login screen and answers later.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
