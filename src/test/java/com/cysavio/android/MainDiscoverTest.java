/*
 * Drives the main screen and its Discover list under Robolectric against a stubbed goals server,
 * and checks what the drawer, list cells, toasts and started activities show after each tap. The
 * helpers build on one another. discover waits until page 0 has an adapter, cell asks that adapter
 * for a row, and more taps that row's more button. startedBucketId then takes the next started
 * activity and reads its bucketid extra. server posts a form and parses the JSON reply so tests
 * can read server counts, and percent turns those counts into the value the drawer's progress bar
 * should show. The fixture lists goals newest first, so position p holds goal 48 - p.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The main screen, the Discover tab and a goal's profile. */
public class MainDiscoverTest extends AppTest {

    private static final String SERVER = "http://www.goals.example/BucketList/";
    private static final String REMOVED = "Oops..this goal has been removed by its creator and is no longer available.";

    /** The Discover page once its first goals are shown (newest first: goal 48 at 0, goal n at 48-n). */
    private static FragmentMainDiscover discover(MainActivity m) {
        // Both conditions are needed: the page can exist before its first download sets the
        // adapter, and cell and more would fail on a null adapter.
        waitFor(() -> m.getPage(0) != null && ((FragmentMainDiscover) m.getPage(0)).listView.getAdapter() != null);
        return (FragmentMainDiscover) m.getPage(0);
    }

    private static View cell(FragmentMainDiscover d, int position) {
        // A null convertView asks the adapter for a new row instead of a recycled one, so two
        // calls give two separate views; tests that click several times on one row keep a single
        // View.
        return d.listView.getAdapter().getView(position, null, d.listView);
    }

    private static void more(FragmentMainDiscover d, int position) {
        cell(d, position).findViewById(R.id.main_discover_listitem_bucketmore).performClick();
    }

    private static JSONObject server(String php, String form) throws Exception {
        return new JSONObject(AppTest.post(SERVER + php, form));
    }

    private static int percent(JSONObject c) throws Exception {
        // Passes the five server counts in the order count takes them (added, completed, liked,
        // following, followers), so the result can be compared directly with the drawer bar.
        return new Progress_Calculator().count(c.getInt("num_added"), c.getInt("num_completed"), c.getInt("num_liked"),
                c.getInt("following"), c.getInt("followers"));
    }

    private static String startedBucketId() {
        // getNextStartedActivity removes the intent it returns, so each call uses up one started
        // activity; null means nothing was started since the last call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("bucketid");
    }

    @Test
    public void mainShowsProfileProgressCategoriesAndMoreWorksAfterReturn() throws Exception {
        signIn("1");
        startApp();
        // Builds MainActivity from the intent that startApp led to, so it receives the same extras
        // a real launch would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity m = controller.get();
        FragmentMainDiscover d = discover(m);

        // Drawer row 0 is the profile row; its name and photo arrive asynchronously, so the test
        // polls instead of asserting once.
        waitFor(() -> "Anna".equals(((TextView) m.adapter.getView(0, null, m.mDrawerList)
                .findViewById(R.id.profile_nav_drawer_item_text)).getText().toString()));
        ImageView face = (ImageView) m.adapter.getView(0, null, m.mDrawerList).findViewById(R.id.profile_nav_drawer_item_image);
        waitFor(() -> showsPhoto(face));
        // The expected value is computed from the server's own counts for user 1 and must be above
        // 0, so a bar left at its default of 0 cannot pass.
        int expected = percent(server("progress.php", "userid=1"));
        assertTrue(expected > 0);
        waitFor(() -> m.drawer_progressbar.getProgress() == expected);

        // Finds the category row by its label instead of a fixed index, then clicks it through the
        // drawer list as a user would.
        int adventure = m.dataList.indexOf(m.dataList.stream()
                .filter(i -> "Adventure".equals(i.getItemName())).findFirst().get());
        m.mDrawerList.performItemClick(m.adapter.getView(adventure, null, m.mDrawerList), adventure, adventure);
        waitFor(() -> d.listView.getAdapter().getCount() == 6);
        assertTrue(d.bNameList.contains("Bungee jump") && d.bNameList.contains("Go skydiving"));

        // After filtering by category, position 2 holds goal 28.
        more(d, 2);
        assertEquals("28", startedBucketId());
        // While the activity is stopped, a tap on more only shows "Please wait"; after restart the
        // same cell opens the goal again, so the stop does not leave the button blocked.
        controller.pause().stop();
        more(d, 2);
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        controller.restart().resume();
        more(d, 2);
        assertEquals("28", startedBucketId());

        // An empty JSON array for the category reload must empty the list rather than keep the six
        // earlier rows.
        StubServer.answer("load_buckets_main3.php", 200, "[]");
        m.mDrawerList.performItemClick(m.adapter.getView(adventure, null, m.mDrawerList), adventure, adventure);
        waitForAnswers();
        assertEquals(0, d.listView.getCount());
    }

    @Test
    public void discoverLikesAndAddsChangeServerCountsAndProgress() throws Exception {
        MainActivity m = main("7");
        FragmentMainDiscover d = discover(m);
        assertEquals(40, d.listView.getAdapter().getCount());
        // The first page holds 40 goals; this second download adds the rest, so bIDList reaches
        // all 48.
        d.DownloadBuckets_Volley("40", "40", "", true);
        waitFor(() -> d.bIDList.size() == 48);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Waits until the user's counts are stored, so the later checks of num_liked and num_added
        // compare against loaded values.
        waitFor(() -> prefs.contains("num_added"));
        // One cell View is kept for every tap, so the count TextViews read below are the ones its
        // listeners change.
        View cell = cell(d, 0);
        cell.findViewById(R.id.main_discover_listitem_bucketimage).performClick();
        ImageButton like = (ImageButton) cell.findViewById(R.id.main_discover_listitem_bucketlike);
        ImageButton add = (ImageButton) cell.findViewById(R.id.main_discover_listitem_bucketadd);
        TextView liked = (TextView) cell.findViewById(R.id.main_discover_listitem_bucketlikednum);
        TextView added = (TextView) cell.findViewById(R.id.main_discover_listitem_bucketaddednum);

        // The count changes at once on tap, and the button stays disabled until the request ends;
        // waiting for isEnabled lets the next tap and the server check see the finished request.
        like.performClick();
        assertEquals("1", liked.getText().toString());
        waitFor(like::isEnabled);
        add.performClick();
        // Goal 48 already had one add, so this user's add shows 2, and the server agrees.
        assertEquals("2", added.getText().toString());
        waitFor(add::isEnabled);
        assertEquals("Goal added", ShadowToast.getTextOfLatestToast());
        JSONObject goal = server("load_bucket_profile.php", "bucketid=48&session_userid=7");
        assertEquals(1, goal.getInt("NUM_LIKED"));
        assertEquals(2, goal.getInt("NUM_ADDED"));
        JSONObject counts = server("progress.php", "userid=7");
        // One like and one add for user 7 must be reflected in preferences and drive the drawer
        // bar to the server-derived percent.
        assertEquals(1, prefs.getInt("num_liked", 0));
        assertEquals(1, prefs.getInt("num_added", 0));
        assertEquals(percent(counts), m.drawer_progressbar.getProgress());

        like.performClick();
        assertEquals("0", liked.getText().toString());
        waitFor(like::isEnabled);
        add.performClick();
        // Removing an added goal asks for confirmation; the dialog's OK button sends the remove.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("1", added.getText().toString());
        waitFor(add::isEnabled);
        goal = server("load_bucket_profile.php", "bucketid=48&session_userid=7");
        assertEquals(0, goal.getInt("NUM_LIKED"));
        assertEquals(1, goal.getInt("NUM_ADDED"));
        assertEquals(0, prefs.getInt("num_added", 0));
        // With no likes or adds left, user 7's progress is back to 0.
        assertEquals(0, m.drawer_progressbar.getProgress());
        assertHttps("like_bucket.php", "unlike_bucket.php", "add_bucket2.php", "remove_bucket.php");

        more(d, 0);
        // more opens the profile only after a background check answers, so it waits with peek,
        // which leaves the intent for startedBucketId to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("48", startedBucketId());
    }

    @Test
    public void moreWorksAgainAfterRemovedNoNetworkOrFailedCheck() throws Exception {
        FragmentMainDiscover d = discover(main("1"));
        // Goal 48 is removed for user 5, the creator named in the message, so the check behind row
        // 0's more reports it gone.
        server("remove_bucket.php", "userid=5&bucketid=48");
        more(d, 0);
        waitFor(() -> REMOVED.equals(ShadowToast.getTextOfLatestToast()));
        more(d, 1);
        assertEquals(REMOVED, ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap toasts at once and opens nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        more(d, 13);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Clears recorded toasts so the following wait sees a newly shown toast, not the one
        // already there.
        ShadowToast.reset();
        more(d, 4);
        waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedBucketId());
        shadowOf(cm).setActiveNetworkInfo(network);
        // A 500 from the user-count check gives the retrieval toast; row 13 then opens goal 35 (48
        // - 13), so a failed check leaves more usable.
        StubServer.answer("check_num_users_for_bucket.php", 500, "");
        more(d, 4);
        waitFor(() -> "Cannot retrieve this goal at this time. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        more(d, 13);
        assertEquals("35", startedBucketId());
    }

    @Test
    public void failedLikesAndAddsRollBackAndLateAnswersAreKept() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MainActivity m = main("7");
        FragmentMainDiscover d = discover(m);
        waitFor(() -> prefs.contains("num_added"));
        // Row 2 is liked and row 0 added, and a more check on row 4 is still running when the
        // fragment is removed.
        ImageButton like = (ImageButton) cell(d, 2).findViewById(R.id.main_discover_listitem_bucketlike);
        like.performClick();
        waitFor(like::isEnabled);
        cell(d, 0).findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        more(d, 4);
        // Removing the fragment while requests are in flight checks that their late answers are
        // still applied.
        m.getSupportFragmentManager().beginTransaction().remove(d).commit();
        m.getSupportFragmentManager().executePendingTransactions();
        waitForAnswers();
        // Waits for three entries in LISTCHECKIFBUCKETEXISTS and an idle AsyncTask pool, then
        // drains the main looper so queued callbacks run before the asserts.
        waitFor(() -> d.LISTCHECKIFBUCKETEXISTS.size() == 3
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The add answered after removal still counts: num_added is 1 and its toast is shown.
        assertEquals(1, prefs.getInt("num_added", 0));
        assertEquals("Goal added", ShadowToast.getTextOfLatestToast());

        // From here every like, unlike, add and remove request fails with status 500.
        for (String php : new String[] {"like_bucket.php", "unlike_bucket.php", "add_bucket2.php", "remove_bucket.php"}) {
            StubServer.answer(php, 500, "");
        }
        FragmentMainDiscover d2 = discover(main("7"));
        // On a new screen row 0 is the goal added above and row 2 the one liked, so together they
        // cover both directions of each button.
        View added = cell(d2, 0), liked = cell(d2, 2);
        // In order: like on the added row, unlike on the liked row, add on the liked row, and
        // remove with its confirmation on the added row.
        failsBack(added, R.id.main_discover_listitem_bucketlike, R.id.main_discover_listitem_bucketlikednum);
        failsBack(liked, R.id.main_discover_listitem_bucketlike, R.id.main_discover_listitem_bucketlikednum);
        failsBack(liked, R.id.main_discover_listitem_bucketadd, R.id.main_discover_listitem_bucketaddednum);
        failsBack(added, R.id.main_discover_listitem_bucketadd, R.id.main_discover_listitem_bucketaddednum);
        assertEquals("Cannot update this goal at this time. Please try again later", ShadowToast.getTextOfLatestToast());
        // The Yes/No flag lists still hold the state from before the failures, so the rollback
        // reaches the fragment's data as well as its views.
        assertEquals("[Yes, No, No]", d2.bDidUserAddList.subList(0, 3).toString());
        assertEquals("[No, No, Yes]", d2.bDidUserLikeList.subList(0, 3).toString());
    }

    /** Taps the button (and Yes, if it asks) of a request that fails, and checks that the button and count come back. */
    private static void failsBack(View cell, int button, int count) {
        TextView number = (TextView) cell.findViewById(count);
        String before = number.getText().toString();
        cell.findViewById(button).performClick();
        // Only remove asks for confirmation; getLatestDialog can still return an earlier dialog,
        // so isShowing decides whether OK is tapped.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        }
        // The count must change before the answer and return to its earlier text once the button
        // is enabled again.
        assertTrue(!before.equals(number.getText().toString()));
        waitFor(cell.findViewById(button)::isEnabled);
        assertEquals(before, number.getText().toString());
    }

    @Test
    public void anEmptyOrFailedFirstPageShowsTheGrid() {
        // An empty first page and a failed one must both hide the loading layout and show the
        // list, so the screen does not stay on its spinner.
        StubServer.answer("load_buckets_main3.php", 200, "[]");
        FragmentMainDiscover empty = firstPage(main("7"));
        assertEquals(View.GONE, empty.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, empty.listView.getVisibility());

        StubServer.answer("load_buckets_main3.php", 500, "");
        FragmentMainDiscover failed = firstPage(main("7"));
        assertEquals("Cannot retrieve goals at this time. Please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failed.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, failed.listView.getVisibility());
    }

    /** The Discover page of a new main screen, once its first request is answered. */
    private static FragmentMainDiscover firstPage(MainActivity m) {
        // Unlike discover, does not require an adapter, so it also serves loads that return
        // nothing or fail.
        waitFor(() -> m.getPage(0) != null);
        waitForAnswers();
        return (FragmentMainDiscover) m.getPage(0);
    }

    @Test
    public void bucketProfileShowsNameCountsPhotoAndPlaceholder() {
        FragmentMainDiscover d = discover(main("1"));
        // Row 34 is goal 14 (48 - 34).
        more(d, 34);
        BucketProfileActivity p = next(BucketProfileActivity.class);
        TextView name = (TextView) p.findViewById(R.id.tv_bucketprofile_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Meditate every day for a month", name.getText().toString());
        assertEquals("2 doing it", ((TextView) p.findViewById(R.id.tv_bucketprofile_doing)).getText().toString());
        assertEquals("1 done it", ((TextView) p.findViewById(R.id.tv_bucketprofile_done)).getText().toString());
        assertEquals("2 like it", ((TextView) p.findViewById(R.id.tv_bucketprofile_likes)).getText().toString());
        waitFor(() -> showsPhoto((ImageView) p.findViewById(R.id.iv_bucketprofile_photo)));

        // Goal 48 has no photo, so its profile shows the noimage drawable; getCreatedFromResId
        // reports which resource the ImageView holds.
        Intent intent = new Intent(p, BucketProfileActivity.class).putExtra("bucketid", "48");
        BucketProfileActivity noPhoto = launch(BucketProfileActivity.class, intent);
        TextView name2 = (TextView) noPhoto.findViewById(R.id.tv_bucketprofile_name);
        waitFor(() -> name2.getText().length() > 0);
        ImageView photo = (ImageView) noPhoto.findViewById(R.id.iv_bucketprofile_photo);
        assertEquals(R.drawable.noimage, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
