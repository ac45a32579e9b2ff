package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: a fresh server stub on the seed data, and helpers that drive the app from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStub() throws Exception {
        StubServer.start(Paths.get("stubs/seed.txt"));
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void signIn(String userId) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(userId);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Activity startApp() {
        return launch(Activity_Splash.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Splash.class));
    }

    /** Signs in, starts the app and takes MainActivity. */
    protected static MainActivity main(String user) {
        signIn(user);
        startApp();
        return next(MainActivity.class);
    }

    /** From MainActivity, clicks the drawer row of that name (null: the profile row) and takes the next screen. */
    protected static <T extends Activity> T fromDrawer(String user, String rowName, Class<T> screen) {
        MainActivity m = main(user);
        int row = 0;
        while (!Objects.equals(rowName, m.dataList.get(row).getItemName())) row++;
        m.mDrawerList.performItemClick(null, row, 0);
        return next(screen);
    }

    /** Takes the next activity that was started, checks its class and launches it with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /** Posts form parameters to the server stub, as the app does, and gives the answer. */
    protected static String post(String url, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(form.getBytes("UTF-8"));
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
