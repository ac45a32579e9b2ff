/*
 * Base class for the app's Robolectric tests. Before each test the server stub reloads the seed
 * data. After each test, every request still in the app's Volley queue is cancelled and drained,
 * so no late request reaches the next test's data. The helpers drive the app as a user would: sign
 * in, start from the splash screen, take each started activity from the shadow application and
 * launch it. The waits run the main looper by hand, because Volley delivers its answers on that
 * looper.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: a fresh server stub on the seed data, and helpers that drive the app from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStub() throws Exception {
        // Runs before every test, so each test starts from the same server data whatever earlier
        // tests changed.
        StubServer.start(Paths.get("stubs/seed.txt"));
    }

    /**
     * Cancels the app's unanswered requests and waits for those already on their way, so that nothing of this test
     * reaches the stub after the next one has reloaded its data, and no late answer starts another request there.
     */
    @After
    public void endTheAppsRequests() throws Exception {
        // The queue is private to AppController and is reached by reflection; it is null if no
        // request was ever made.
        RequestQueue queue = (RequestQueue) field(AppController.class, "mRequestQueue").get(AppController.getInstance());
        if (queue != null) {
            // Cancelling every request first means that an answer arriving later does not start a
            // follow-up request.
            queue.cancelAll(request -> true);
            waitForAnswers();
            // The queue is stopped only after it drains, so no network thread is left working on
            // this test's requests.
            queue.stop();
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until each request in the app's Volley queue is answered (or cancelled) and handed on. */
    protected static void waitForAnswers() {
        waitFor(() -> {
            try {
                Object queue = field(AppController.class, "mRequestQueue").get(AppController.getInstance());
                // Volley keeps a request in this set until it is finished or cancelled, so an
                // empty set means that every answer has been handed on.
                Set<?> current = queue == null ? Collections.emptySet() : (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(queue);
                // The set is read under its own lock because the queue's threads change it while
                // the test runs.
                synchronized (current) {
                    return current.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds from the first call, and the condition is still checked after
        // each run of the looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Running the main looper delivers any answers that Volley has posted there; without
            // this, no callback would run and the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting");
            }
            try {
                // The short sleep gives the network and stub threads time to answer before the
                // next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether the view shows a picture that was loaded and decoded, not one of the app's drawables. */
    protected static boolean showsPhoto(ImageView v) {
        // Robolectric reports -1 as the resource id of a drawable that was not created from a
        // resource, for example a decoded bitmap.
        return v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == -1;
    }

    /** Checks that the last request of each of these paths (last segment) reached the stub over https. */
    protected static void assertHttps(String... names) {
        for (String name : names) {
            assertEquals(name, "https", StubServer.scheme(name));
        }
    }

    protected static void signIn(String userId) {
        // Stores the session directly, so the app starts as this user signed in without going
        // through the login screens.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(userId);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its onCreate requests
        // have already been sent when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Activity startApp() {
        return launch(Activity_Splash.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Splash.class));
    }

    /** Signs in, starts the app and takes MainActivity. */
    protected static MainActivity main(String user) {
        signIn(user);
        startApp();
        // The splash screen is expected to start MainActivity itself; next() fails if it started
        // anything else or nothing at all.
        return next(MainActivity.class);
    }

    /** From MainActivity, clicks the drawer row of that name (null: the profile row) and takes the next screen. */
    protected static <T extends Activity> T fromDrawer(String user, String rowName, Class<T> screen) {
        MainActivity m = main(user);
        int row = 0;
        while (!Objects.equals(rowName, m.dataList.get(row).getItemName())) row++;
        // The click is sent with a null view, so the drawer handler relies only on the position.
        m.mDrawerList.performItemClick(null, row, 0);
        return next(screen);
    }

    /** Takes the next activity that was started, checks its class and launches it with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call takes the next one in
        // the order the activities were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The started activity is built from the recorded intent, so it sees the same extras the
        // app put in.
        return launch(expected, intent);
    }

    /** Posts form parameters to the server stub, as the app does, and gives the answer. */
    protected static String post(String url, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(form.getBytes("UTF-8"));
            // HttpURLConnection throws here on an error status, and the exception is rethrown
            // unchecked, so a failing stub endpoint fails the test.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The answer is decoded as UTF-8, the same charset the form is sent in.
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
