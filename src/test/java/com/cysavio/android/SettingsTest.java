/*
 * Drives the Settings screen end to end under Robolectric. Each test signs a user in, opens
 * Settings through openSettings, clicks its rows, then checks the toasts, dialogs, stored
 * preferences, scheduled alarms and started intents that follow. Server-side effects are confirmed
 * by posting straight to the stub server's scripts and reading the replies, and StubServer.answer
 * sets replies before the screen opens. Facebook sign-in runs through the SDK stubs, whose static
 * token and profile a test sets and the @After method clears. Twitter sign-in is played by handing
 * the callback URL to the screen's WebView client.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingsTest extends AppTest {

    /**
     * Base of the plain-HTTP scripts the tests query to check stored data; the login script used
     * to prove password changes is reached at a separate https host.
     */
    private static final String SERVER = "http://www.bucketserver.example/BucketList/";

    /**
     * The SDK stubs keep the token and the Graph profile in static fields, so without this reset a
     * test that connects Facebook would leave the next test signed in.
     */
    @After
    public void signOutOfFacebook() {
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.GraphRequest.setMeProfile(null);
    }

    /** Signs in, starts the app and opens Settings from the drawer, then waits for its content. */
    static SettingsActivity openSettings(String userId) {
        SettingsActivity s = fromDrawer(userId, "Settings", SettingsActivity.class);
        waitFor(() -> s.settings_llMain.getVisibility() == View.VISIBLE);
        return s;
    }

    /**
     * Casts, so it suits only TextView and its subclasses such as Button; any other view throws
     * ClassCastException.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Waits instead of reading the latest toast at once, because a toast raised by a server reply
     * appears only after the request completes; checks made on the device toast at once and are
     * asserted directly.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushNotificationsCheckboxStoresStateAndSetsOrCancelsTheAlarm() {
        SettingsActivity s = openSettings("1");
        // Shadow of the activity's AlarmManager, which records set and cancelled alarms instead of
        // firing them.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) s.getSystemService(Context.ALARM_SERVICE));
        // The box starts checked, so the first click turns notifications off and the second turns
        // them back on.
        assertTrue(s.cb_push_notif.isChecked());

        s.cb_push_notif.performClick();
        // The default passed to getInt is the opposite of the expected value, so the assertion
        // also fails if the click stored nothing; the same holds below with 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(s).getInt("statusPushNotifications", 1));
        // No alarm is left scheduled: turning the box off cancels the repeating one.
        assertNull(alarms.peekNextScheduledAlarm());

        s.cb_push_notif.performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(s).getInt("statusPushNotifications", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 30 * 60 * 1000 = 1,800,000 ms, a repeat every 30 minutes.
        assertEquals(30 * 60 * 1000, alarm.interval);
        // The alarm's PendingIntent must target BackgroundDataServiceReceiver; the shadow keeps
        // the intent it was made from.
        assertEquals(BackgroundDataServiceReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newsletterCheckboxShowsTheStoredAnswerAndChangesIt() {
        SettingsActivity s = openSettings("1");
        // Checked once the stored answer for user 1 has arrived from the server.
        waitFor(() -> s.cb_newsletter.isChecked());
        // the box sends the answer it shows back to the server: that must land before the click's
        waitForAnswers();

        s.cb_newsletter.performClick();
        // The new answer is confirmed by reading it back from the server for user 1, not only from
        // the box.
        waitFor(() -> post(SERVER + "get_newsletter.php", "session_userid=1").contains("\"No\""));
        assertFalse(s.cb_newsletter.isChecked());
    }

    /**
     * Clicks the change-password row, fills the dialog it opens with both passwords and presses
     * Change; the dialog is returned so callers can refill it or check whether it closed.
     */
    private static Dialog openChangePassword(SettingsActivity s, String oldPassword, String newPassword) {
        s.ll_chp_layout.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_oldpassword)).setText(oldPassword);
        ((EditText) d.findViewById(R.id.et_newpassword)).setText(newPassword);
        d.findViewById(R.id.btn_change).performClick();
        return d;
    }

    @Test
    public void changePasswordTakesTheRightOldPassword() {
        SettingsActivity s = openSettings("1");
        // User 1 has an email password, so the change-password row is shown.
        assertEquals(View.VISIBLE, s.ll_chp_layout.getVisibility());

        Dialog d = openChangePassword(s, "anna123", "newpass");
        waitForToast("Your password has been changed");
        assertHttps("change_password.php");
        // A successful change closes the dialog.
        assertFalse(d.isShowing());
        // Signing in with the new password at the login script proves the server stored it, not
        // just that the app reported success.
        assertTrue(post("https://www.appserver.example/BucketList/login.php", "email=anna@example.com&password=newpass")
                .contains("\"success\":1"));
    }

    @Test
    public void changePasswordChecksAndWrongOldPassword() {
        SettingsActivity s = openSettings("1");
        // An empty old password is caught on the device: its toast is already there when
        // performClick returns, so no wait is needed.
        Dialog d = openChangePassword(s, "", "newpass");
        assertEquals("Please enter your old password", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_oldpassword)).setText("anna123");
        ((EditText) d.findViewById(R.id.et_newpassword)).setText("ab");
        // The new password "ab" is 2 characters, one below the 3-character minimum; the dialog
        // stays open for another try.
        d.findViewById(R.id.btn_change).performClick();
        assertEquals("Password must be 3 characters or more", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // A wrong but well-formed old password passes the device checks and is refused by the
        // server, so its toast is awaited.
        openChangePassword(s, "wrong", "newpass");
        waitForToast("Your old password was entered incorrectly. Please enter it again.");
        // The old password still signs in, so the refused change left the account as it was.
        assertTrue(post("https://www.appserver.example/BucketList/login.php", "email=anna@example.com&password=anna123")
                .contains("\"success\":1"));
    }

    @Test
    public void changePasswordIsHiddenForAFacebookAccount() {
        // User 3 is a Facebook account in the stub server's data; both the row and its section
        // layout are hidden for it.
        SettingsActivity s = openSettings("3");
        assertEquals(View.GONE, s.ll_chp_layout.getVisibility());
        assertEquals(View.GONE, s.layout_settings_chp.getVisibility());
    }

    @Test
    public void facebookConnectAndDisconnect() throws Exception {
        SettingsActivity s = openSettings("1");
        // No token is set yet, so the LoginManager stub cancels the log-in and the label stays as
        // it was.
        s.settings_rl_facebook.performClick();
        assertEquals("Connect to Facebook", text(s.settings_connectfb_text));

        // With a token and a Graph profile set, the next click's log-in succeeds and the
        // me-request posts the profile to the main looper.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("token", "100000000000009"));
        com.facebook.GraphRequest.setMeProfile(new JSONObject()
                .put("id", "100000000000009").put("first_name", "Anna").put("last_name", "Berg")
                .put("gender", "female").put("email", "anna@example.com"));
        s.settings_rl_facebook.performClick();
        // The label is built from the profile's first and last name.
        waitFor(() -> text(s.settings_connectfb_text).equals("Connected to Anna Berg"));
        // The server must now hold the profile's Facebook id for user 1.
        waitFor(() -> post(SERVER + "myprofile_load_navdrawer_data2.php", "userid=1")
                .contains("\"fb_userid\":\"100000000000009\""));

        // Clicking while connected asks for confirmation; OK disconnects, and the server's
        // fb_userid for user 1 becomes empty.
        s.settings_rl_facebook.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitForToast("Disconnected from Facebook");
        assertEquals("Connect to Facebook", text(s.settings_connectfb_text));
        assertTrue(post(SERVER + "myprofile_load_navdrawer_data2.php", "userid=1").contains("\"fb_userid\":\"\""));
    }

    @Test
    public void facebookProfileWithoutEmailOrGenderIsSentAndARejectionLeavesItUnconnected() throws Exception {
        // Makes the connect script reply with success 0; set before the screen opens so the first
        // click meets it.
        StubServer.answer("connect_facebook.php", 200, "{\"success\":0}");
        SettingsActivity s = openSettings("1");
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("token", "100000000000009"));
        // The profile carries only the id and names, with no email or gender; the app is expected
        // to send it anyway and then handle the rejection.
        com.facebook.GraphRequest.setMeProfile(new JSONObject()
                .put("id", "100000000000009").put("first_name", "Anna").put("last_name", "Berg"));
        s.settings_rl_facebook.performClick();
        waitForToast("An error occurred. Please try again");
        assertEquals("Connect to Facebook", text(s.settings_connectfb_text));
        // After the rejection the current token is null, so the app dropped the Facebook sign-in
        // and a later click starts over.
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
    }

    /** Plays the user's sign-in on Twitter's page: the page sends the WebView to the callback with a verifier. */
    private static void connectTwitter(SettingsActivity s) {
        s.settings_rl_twitter.performClick();
        waitFor(() -> s.myWebView.getVisibility() == View.VISIBLE);
        // Robolectric's WebView loads no page; its shadow only records the URL, which must be
        // Twitter's authenticate endpoint.
        assertTrue(shadowOf(s.myWebView).getLastLoadedUrl().startsWith("https://api.twitter.com/oauth/authenticate"));
        // Calls the client's override hook with the callback URL directly, as the page's redirect
        // would; the app reads the verifier from it and goes on to fetch the access token.
        shadowOf(s.myWebView).getWebViewClient().shouldOverrideUrlLoading(s.myWebView,
                "oauth://t4jsample?oauth_token=stand-in-request-token&oauth_verifier=1234567");
    }

    @Test
    public void twitterConnectShowsOnReopenAndDisconnects() {
        SettingsActivity s = openSettings("1");
        assertEquals("Connect with Twitter", text(s.settings_connecttw_text));
        connectTwitter(s);
        // The label shows the account's name once the access token and profile come back, and the
        // WebView is hidden again.
        waitFor(() -> text(s.settings_connecttw_text).equals("Connected to Tess Walker"));
        assertEquals(View.GONE, s.myWebView.getVisibility());
        // The stub server now holds Twitter id 40000011 for user 1.
        assertTrue(post(SERVER + "myprofile_load_navdrawer_data2.php", "userid=1").contains("\"tw_userid\":\"40000011\""));

        // A fresh Settings screen shows the connection again, so it survives leaving the screen.
        SettingsActivity again = openSettings("1");
        waitFor(() -> text(again.settings_connecttw_text).equals("Connected to Tess Walker"));

        again.settings_rl_twitter.performClick();
        // OK in the confirm dialog disconnects; the label resets and the server's tw_userid for
        // user 1 is cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitForToast("Disconnected from Twitter");
        assertEquals("Connect with Twitter", text(again.settings_connecttw_text));
        assertTrue(post(SERVER + "myprofile_load_navdrawer_data2.php", "userid=1").contains("\"tw_userid\":\"\""));
    }

    @Test
    public void twitterFailuresLeaveTheScreenUsable() {
        // A 401 on the access-token step makes the connect fail after the callback.
        StubServer.answer("access_token", 401, "");
        SettingsActivity s = openSettings("1");
        connectTwitter(s);
        waitForToast("An error has occurred. Please try again.");
        // After the failure the WebView is hidden and the main content shown again, so the screen
        // stays usable.
        assertEquals(View.GONE, s.myWebView.getVisibility());
        assertEquals(View.VISIBLE, s.settings_llMain.getVisibility());

        // Saves Twitter tokens in the app's Twitter preferences, as a connected user would have
        // them, and then makes the credential check answer 401.
        RuntimeEnvironment.getApplication().getSharedPreferences(TwitterConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString("oauth_token", "revoked").putString("oauth_token_secret", "revoked").commit();
        StubServer.answer("verify_credentials.json", 401, "");
        SettingsActivity again = openSettings("1");
        // With the credential check failing, the screen still opens and falls back to a label
        // without the account's name.
        waitFor(() -> text(again.settings_connecttw_text).equals("Connected to Twitter"));
    }

    @Test
    public void twitterAccountOfAnotherUserCannotConnect() {
        // User 2 first claims, directly on the server, Twitter id 40000011, the id user 1's
        // Twitter sign-in yields in the test above.
        post(SERVER + "connect_twitter.php", "userid=2&tw_userid=40000011&firstname=Tess&lastname=Walker&tw_photo=");
        SettingsActivity s = openSettings("1");
        connectTwitter(s);
        // The app refuses an account already owned by user 2: it disconnects, toasts and shows a
        // Can't connect dialog.
        waitForToast("Disconnected from Twitter");
        assertEquals("Can't connect", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_rateapp_title)));
        assertEquals("Connect with Twitter", text(s.settings_connecttw_text));
        // User 2 keeps the Twitter id; user 1's refused attempt did not move it.
        assertTrue(post(SERVER + "myprofile_load_navdrawer_data2.php", "userid=2").contains("\"tw_userid\":\"40000011\""));
    }

    @Test
    public void textScreensLinksAndVersion() {
        SettingsActivity s = openSettings("1");
        assertEquals("1.0", text(s.tv_settings_version));
        // Each row holds the view to click, the activity it must open and the title that activity
        // shows.
        Object[][] screens = {{s.ll_faqLayout, FAQActivity.class, "Frequently Asked Questions"},
                {s.ll_stg_guidelines, GuidelinesActivity.class, "Guidelines"},
                {s.ll_tos_layout, TermsOfUseActivity.class, "Terms of Use"},
                {s.ll_pp_layout, PrivacyPolicyActivity.class, "Privacy Policy"},
                {s.ll_licenses_layout, LicensesActivity.class, "Open-source Licenses"}};
        for (Object[] screen : screens) {
            ((View) screen[0]).performClick();
            @SuppressWarnings("unchecked")
            android.app.Activity a = next((Class<android.app.Activity>) screen[1]);
            int title = screen[1] == FAQActivity.class ? R.id.faq_maintitle : R.id.guidelines_maintitle;
            assertEquals(screen[2], text(a.findViewById(title)));
            if (screen[1] == PrivacyPolicyActivity.class) {
                assertTrue(text(a.findViewById(R.id.guidelines_mainpar2)).contains("Copyright \u00a9 2015 Cysavio"));
            }
        }
        // Rows that leave the app: each must start an ACTION_VIEW intent for its page rather than
        // one of the app's activities.
        Object[][] links = {{s.ll_stg_likeus, "https://www.facebook.com/sampleapp"},
                {s.ll_stg_followus, "https://www.twitter.com/sampleapp"},
                {s.ll_stg_rateus, "https://play.google.com/store/apps/details?id=com.cysavio.android"}};
        for (Object[] link : links) {
            ((View) link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // from its own click.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }
}
