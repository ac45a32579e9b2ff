// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): no invite dialog can be shown here.
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static class Result {
    }

    public AppInviteDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    /**
     * Fixed false; the SDK reports whether an invite dialog can be shown on the device.
     */
    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
    }

    public void show(AppInviteContent content) {
    }
}
