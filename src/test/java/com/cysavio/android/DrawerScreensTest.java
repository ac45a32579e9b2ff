/*
 * Each test reaches one drawer screen through MainActivity and then checks it against the stub:
 * the rows the screen shows, what its taps change on the server, and the drawer's progress line,
 * which the app updates after likes, adds and follows. Failure cases make single endpoints answer
 * with an error status or with success 0, and then check that buttons, counts and progress are
 * back to how they were. Static helpers read the server's view of a goal and the next started goal
 * profile, and failedRequestsLeavePopularUsable is shared by two tests.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The drawer's Popular, Search, Progress and Achievements screens. */
public class DrawerScreensTest extends AppTest {

    /**
     * Prefix of the stub's endpoints, used for the direct posts that read or change server data
     * behind the app.
     */
    static final String SERVER = "http://www.goals.example/BucketList/";

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int drawable(ImageView v) {
        // Gives the resource id the image was created from, or -1 if it was not created from a
        // resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static String progressText() {
        // Reads the drawer of the current MainActivity, so a test must have started MainActivity
        // first.
        return ((TextView) MainActivity.getActivityInstance().findViewById(R.id.drawer_progress_text)).getText().toString();
    }

    /** Goal bucketId as the server's popular list gives it to userId. */
    static JSONObject goal(String userId, String bucketId) throws Exception {
        // Asks for 100 rows from the start in one request; the first element of the outer array is
        // the row list.
        JSONArray rows = new JSONArray(post(SERVER + "popular_buckets.php",
                "session_userid=" + userId + "&start=0&finish=100")).getJSONArray(0);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("BUCKETID").equals(bucketId)) return rows.getJSONObject(i);
        // Returns null when the goal is not among the first 100 rows.
        return null;
    }

    static String startedBucket(Activity a) {
        // Takes and removes the next started intent, so every open must be checked in the order it
        // happened; it throws if nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(BucketProfileActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("bucketid");
    }

    @Test
    public void popularGridPagesLikesAddsAndOpensGoals() throws Exception {
        PopularBucketsActivity2 p = fromDrawer("7", "Popular", PopularBucketsActivity2.class);
        GridView grid = p.findViewById(R.id.discover_gridview);
        // The first page holds 40 goals.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 40);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("1", text(cell, R.id.popularity_indicator_num));
        assertEquals("Go skydiving", text(cell, R.id.main_discover_listitem_bucketname));
        assertEquals("3", text(cell, R.id.main_discover_listitem_bucketaddednum));

        grid.setSelection(39);
        // Selecting the last row asks for the next page, which adds 8 more goals.
        waitFor(() -> grid.getAdapter().getCount() == 48);

        cell.findViewById(R.id.main_discover_listitem_bucketlike).performClick();
        // A like alone raises user 7's progress to 4%, and unliking drops it back to 0%.
        waitFor(() -> progressText().equals("Progress: 4%"));
        assertEquals("Yes", goal("7", "1").getString("DID_I_LIKE_IT"));
        // The cell counts the like at once: the seed's 4 likes become 5.
        assertEquals("5", text(cell, R.id.main_discover_listitem_bucketlikednum));
        cell.findViewById(R.id.main_discover_listitem_bucketlike).performClick();
        waitFor(() -> progressText().equals("Progress: 0%"));
        assertEquals("4", goal("7", "1").getString("NUM_LIKED"));

        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        waitFor(() -> progressText().equals("Progress: 4%"));
        // The add is counted on the server, where the seed's 3 adds become 4.
        assertEquals("4", goal("7", "1").getString("NUM_ADDED"));
        assertEquals("4", text(cell, R.id.main_discover_listitem_bucketaddednum));
        // Clicking add on a goal that is already added asks for confirmation before removing it.
        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove this goal from your bucket list?",
                ((TextView) d.findViewById(R.id.tv_dialog_text)).getText().toString());
        d.findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> progressText().equals("Progress: 0%"));
        assertEquals("No", goal("7", "1").getString("DID_I_ADD_IT"));

        cell.findViewById(R.id.main_discover_listitem_bucketmore).performClick();
        assertEquals("1", startedBucket(p));
        // A second tap on More opens the same goal again.
        cell.findViewById(R.id.main_discover_listitem_bucketmore).performClick();
        assertEquals("1", startedBucket(p));
    }

    @Test
    public void firstPopularScreenLikesAddsAndKeepsMoreUsable() throws Exception {
        // MainActivity must exist first, because the screen updates its drawer progress.
        main("7");
        PopularBucketsActivity p = launch(PopularBucketsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PopularBucketsActivity.class));
        GridView grid = p.findViewById(R.id.discover_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 40);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.main_discover_listitem_bucketlike).performClick();
        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        // Liking and adding the same goal together bring user 7 to 9%.
        waitFor(() -> progressText().equals("Progress: 9%"));
        assertEquals("Yes", goal("7", "1").getString("DID_I_LIKE_IT"));
        assertEquals("Yes", goal("7", "1").getString("DID_I_ADD_IT"));

        cell.findViewById(R.id.main_discover_listitem_bucketmore).performClick();
        assertEquals("1", startedBucket(p));
        // Row 39 is a goal that only one user has added.
        int single = 39;
        assertEquals("1", p.bAddedList.get(single));
        grid.getAdapter().getView(single, null, grid).findViewById(R.id.main_discover_listitem_bucketmore).performClick();
        // Opening this goal waits for a server check first, so the profile starts later than it
        // does for goal 1.
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(p.bIDList.get(single), startedBucket(p));
        // After that check, goal 1 still opens at once.
        cell.findViewById(R.id.main_discover_listitem_bucketmore).performClick();
        assertEquals("1", startedBucket(p));
    }

    /**
     * On a Popular screen of user 7, a failed first load hides the spinner, a failed page is asked for again,
     * a failed check of a goal says so, and a failed add or like gives the button back with the row as it was. Leaves
     * add_bucket.php failing and gives the grid's cell 1.
     */
    static View failedRequestsLeavePopularUsable(Class<? extends Activity> screen) {
        main("7");
        // Both pages are fetched before any failure is set, so they can be replayed as the answers
        // later.
        String page1 = post(SERVER + "popular_buckets.php", "session_userid=7&start=0&finish=40");
        String page2 = post(SERVER + "popular_buckets.php", "session_userid=7&start=40&finish=40");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The whole first load fails.
        StubServer.answer("popular_buckets.php", 500, "");
        Activity failed = launch(screen, intent);
        waitForAnswers();
        // The spinner is hidden even though nothing loaded.
        assertEquals(View.GONE, failed.findViewById(R.id.discover_layout_loadinglayout).getVisibility());

        StubServer.answer("popular_buckets.php", 200, page1);
        // A new screen on the same intent gets page 1 back from the stub.
        GridView grid = launch(screen, intent).findViewById(R.id.discover_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 40);
        StubServer.answer("popular_buckets.php", 500, "");
        // The page request fails, and the grid stays at 40 rows.
        grid.setSelection(39);
        waitForAnswers();
        StubServer.answer("popular_buckets.php", 200, page2);
        // Selecting the last row again asks for the failed page a second time.
        grid.setSelection(39);
        waitFor(() -> grid.getAdapter().getCount() >= 48);

        // The check before opening row 39's goal fails, and only a toast reports it.
        StubServer.answer("check_num_users_for_bucket.php", 500, "");
        grid.getAdapter().getView(39, null, grid).findViewById(R.id.main_discover_listitem_bucketmore).performClick();
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        View cell = grid.getAdapter().getView(1, null, grid);
        String added = text(cell, R.id.main_discover_listitem_bucketaddednum);
        String liked = text(cell, R.id.main_discover_listitem_bucketlikednum);
        StubServer.answer("add_bucket.php", 500, "");
        StubServer.answer("like_bucket.php", 500, "");
        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        cell.findViewById(R.id.main_discover_listitem_bucketlike).performClick();
        waitForAnswers();
        // The buttons are enabled again, so the user can retry.
        assertTrue(cell.findViewById(R.id.main_discover_listitem_bucketadd).isEnabled());
        assertTrue(cell.findViewById(R.id.main_discover_listitem_bucketlike).isEnabled());
        // Both counts are back to their values from before the taps.
        assertEquals(added, text(cell, R.id.main_discover_listitem_bucketaddednum));
        assertEquals(liked, text(cell, R.id.main_discover_listitem_bucketlikednum));
        return cell;
    }

    @Test
    public void firstPopularScreenUndoesFailedRequests() {
        failedRequestsLeavePopularUsable(PopularBucketsActivity.class);
    }

    /** An add or remove that the server refuses changes neither the row nor the progress. */
    @Test
    public void popularGridUndoesFailedAndRefusedRequests() {
        View cell = failedRequestsLeavePopularUsable(PopularBucketsActivity2.class);
        String before = progressText(), added = text(cell, R.id.main_discover_listitem_bucketaddednum);
        // A 200 answer with success 0 is a refusal, and nothing changes.
        StubServer.answer("add_bucket.php", 200, "{\"success\":0}");
        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        waitForAnswers();
        assertEquals(before, progressText());
        assertEquals(added, text(cell, R.id.main_discover_listitem_bucketaddednum));

        StubServer.answer("add_bucket.php", 200, "{\"success\":1}");
        // A success answer changes the progress and raises the added count by one.
        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        waitFor(() -> !progressText().equals(before));
        String after = progressText();
        // A refused removal, given after the confirmation, keeps the add in place.
        StubServer.answer("remove_bucket.php", 200, "{\"success\":0}");
        cell.findViewById(R.id.main_discover_listitem_bucketadd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitForAnswers();
        assertEquals(after, progressText());
        // The count still shows the accepted add, one above the starting value.
        assertEquals(String.valueOf(Integer.parseInt(added) + 1), text(cell, R.id.main_discover_listitem_bucketaddednum));
    }

    @Test
    public void searchGoalsListsMatchesWithFlagsAndOpensThem() {
        SearchActivity2 s = fromDrawer("1", "Search", SearchActivity2.class);
        s.searchView.setQuery("the", true);
        // The query "the" matches 8 goals, and the wait also checks that the goal adapter is the
        // one shown.
        waitFor(() -> s.listView.getAdapter() == s.searchAdapter && s.listView.getCount() == 8);
        // Expected marks for rows 0 to 2: completed, in my list, and none, where 0 means the mark
        // is hidden.
        int[] marks = {R.drawable.icon_complete_on, R.drawable.icon_complete_inbucketlist, 0};
        for (int i = 0; i < 3; i++) {
            ImageView mark = s.searchAdapter.getView(i, null, s.listView).findViewById(R.id.iv_completedornot);
            assertEquals(marks[i] == 0 ? View.GONE : View.VISIBLE, mark.getVisibility());
            if (marks[i] != 0) assertEquals(marks[i], drawable(mark));
        }
        s.listView.performItemClick(null, 0, 0);
        // Row 0 opens goal 2 at once.
        assertEquals("2", startedBucket(s));
        assertEquals("See the pyramids of Giza", s.array_goals_name.get(6));
        s.listView.performItemClick(null, 6, 0);
        // Row 6 opens its goal only after a server check, so the test waits for the start.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("36", startedBucket(s));

        s.searchView.setQuery("zzz", true);
        // A query with no matches shows this hint instead of a list.
        waitFor(() -> s.hinttext.getText().toString().equals("No goals have been found."));
    }

    @Test
    public void searchUsersFollowsAndOpensProfiles() throws Exception {
        SearchActivity2 s = fromDrawer("1", "Search", SearchActivity2.class);
        s.users_filter_rb.performClick();
        // Typing without submitting already fills the users list.
        s.searchView.setQuery("felix", false);
        waitFor(() -> s.listView.getAdapter() == s.searchAdapterUsers && s.listView.getCount() == 1);
        // Submitting the same query keeps the one row once the search finishes.
        s.searchView.setQuery("felix", true);
        waitFor(() -> s.search_pb_layout.getVisibility() == View.GONE);
        assertTrue(s.listView.getAdapter() == s.searchAdapterUsers && s.listView.getCount() == 1);

        View row = s.searchAdapterUsers.getView(0, null, s.listView);
        assertEquals("Felix Garcia", text(row, R.id.tv_name_follow));
        Button follow = row.findViewById(R.id.btn_follow);
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Unfollow"));
        assertEquals("You are now following Felix Garcia", ShadowToast.getTextOfLatestToast());
        // Following Felix raises user 1 from 90% to 95%.
        waitFor(() -> progressText().equals("Progress: 95%"));
        follow.performClick();
        waitFor(() -> progressText().equals("Progress: 90%"));
        assertEquals("Follow", follow.getText().toString());
        // After the unfollow, the server counts 3 followed users.
        assertTrue(post(SERVER + "progress.php", "userid=1").contains("\"following\":3"));

        s.listView.performItemClick(null, 0, 0);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(YourProfileActivity.class.getName(), i.getComponent().getClassName());
        // Tapping a user opens the profile screen with that user's id.
        assertEquals("6", i.getStringExtra("userid"));
    }

    @Test
    public void searchGoalsReadsUtf8AndReportsAFailedSearch() {
        SearchActivity2 s = fromDrawer("1", "Search", SearchActivity2.class);
        // A goal name with non-ASCII letters from two scripts.
        String name = "See \u0391\u03b8\u03ae\u03bd\u03b1 and \u4eac\u90fd";
        // The stub's answer is replaced by one row, so the check reads exactly this name back.
        StubServer.answer("search_goal.php", 200, "[[{\"ID\":\"2\",\"BUCKET_NAME\":\"" + name + "\",\"NUM_ADDED\":\"3\","
                + "\"DONE\":\"1\",\"NUM_LIKED\":\"2\",\"DID_I_ADD_IT\":\"0\",\"DID_I_COMPLETE_IT\":\"0\"}]]");
        s.searchView.setQuery("see", true);
        waitFor(() -> s.listView.getAdapter() == s.searchAdapter && s.listView.getCount() == 1);
        assertEquals(name, text(s.searchAdapter.getView(0, null, s.listView), R.id.search_listitem_title));

        StubServer.answer("search_goal.php", 500, "");
        s.searchView.setQuery("seen", true);
        // A failed search reports a network problem and hides the progress layout.
        waitFor(() -> "Something went wrong. Maybe bad network reception?".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, s.search_pb_layout.getVisibility());
    }

    @Test
    public void searchFollowsTwoUsersTappedQuicklyAndKeepsFailedFollows() {
        SearchActivity2 s = fromDrawer("7", "Search", SearchActivity2.class);
        s.users_filter_rb.performClick();
        // The query matches three users.
        s.searchView.setQuery("er ", true);
        waitForAnswers();
        assertEquals(3, s.listView.getCount());
        Button[] b = new Button[3];
        for (int i = 0; i < 3; i++) b[i] = s.searchAdapterUsers.getView(i, null, s.listView).findViewById(R.id.btn_follow);
        b[0].performClick();
        b[1].performClick();
        // Two quick follows both take effect and raise user 7 to 9%.
        waitFor(() -> progressText().equals("Progress: 9%"));

        StubServer.answer("follow.php", 500, "");
        StubServer.answer("unfollow.php", 500, "");
        // A failed follow on row 2 and a failed unfollow on row 0.
        b[2].performClick();
        b[0].performClick();
        // A button is hidden while its request runs and is shown again when the request fails.
        waitFor(() -> b[0].getVisibility() == View.VISIBLE && b[2].getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong. Maybe bad network reception?", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 2 keep the states they had before their failed requests.
        String[] shown = {"Unfollow", "Unfollow", "Follow"};
        for (int i = 0; i < 3; i++)
            assertEquals(shown[i], text(s.searchAdapterUsers.getView(i, null, s.listView), R.id.btn_follow));
    }

    @Test
    public void progressShowsFiveBarsAndTotal() {
        ProgressActivity p = fromDrawer("1", "Progress", ProgressActivity.class);
        waitFor(() -> p.progress_llMain.getVisibility() == View.VISIBLE);
        // The fourth bar is at 60% and the others are full, giving 90% in total.
        int[] bars = {100, 100, 100, 60, 100};
        SeekBar[] sbs = {p.sb1, p.sb2, p.sb3, p.sb4, p.sb5};
        TextView[] tvs = {p.tvp1, p.tvp2, p.tvp3, p.tvp4, p.tvp5};
        for (int i = 0; i < 5; i++) {
            assertEquals(bars[i], sbs[i].getProgress());
            assertEquals(bars[i] + "%", tvs[i].getText().toString());
        }
        assertEquals("My Progress: 90%", p.getActionBar().getTitle().toString());

        post(SERVER + "follow.php", "session_userid=1&friend_userid=6");
        // Following two more users fills the fourth bar, so the total reaches 100%.
        post(SERVER + "follow.php", "session_userid=1&friend_userid=7");
        ProgressActivity full = fromDrawer("1", "Progress", ProgressActivity.class);
        waitFor(() -> full.progress_llMain.getVisibility() == View.VISIBLE);
        assertEquals("My Progress: 100%", full.getActionBar().getTitle().toString());
        // At 100%, the screen congratulates the user on a badge.
        assertTrue(full.obtainBadgeTv.getText().toString().startsWith("Congrats"));
    }

    @Test
    public void achievementsShowEachBadgeEarnedOrNot() throws Exception {
        // One badge is set directly on the server, and a new follower is added, before the screen
        // is opened.
        post(SERVER + "give_pitchman_badge.php", "userid=1");
        post(SERVER + "follow.php", "session_userid=7&friend_userid=1");
        Achievements a = fromDrawer("1", "Achievements", Achievements.class);
        waitFor(() -> a.ll_basicachievements.getVisibility() == View.VISIBLE);
        JSONObject server = new JSONObject(post(SERVER + "achievements_main.php", "userid=1"));
        String[] keys = {"GETYOLIFIED", "MOTIVATOR", "CHIEFTAIN", "PITCHMAN", "SOCCERFAN", "SUPERHERO", "RECKLESS"};
        ImageView[] badges = {a.iv_getyolified_badge, a.iv_motivator_badge, a.iv_chieftain_badge, a.iv_pitchman_badge,
                a.iv_soccerfan_badge, a.iv_superhero_badge, a.iv_reckless_badge};
        int[] images = {R.drawable.ach_graph_getyolified, R.drawable.ach_graph_motivator, R.drawable.ach_graph_chieftain,
                R.drawable.ach_graph_pitchman, R.drawable.ach_graph_soccerfan, R.drawable.ach_graph_superhero,
                R.drawable.ach_graph_reckless};
        for (int i = 0; i < keys.length; i++) {
            boolean on = server.getString(keys[i]).equals("1");
            // Of the first five badges, the first two are off and the rest are on.
            if (i < 5) assertEquals(keys[i], i >= 2, on);
            // An earned badge shows its own image; any other badge shows the stub image.
            assertEquals(keys[i], on ? images[i] : R.drawable.ach_graph_stub, drawable(badges[i]));
        }
        // The title of the reckless badge is not shown.
        assertEquals(View.INVISIBLE, a.tv_reckless_title.getVisibility());
        // No toast appeared, so no request failed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
