/*
 * Exercises the background notification path. BackgroundDataServiceReceiver starts
 * BackgroundDataService, which polls the server and posts notifications under fixed ids, and
 * tapping one goes through Activity_Splash to MainActivity with the target screen on top. alarm
 * calls the receiver directly and then runs the service it started on the test thread, because
 * Robolectric only records started services. tap sends a notification's content intent and checks
 * the activities it opens, in order. Tests set up server state with direct posts, and adjust
 * preferences such as timeOfLastLaunch and statusPushNotifications, before calling alarm.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationsTest extends AppTest {

    private static final String GOALS = "http://www.goals.example/BucketList/";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the service that the receiver started. */
    private static void runStartedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(BackgroundDataService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the service start without running it, so the recorded intent is
        // handed to a built IntentService and onHandleIntent runs synchronously.
        Robolectric.buildIntentService(BackgroundDataService.class, started).create().get().onHandleIntent(started);
    }

    /** The receiver's alarm goes off: the receiver starts the service, which runs. */
    private static void alarm() {
        new BackgroundDataServiceReceiver().onReceive(app(), new Intent(app(), BackgroundDataServiceReceiver.class));
        runStartedService();
    }

    private static Notification waitForNotification(int id) {
        waitFor(() -> shadowOf(notifications()).getNotification(id) != null);
        return shadowOf(notifications()).getNotification(id);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification: Activity_Splash starts with its intent and opens the main screen, the jump's on top. */
    private static <T extends Activity> T tap(Notification n, Class<T> jump) {
        try {
            // Takes the started activities in the order they were recorded: the splash screen,
            // then the target, then the MainActivity intent beneath it.
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError("the notification's intent was cancelled", e);
        }
        next(Activity_Splash.class);
        T top = next(jump);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        return top;
    }

    private static void follow(String userid) {
        post(GOALS + "follow.php", "session_userid=" + userid + "&friend_userid=1");
    }

    @Test
    public void receiverStartsTheServiceOnBootAndOnItsAlarm() throws Exception {
        // On boot the receiver starts the service and schedules a repeating half-hour alarm.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(BackgroundDataService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);

        // Firing the alarm's PendingIntent must start the service again.
        alarm.operation.send();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(BackgroundDataService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // With statusPushNotifications set to 0, a boot still starts something, but no alarm is
        // scheduled.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("statusPushNotifications", 0).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void newFollowerAndCompletionOfMyGoalNotifyOnceAndOpenTheirScreens() {
        main("1");
        // User 4 follows before the first poll, so notification 1 names one follower, and
        // notification 0 reports a completion of a goal user 1 created.
        follow("4");
        alarm();

        Notification followed = waitForNotification(1);
        assertEquals("David Evans started following you.", text(followed));
        Notification completed = waitForNotification(0);
        assertEquals("Ben Carter completed a bucket you created: Build a treehouse", text(completed));

        assertEquals("4", tap(followed, YourProfileActivity.class).getIntent().getStringExtra("userid"));
        BucketProfileActivity bucket = tap(completed, BucketProfileActivity.class);
        assertEquals("4", bucket.getIntent().getStringExtra("bucketid"));
        assertEquals("2", bucket.getIntent().getStringExtra("userid"));

        // User 6 unfollows, then users 6 and 7 follow, so the second poll finds two new followers
        // and merges them into one message.
        notifications().cancelAll();
        post(GOALS + "unfollow.php", "session_userid=6&friend_userid=1");
        follow("6");
        follow("7");
        alarm();
        Notification followers = waitForNotification(1);
        assertEquals("Felix Garcia and 1 other started following you.", text(followers));
        // Waits a full second, so notification 0 staying absent shows the completion is reported
        // once, not on every poll.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(notifications()).getNotification(0));
        // A merged follower notification opens the Followers list instead of a single profile.
        tap(followers, Followers.class);
    }

    @Test
    public void completionOfAGoalIAlsoAddedCrewInvitationAndReminderOfOneRunEachNotifyAndOpen() {
        main("5");
        post("http://www.bucketcrew.example/BucketList/invite_user.php", "crewid=1&userid=5&session_userid=1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Moves the last launch back six days (518,400,000 ms), past the five-day limit, so the
        // same poll also posts reminder 4.
        prefs.edit().putLong("timeOfLastLaunch", prefs.getLong("timeOfLastLaunch", 0) - 6 * 24 * 3600 * 1000L).commit();
        alarm();
        Notification completed = waitForNotification(2);
        assertEquals("Anna Berg completed a bucket you also added: Go skydiving", text(completed));
        Notification invited = waitForNotification(3);
        assertEquals("Anna Berg invited you to the crew: Go skydiving", text(invited));
        assertEquals("We miss you!", waitForNotification(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        waitForAnswers();
        // The poll is expected to have called these four notification scripts.
        assertHttps("noti_follow.php", "noti_anyone_completes_own_bucket.php", "noti_follower_completes_mybucket.php",
                "noti_invited_to_crew.php");

        assertEquals("1", tap(completed, BucketProfileActivity.class).getIntent().getStringExtra("bucketid"));
        assertEquals("1", tap(invited, CrewChatActivity.class).getIntent().getStringExtra("crewid"));
    }

    @Test
    public void startWritesTheLaunchTimeSetsTheAlarmAndFiveDaysWithoutOneBringWeMissYou() {
        main("7");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(BackgroundDataServiceReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // getNextScheduledAlarm removed the one alarm, so an empty peek shows starting the app
        // scheduled exactly one.
        assertNull(alarms.peekNextScheduledAlarm());
        long launched = PreferenceManager.getDefaultSharedPreferences(app()).getLong("timeOfLastLaunch", 0);
        // Starting the app must have written a launch time within the last minute.
        assertTrue(System.currentTimeMillis() - launched < 60000);

        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("timeOfLastLaunch", launched - 6 * 24 * 3600 * 1000L).commit();
        alarm();
        Notification missed = waitForNotification(4);
        assertEquals("We miss you!", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The reminder's intent names MainActivity as its target.
        assertEquals(MainActivity.class.getName(),
                shadowOf(missed.contentIntent).getSavedIntent().getComponent().getClassName());

        // With notifications turned off, starting the app schedules no alarm.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("statusPushNotifications", 0).commit();
        startApp();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
