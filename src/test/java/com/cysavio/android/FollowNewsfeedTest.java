/*
 * Robolectric tests that drive MainActivity's follow page (page 1) and newsfeed page (page 2)
 * against StubServer, checking views, toasts and the num_following preference against what the
 * server reports when posted to directly. The static helpers list, row and text serve every test:
 * list waits for a fragment's filled ListView, row builds one row from its adapter, and text reads
 * a TextView. StubServer.answer switches single endpoints to failures so the failure paths can be
 * checked. readsTheWholeFeed pages the feed to its end and compares it with one large request for
 * the whole feed.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stubserver.StubServer;

public class FollowNewsfeedTest extends AppTest {
    static final String SERVER = "http://www.goals.example/BucketList/";

    static ListView list(android.support.v4.app.Fragment f) {
        final ListView lv = (ListView) f.getView().findViewById(R.id.listView);
        // Requires more than one row, not just a non-null adapter, because callers go on to index
        // rows such as 3, 5 or 6 directly.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        return lv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView lv, int position) {
        // Passing null gives the adapter no view to recycle, so a row fetched after a click shows
        // the adapter's current data rather than an older view.
        return lv.getAdapter().getView(position, null, lv);
    }

    static int following() {
        // -1 is returned while the key is absent, which keeps "not stored yet" apart from a real
        // count in the waits on following() == 3.
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .getInt("num_following", -1);
    }

    @Test
    public void followTabFollowsAndUnfollows() throws Exception {
        MainActivity m = main("1");
        ListView lv = list(m.getPage(1));
        ListView feed = list(m.getPage(2));
        // Waiting for the stored count of 3 first means the later 4 and 3 measure only this test's
        // follow and unfollow.
        waitFor(() -> following() == 3);
        View david = row(lv, 3);
        assertEquals("David Evans", text(david, R.id.tv_name_follow));
        final Button btn = (Button) david.findViewById(R.id.btn_follow);
        assertEquals("Follow", btn.getText().toString());

        btn.performClick();
        waitFor(() -> btn.getText().toString().equals("Unfollow"));
        assertEquals("You are now following David Evans", ShadowToast.getTextOfLatestToast());
        assertEquals(4, following());
        // Posting to progress.php checks what the server recorded, not only the local preference.
        assertEquals(4, new JSONObject(post(SERVER + "progress.php", "userid=1")).getInt("following"));
        // The newsfeed page must update after the follow, with the new followee David Evans as its
        // top event.
        waitFor(() -> feed.getAdapter().getCount() > 1 && text(row(feed, 0), R.id.tv_text2).equals("David Evans"));

        btn.performClick();
        waitFor(() -> btn.getText().toString().equals("Follow"));
        assertEquals(3, following());
        assertEquals(3, new JSONObject(post(SERVER + "progress.php", "userid=1")).getInt("following"));
        // After the unfollow the top event goes back to Anna Berg.
        waitFor(() -> feed.getAdapter().getCount() > 1 && text(row(feed, 0), R.id.tv_text2).equals("Anna Berg"));
    }

    static final String FAILED = "Something went wrong. Maybe bad network reception?";

    @Test
    public void followTabTakesTwoQuickFollowsAndUndoesNothingThatFailed() {
        MainActivity m = main("1");
        ListView lv = list(m.getPage(1));
        waitFor(() -> following() == 3);
        final Button david = (Button) row(lv, 3).findViewById(R.id.btn_follow);
        final Button felix = (Button) row(lv, 5).findViewById(R.id.btn_follow);
        // Two clicks with no wait in between must both land, taking the count from 3 to 5.
        david.performClick();
        felix.performClick();
        waitFor(() -> david.getText().toString().equals("Unfollow") && felix.getText().toString().equals("Unfollow"));
        assertTrue(ShadowToast.showedToast("You are now following Felix Garcia"));
        assertEquals("Unfollow", text(row(lv, 5), R.id.btn_follow));
        assertEquals(5, following());

        // From here unfollow answers success 0 and follow answers HTTP 500, so both following
        // clicks fail and must leave their labels and the count of 5 as they were.
        StubServer.answer("unfollow.php", 200, "{\"success\":0}");
        StubServer.answer("follow.php", 500, "");
        final Button grace = (Button) row(lv, 6).findViewById(R.id.btn_follow);
        david.performClick();
        grace.performClick();
        // The expected labels equal those before the clicks, so the wait keys on both buttons
        // being visible again instead.
        waitFor(() -> david.getVisibility() == View.VISIBLE && grace.getVisibility() == View.VISIBLE);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("Unfollow", david.getText().toString());
        assertEquals("Follow", grace.getText().toString());
        // A freshly built row for David must agree with the clicked button, so the adapter's data
        // also kept the follow.
        assertEquals("Unfollow", text(row(lv, 3), R.id.btn_follow));
        assertEquals(5, following());
    }

    @Test
    public void failedPagesAreToldAndLaterPagesStillLoad() throws Exception {
        // The first users page fails; the loading layout must still be hidden and the failure
        // toast shown.
        StubServer.answer("list_all_users3.php", 500, "");
        MainActivity m = main("1");
        final View follow = m.getPage(1).getView();
        waitFor(() -> follow.findViewById(R.id.users_loading_layout).getVisibility() == View.GONE);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        ListView feed = list(m.getPage(2));
        // Counting toasts before the failing scroll lets the wait see a new toast even though its
        // text equals the earlier one.
        int toasts = ShadowToast.shownToastCount();
        StubServer.answer("newsfeed.php", 500, "");
        feed.setSelection(feed.getAdapter().getCount() - 1);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The stub is started again from stubs/seed.txt before the full read, which must then
        // succeed after the failed page.
        StubServer.start(Paths.get("stubs/seed.txt"));
        readsTheWholeFeed(feed);
    }

    @Test
    public void newsfeedShowsEventsAndOpensThem() {
        MainActivity m = main("1");
        ListView lv = list(m.getPage(2));
        View follow = row(lv, 0);
        assertEquals("Emma Fischer", text(follow, R.id.tv_name));
        assertEquals("is now following:", text(follow, R.id.tv_text));
        assertEquals("Anna Berg", text(follow, R.id.tv_text2));
        assertEquals("5m", text(follow, R.id.tv_date));
        View goal = row(lv, 3);
        assertEquals("added a goal:", text(goal, R.id.tv_text));
        assertEquals("10d", text(goal, R.id.tv_date));

        // A goal event opens BucketProfileActivity with the goal's bucketid and its owner's userid
        // as string extras.
        goal.findViewById(R.id.lineItem).performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(BucketProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("35", intent.getStringExtra("bucketid"));
        assertEquals("5", intent.getStringExtra("userid"));

        // A follow event opens the followed user's profile; Anna Berg has userid 1 here.
        follow.findViewById(R.id.lineItem).performClick();
        YourProfileActivity anna = next(YourProfileActivity.class);
        assertEquals("1", anna.getIntent().getStringExtra("userid"));
        waitFor(() -> showsPhoto((ImageView) anna.findViewById(R.id.iv_yourprofile)));
    }

    /** Scrolls the list down until the load-more footer is gone, then checks it against the server's whole feed. */
    static void readsTheWholeFeed(ListView lv) throws Exception {
        // Each poll selects the current last row so every new page prompts the next load; the wait
        // ends only once the footer is removed.
        waitFor(() -> {
            lv.setSelection(lv.getAdapter().getCount() - 1);
            return lv.getFooterViewsCount() == 0;
        });
        // start=0 and finish=1000 ask for the whole feed at once; the rows are in the first inner
        // array.
        JSONArray all = new JSONArray(post(SERVER + "newsfeed.php", "session_userid=1&start=0&finish=1000")).getJSONArray(0);
        assertEquals(all.length(), lv.getAdapter().getCount());
        // Row 40 is a sample deep in the list: its RESULT field must equal the tv_text2 shown
        // there.
        assertEquals(all.getJSONObject(40).getString("RESULT"), text(row(lv, 40), R.id.tv_text2));
    }

    @Test
    public void newsfeedNextPageStartsAtTheNextRowAlsoAfterAFollow() throws Exception {
        MainActivity m = main("1");
        final ListView lv = list(m.getPage(2));
        readsTheWholeFeed(lv);

        // Following David from the follow page puts him at the top of the feed, and the second
        // full read checks that paging from the new first page still ends with exactly the
        // server's row count.
        row(list(m.getPage(1)), 3).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> lv.getAdapter().getCount() > 1 && text(row(lv, 0), R.id.tv_text2).equals("David Evans"));
        readsTheWholeFeed(lv);
    }

    @Test
    public void emptyNewsfeedOffersAnInviteThatTheStandInCannotShow() {
        MainActivity m = main("7");
        final View v = m.getPage(2).getView();
        waitFor(() -> v.findViewById(R.id.ac_following_nouser).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.btn_followers_invite).performClick();
        // The invite click must neither show a toast nor start an activity here.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void yourProfileShowsTheUserAndReturnsOk() throws Exception {
        MainActivity m = main("1");
        ListView lv = list(m.getPage(1));
        row(lv, 1).findViewById(R.id.lineItem).performClick();
        final YourProfileActivity p = next(YourProfileActivity.class);
        assertEquals("2", p.getIntent().getStringExtra("userid"));
        // The expected counts come from the same progress.php endpoint rather than being written
        // into the test.
        JSONObject counts = new JSONObject(post(SERVER + "progress.php", "userid=2"));
        waitFor(() -> text(p.getWindow().getDecorView(), R.id.tv_yourprofile_followers).length() > 0
                && text(p.getWindow().getDecorView(), R.id.tv_yourprofile_name).length() > 0);
        View v = p.getWindow().getDecorView();
        assertEquals("Ben", text(v, R.id.tv_yourprofile_name));
        assertEquals(counts.getString("num_added"), text(v, R.id.tv_yourprofile_goals));
        assertEquals(counts.getString("num_completed"), text(v, R.id.tv_yourprofile_completed));
        assertEquals(counts.getString("following"), text(v, R.id.tv_yourprofile_following));
        assertEquals(counts.getString("followers"), text(v, R.id.tv_yourprofile_followers));

        // Back must finish the profile with RESULT_OK.
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }
}
