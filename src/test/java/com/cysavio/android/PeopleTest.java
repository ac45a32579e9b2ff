/*
 * Checks the profile screens and the Followers and Following lists reached from the drawer's
 * profile row, against the fixture users on a stubbed server. Helpers find rows by the text they
 * show, not by position. rows leaves out footer views and returns -1 while no adapter is set, so
 * list cannot match early. clickFollow only taps a row's follow button; done then waits until that
 * button is visible again, which marks the end of its request, before reading its label. progress
 * reads a user's counts straight from the server to confirm a follow or unfollow reached it.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Profiles (own and other), Followers, Following and BucketUsers, from the drawer's profile row. */
public class PeopleTest extends AppTest {
    static final String SERVER = "http://www.goals.example/BucketList/";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row of the list made by its adapter, found by the text of one of its views. */
    static View row(ListView lv, int textId, String text) {
        // Builds every row through the adapter and returns the first whose TextView shows the
        // text, failing the test if none does.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView t = (TextView) v.findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static int rows(ListView lv) {
        // Example: four people and one footer view give 4.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    static ListView list(Activity a, int rowCount) {
        ListView lv = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == rowCount);
        return lv;
    }

    static ProfileActivity myProfile(String userId) {
        ProfileActivity p = fromDrawer(userId, null, ProfileActivity.class);
        // Waits for the followers count as the sign that the profile's data has arrived.
        waitFor(() -> text(p, R.id.tv_profile_followers).length() > 0);
        return p;
    }

    /** Anna's following list, then the row of that user opens their profile. */
    static YourProfileActivity yourProfile(String name, int following) {
        ProfileActivity p = myProfile("1");
        p.findViewById(R.id.tv_profile_following).performClick();
        // following is the row count this user's list should reach; the row's lineItem carries the
        // click that opens the profile.
        row(list(next(Following.class), following), R.id.tv_name_follow, name).findViewById(R.id.lineItem).performClick();
        YourProfileActivity y = next(YourProfileActivity.class);
        // Waits for both the name and the followers count before the profile is used.
        waitFor(() -> text(y, R.id.tv_yourprofile_name).length() > 0 && text(y, R.id.tv_yourprofile_followers).length() > 0);
        return y;
    }

    /** The follow button of that row as the list shows it now. */
    static Button followButton(ListView lv, String name) {
        return (Button) row(lv, R.id.tv_name_follow, name).findViewById(R.id.btn_follow);
    }

    /** Clicks the follow button of that row (its request runs on); done(button) waits for the request's end. */
    static Button clickFollow(ListView lv, String name) {
        Button b = followButton(lv, name);
        b.performClick();
        return b;
    }

    static String done(Button b) {
        waitFor(() -> b.getVisibility() == View.VISIBLE);
        return b.getText().toString();
    }

    static String progress(String userId) {
        return post(SERVER + "progress.php", "userid=" + userId);
    }

    @Test
    public void myProfileShowsCountsOpensMyListsAndCountsAFollowFromThem() {
        ProfileActivity p = myProfile("1");
        assertEquals("Goals: 19", text(p, R.id.tv_profile_goals));
        assertEquals("Completed: 4", text(p, R.id.tv_profile_completed));
        assertEquals("Following: 3", text(p, R.id.tv_profile_following));
        assertEquals("Followers: 4", text(p, R.id.tv_profile_followers));

        p.findViewById(R.id.tv_profile_goals).performClick();
        // The user's own lists open with no extras, whereas another user's lists carry id and name
        // extras.
        assertNull(next(Buckets_MyBuckets.class).getIntent().getExtras());
        p.findViewById(R.id.tv_profile_following).performClick();
        assertNull(next(Following.class).getIntent().getExtras());
        p.findViewById(R.id.tv_profile_followers).performClick();
        Followers f = next(Followers.class);
        assertNull(f.getIntent().getExtras());
        ListView followers = list(f, 4);
        // This follower is not followed back, so its button reads Follow. A tap raises the
        // still-open profile's Following count from 3 to 4 and the server's count to match, and a
        // second tap undoes both.
        Button felix = (Button) row(followers, R.id.tv_name_follow, "Felix Garcia").findViewById(R.id.btn_follow);
        assertEquals("Follow", felix.getText().toString());
        felix.performClick();
        waitFor(() -> text(p, R.id.tv_profile_following).equals("Following: 4"));
        assertTrue(progress("1").contains("\"following\":4"));
        felix.performClick();
        waitFor(() -> text(p, R.id.tv_profile_following).equals("Following: 3"));
        assertTrue(progress("1").contains("\"following\":3"));

        // Back from a follower's profile: the list loads again, each person once
        row(followers, R.id.tv_name_follow, "Felix Garcia").findViewById(R.id.lineItem).performClick();
        // Keeps the profile intent and delivers its result by hand after user 7 follows, so the
        // list reloads to five rows without repeating anyone.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        post(SERVER + "follow.php", "session_userid=7&friend_userid=1");
        shadowOf(f).receiveResult(profile, Activity.RESULT_OK, null);
        list(f, 5);
    }

    @Test
    public void anotherUsersProfileShowsNameCountsAndOpensTheirLists() {
        YourProfileActivity y = yourProfile("Ben Carter", 3);
        assertEquals("Ben", text(y, R.id.tv_yourprofile_name));
        assertEquals("17", text(y, R.id.tv_yourprofile_goals));
        assertEquals("2", text(y, R.id.tv_yourprofile_completed));
        assertEquals("2", text(y, R.id.tv_yourprofile_following));
        assertEquals("2", text(y, R.id.tv_yourprofile_followers));
        // Another user's counts are bare numbers, unlike the labelled counts on the own profile.
        assertNotNull(((android.widget.ImageView) y.findViewById(R.id.iv_yourprofile)).getDrawable());

        y.findViewById(R.id.tv_yourprofile_goals).performClick();
        Buckets b = next(Buckets.class);
        assertEquals("Ben's Bucket list", b.getActionBar().getTitle().toString());
        y.findViewById(R.id.tv_yourprofile_followers).performClick();
        Followers f = next(Followers.class);
        row(list(f, 2), R.id.tv_name_follow, "Emma Fischer");
        y.findViewById(R.id.tv_yourprofile_following).performClick();
        Following g = next(Following.class);
        assertEquals("2", g.getIntent().getStringExtra("id"));
        assertEquals("Ben", g.getIntent().getStringExtra("name"));
        row(list(g, 2), R.id.tv_name_follow, "Anna Berg");
    }

    @Test
    public void followersAndFollowingFollowFromARowAndOpenProfiles() {
        YourProfileActivity y = yourProfile("Ben Carter", 3);
        y.findViewById(R.id.tv_yourprofile_following).performClick();
        Following g = next(Following.class);
        ListView lv = list(g, 2);
        View anna = row(lv, R.id.tv_name_follow, "Anna Berg");
        // The signed-in user's own row hides its follow button and opens ProfileActivity rather
        // than YourProfileActivity.
        assertEquals(View.INVISIBLE, anna.findViewById(R.id.btn_follow).getVisibility());
        anna.findViewById(R.id.lineItem).performClick();
        next(ProfileActivity.class);

        View emma = row(lv, R.id.tv_name_follow, "Emma Fischer");
        Button b = (Button) emma.findViewById(R.id.btn_follow);
        assertEquals("Unfollow", b.getText().toString());
        b.performClick();
        waitFor(() -> b.getText().toString().equals("Follow"));
        // Unfollowing drops following to 2 on the server and in preferences, and the drawer text
        // falls from 90% to 85%; following again restores both.
        assertTrue(progress("1").contains("\"following\":2"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("num_following", 0));
        assertEquals("Progress: 85%", text(MainActivity.getActivityInstance(), R.id.drawer_progress_text));
        b.performClick();
        waitFor(() -> b.getText().toString().equals("Unfollow"));
        assertEquals("You are now following Emma Fischer", ShadowToast.getTextOfLatestToast());
        assertTrue(progress("1").contains("\"following\":3"));
        assertEquals("Progress: 90%", text(MainActivity.getActivityInstance(), R.id.drawer_progress_text));

        emma.findViewById(R.id.lineItem).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YourProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("5", i.getStringExtra("userid"));
        // Back from the profile: the list loads again, each person once
        post(SERVER + "follow.php", "session_userid=2&friend_userid=6");
        shadowOf(g).receiveResult(i, Activity.RESULT_OK, null);
        row(list(g, 3), R.id.tv_name_follow, "Felix Garcia");

        // The menu item returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, clearing the
        // screens above it.
        shadowOf(g).clickMenuItem(R.id.back_to_profile);
        i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void followingAndFollowersFollowFromTwoRowsAtOnceAndShowFailedRequestsAsFailed() {
        ProfileActivity p = myProfile("1");
        p.findViewById(R.id.tv_profile_following).performClick();
        ListView following = list(next(Following.class), 3);
        // Two rows at once: each request sets its own row
        Button ben = followButton(following, "Ben Carter"), chloe = followButton(following, "Chloe Dubois");
        ben.performClick();
        chloe.performClick();
        done(ben);
        done(chloe);
        assertEquals("Follow", followButton(following, "Chloe Dubois").getText().toString());

        // A rejected follow or a failed unfollow changes nothing and says so
        StubServer.answer("follow.php", 200, "{\"success\":0}");
        StubServer.answer("unfollow.php", 500, "");
        assertEquals("Follow", done(clickFollow(following, "Ben Carter")));
        assertEquals("Unfollow", done(clickFollow(following, "Emma Fischer")));
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.tv_profile_followers).performClick();
        // The same failures on the Followers list must leave its labels unchanged too.
        ListView followers = list(next(Followers.class), 4);
        assertEquals("Follow", done(clickFollow(followers, "Felix Garcia")));
        assertEquals("Unfollow", done(clickFollow(followers, "Emma Fischer")));

        // Lists that cannot load take their spinner away
        StubServer.answer("get_following4.php", 500, "");
        StubServer.answer("get_followers4.php", 500, "");
        p.findViewById(R.id.tv_profile_following).performClick();
        Following g = next(Following.class);
        p.findViewById(R.id.tv_profile_followers).performClick();
        Followers f = next(Followers.class);
        waitForAnswers();
        assertEquals(View.GONE, g.findViewById(R.id.ac_following_loading_layout).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.ac_followers_loading_layout).getVisibility());
    }

    @Test
    public void emptyListsNameTheUserAndMyEmptyFollowersOfferTheInvite() {
        // User 1 first follows user 7, so user 1's following list has four rows and user 7 has
        // exactly one follower.
        post(SERVER + "follow.php", "session_userid=1&friend_userid=7");
        YourProfileActivity y = yourProfile("Grace", 4);
        y.findViewById(R.id.tv_yourprofile_following).performClick();
        Following g = next(Following.class);
        waitFor(() -> g.findViewById(R.id.ac_following_nouser).getVisibility() == View.VISIBLE);
        // An empty list of another user shows the no-user layout with a note naming that user.
        assertEquals("Grace is not following anyone.", text(g, R.id.tv_following_note));
        y.findViewById(R.id.tv_yourprofile_followers).performClick();
        Followers f = next(Followers.class);
        row(list(f, 1), R.id.tv_name_follow, "Anna Berg");

        // Undoing the follow leaves user 7 with no followers, so the own Followers screen offers
        // an invite that opens a chooser wrapping an ACTION_SEND text.
        post(SERVER + "unfollow.php", "session_userid=1&friend_userid=7");
        ProfileActivity p = myProfile("7");
        p.findViewById(R.id.tv_profile_followers).performClick();
        Followers mine = next(Followers.class);
        waitFor(() -> mine.findViewById(R.id.ac_following_nouser).getVisibility() == View.VISIBLE);
        assertEquals("You don't have any followers.", text(mine, R.id.tv_followers_note));
        mine.findViewById(R.id.btn_followers_invite).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("follow me"));
        p.findViewById(R.id.tv_profile_following).performClick();
        Following g2 = next(Following.class);
        waitFor(() -> g2.findViewById(R.id.ac_following_nouser).getVisibility() == View.VISIBLE);
        assertEquals("You are not following anyone.", text(g2, R.id.tv_following_note));
    }
}
