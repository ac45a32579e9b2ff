/*
 * Covers the splash screen, the login form and the forgotten-password dialog, driving each by
 * clicks and reading the outcome from toasts, finishing flags and the next started activity.
 * Checks the app makes on the device toast at once and are asserted directly, while answers that
 * depend on the server are awaited with waitForToast. openLogin reaches the login form from the
 * splash and signInWith fills and submits it.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, sign-in and forgotten password. */
public class SignInTest extends AppTest {

    private static Activity_Login openLogin() {
        startApp().findViewById(R.id.btn_splash_signin).performClick();
        return next(Activity_Login.class);
    }

    private static void signInWith(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startShowsSignInOrGoesOnToMain() {
        Activity splash = startApp();
        splash.findViewById(R.id.btn_splash_signin).performClick();
        Activity_Login login = next(Activity_Login.class);
        // Back on the login finishes it and the splash is expected to open again; back there
        // finishes the splash, leaving the app.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        splash = next(Activity_Splash.class);
        splash.onBackPressed();
        assertTrue(splash.isFinishing());

        // Once a session exists, the splash finishes at once and MainActivity follows without a
        // sign-in.
        signIn("1");
        assertTrue(startApp().isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void signInOpensMainAndKeepsSession() {
        Activity_Login login = openLogin();
        // "wrong1" passes the length checks, so only the server can reject it; the form stays
        // open.
        signInWith(login, "anna@example.com", "wrong1");
        waitForToast("Email or password is wrong");
        assertFalse(login.isFinishing());

        signInWith(login, "anna@example.com", "anna123");
        waitFor(login::isFinishing);
        next(MainActivity.class);
        // A new SessionManager reads the stored session, so this checks what was saved, not the
        // login activity's state.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getUserDetails().get("demo_userid"));
    }

    @Test
    public void signInChecksTheEmailAndPasswordFirst() {
        Activity_Login login = openLogin();
        signInWith(login, "ab", "anna123");
        // showedToast looks at every toast so far, so the later checks compare the latest toast
        // instead, since earlier messages stay in that list.
        assertTrue(ShadowToast.showedToast("Email must be 3 characters or more"));
        signInWith(login, "anna@example.com", "ab");
        assertEquals("Password must be 3 characters or more", ShadowToast.getTextOfLatestToast());
        signInWith(login, "anna.example.com", "anna123");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // This address is 54 characters, more than the app accepts.
        signInWith(login, "a-very-long-name-for-an-email-address@example-host.com", "anna123");
        assertEquals("Type a shorter email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() {
        Activity_Login login = openLogin();
        login.findViewById(R.id.btn_forgotpassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.et_youremail);

        // An unknown email leaves the dialog open for another address; a known one closes it after
        // the server answers.
        email.setText("nobody@example.com");
        dialog.findViewById(R.id.btn_send).performClick();
        waitForToast("We couldn't find that email in our database.");
        assertTrue(dialog.isShowing());

        email.setText("ben@example.com");
        dialog.findViewById(R.id.btn_send).performClick();
        waitForToast("We sent you an email with your new password.");
        assertFalse(dialog.isShowing());
    }
}
