/*
 * Robolectric tests for three goal lists: the signed-in user's own list opened from the drawer,
 * another user's goals, and the users who added, completed or liked one goal. Most checks compare
 * a list with a direct POST to the same stub endpoint. StubServer.answer and lift switch one
 * endpoint to a failure and back, so loading and paging can be checked after errors. goals waits
 * for an exact row count, scrollToEnd selects the last row and waits for the next count, and names
 * reads every goal title in order for exact comparison.
 */
package com.cysavio.android;

import static com.cysavio.android.PeopleTest.SERVER;
import static com.cysavio.android.PeopleTest.clickFollow;
import static com.cysavio.android.PeopleTest.done;
import static com.cysavio.android.PeopleTest.list;
import static com.cysavio.android.PeopleTest.row;
import static com.cysavio.android.PeopleTest.rows;
import static com.cysavio.android.PeopleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** My bucket list (drawer), another user's goals (Buckets) and who holds a goal (BucketUsers). */
public class GoalListsTest extends AppTest {

    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            // Each row is built anew with no view to recycle, so titles come from current data;
            // the result keeps list order, which the category checks compare exactly.
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_bucketname)).getText().toString());
        }
        return out;
    }

    static void pickCategory(Buckets_MyBuckets b, int id) {
        // Opens the category dialog from the menu and clicks the option with the given id; that
        // click must also close the dialog.
        shadowOf(b).clickMenuItem(R.id.action_category);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        assertEquals(false, d.isShowing());
    }

    static ListView goals(android.app.Activity a, int rowCount) {
        ListView lv = (ListView) a.findViewById(R.id.buckets_listView);
        // Waits for an exact count, such as 19 for user 1's list or 40 for a first page, so a page
        // adding too many rows fails the wait as surely as one adding too few.
        waitFor(() -> rows(lv) == rowCount);
        return lv;
    }

    static void addAllGoals(String userId) {
        // Adds goal ids 1 to 48, so the first load stops at 40 rows and scrolling must fetch the
        // other 8.
        for (int i = 1; i <= 48; i++) {
            post(SERVER + "add_bucket.php", "userid=" + userId + "&bucketid=" + i);
        }
    }

    static void scrollToEnd(ListView lv, int rowCount) {
        // ListView.getCount includes header and footer views, so this selects the very last
        // position, footer included, to prompt the next page.
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> rows(lv) == rowCount);
    }

    /** Lets the stub answer that path from its data again, after StubServer.answer. */
    static void lift(String name) {
        ((java.util.Map<?, ?>) System.getProperties().get("stubserver.answers")).remove(name);
    }

    @Test
    public void myBucketListShowsMyGoalsByCategoryAndOpensAGoal() throws Exception {
        Buckets_MyBuckets b = fromDrawer("1", "My bucket list", Buckets_MyBuckets.class);
        // User 1 holds 19 goals here, the count the list returns to after every category.
        ListView lv = goals(b, 19);
        View sky = row(lv, R.id.tv_bucketname, "Go skydiving");
        assertEquals("3", ((TextView) sky.findViewById(R.id.tv_added)).getText().toString());
        assertEquals("1", ((TextView) sky.findViewById(R.id.tv_completed)).getText().toString());
        assertEquals("4", ((TextView) sky.findViewById(R.id.tv_liked)).getText().toString());
        // A completed goal shows a drawable in iv_completedornot; one not completed has none.
        assertNotNull(((ImageView) sky.findViewById(R.id.iv_completedornot)).getDrawable());
        assertNull(((ImageView) row(lv, R.id.tv_bucketname, "Learn to surf").findViewById(R.id.iv_completedornot)).getDrawable());

        // cats and ids must stay aligned index by index; the empty string pairs with ll_cat_all,
        // for which no category parameter is sent.
        String[] cats = {"Adventure", "Experience", "Food & Drinks", "Fun", "Health & Lifestyle", "Personal skills",
                "Relationships", "Sports", "Travel", ""};
        int[] ids = {R.id.ll_cat_adv, R.id.ll_cat_exp, R.id.ll_cat_fooddrinks, R.id.ll_cat_fun, R.id.ll_cat_health,
                R.id.ll_cat_skills, R.id.ll_cat_relationships, R.id.ll_cat_sports, R.id.ll_cat_travel, R.id.ll_cat_all};
        for (int i = 0; i < cats.length; i++) {
            List<String> expected = new ArrayList<>();
            // Expected titles are taken in server order from the raw answer by a regex over
            // BUCKET_NAME fields; category names are URL-encoded because they contain spaces and
            // "&".
            Matcher n = Pattern.compile("\"BUCKET_NAME\":\"([^\"]*)\"").matcher(post(SERVER + "load_buckets_user_category.php",
                    "userid=1" + (cats[i].isEmpty() ? "" : "&category=" + URLEncoder.encode(cats[i], "UTF-8"))));
            while (n.find()) {
                expected.add(n.group(1));
            }
            pickCategory(b, ids[i]);
            // The empty-list layout must be visible exactly when the server returned no goals, and
            // the titles must match in order.
            waitFor(() -> names(lv).equals(expected)
                    && expected.isEmpty() == (b.findViewById(R.id.ll_nobuckets).getVisibility() == View.VISIBLE));
        }
        assertEquals(19, rows(lv));

        row(lv, R.id.tv_bucketname, "Go skydiving").findViewById(R.id.lineItem).performClick();
        assertEquals("1", next(BucketProfileActivity.class).getIntent().getStringExtra("bucketid"));
    }

    @Test
    public void myBucketListPagesWithoutGapsAfterAnEarlierListEnded() {
        addAllGoals("1");
        Buckets_MyBuckets b = fromDrawer("1", "My bucket list", Buckets_MyBuckets.class);
        ListView lv = goals(b, 40);
        // Adventure ends at 6 rows with its footer gone; switching back to all must page from the
        // start again, and 48 distinct titles at the end show no page was skipped or repeated.
        pickCategory(b, R.id.ll_cat_adv);
        waitFor(() -> rows(lv) == 6 && lv.getFooterViewsCount() == 0);
        pickCategory(b, R.id.ll_cat_all);
        goals(b, 40);
        scrollToEnd(lv, 48);
        assertEquals(48, new java.util.HashSet<>(names(lv)).size());
    }

    @Test
    public void myBucketListLoadsAgainAfterFailedRequests() {
        // The first load fails; the loading layout must still be hidden, and after lifting the
        // failure, picking all categories must load the 19 goals.
        StubServer.answer("load_buckets_user_category.php", 500, "");
        Buckets_MyBuckets b = fromDrawer("1", "My bucket list", Buckets_MyBuckets.class);
        waitForAnswers();
        assertEquals(View.GONE, b.findViewById(R.id.buckets_loading_layout).getVisibility());
        lift("load_buckets_user_category.php");
        pickCategory(b, R.id.ll_cat_all);
        ListView lv = goals(b, 19);
        // A failed Adventure load is followed by scrolling, which must retry and reach the
        // Adventure list's 3 rows.
        StubServer.answer("load_buckets_user_category.php", 500, "");
        pickCategory(b, R.id.ll_cat_adv);
        waitForAnswers();
        lift("load_buckets_user_category.php");
        lv.scrollListBy(lv.getHeight());
        scrollToEnd(lv, 3);
    }

    @Test
    public void anotherUsersGoalsShowCountsAndFlagsAndOpenTheGoal() {
        YourProfileActivity y = PeopleTest.yourProfile("Ben Carter", 3);
        // Clicking the goals count on Ben Carter's profile opens Buckets for him, with 17 goals.
        y.findViewById(R.id.tv_yourprofile_goals).performClick();
        Buckets b = next(Buckets.class);
        ListView lv = goals(b, 17);
        View surf = row(lv, R.id.tv_bucketname, "Learn to surf");
        assertEquals("2", ((TextView) surf.findViewById(R.id.tv_added)).getText().toString());
        assertEquals("1", ((TextView) surf.findViewById(R.id.tv_completed)).getText().toString());
        assertEquals("0", ((TextView) surf.findViewById(R.id.tv_liked)).getText().toString());
        assertNotNull(((ImageView) surf.findViewById(R.id.iv_completedornot)).getDrawable());
        assertNull(((ImageView) row(lv, R.id.tv_bucketname, "Go skydiving").findViewById(R.id.iv_completedornot)).getDrawable());

        surf.findViewById(R.id.lineItem).performClick();
        Intent i = next(BucketProfileActivity.class).getIntent();
        // The intent carries the goal's bucketid and the owner's userid, 2 for Ben.
        assertEquals("8", i.getStringExtra("bucketid"));
        assertEquals("2", i.getStringExtra("userid"));
        row(lv, R.id.tv_bucketname, "Take the Trans-Siberian railway").findViewById(R.id.lineItem).performClick();
        // Waits until the second click has started an activity before next reads it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("44", next(BucketProfileActivity.class).getIntent().getStringExtra("bucketid"));
    }

    @Test
    public void anotherUsersGoalsPageWithoutGapsAfterFailuresAndTheEmptyListNamesTheUser() {
        signIn("1");
        addAllGoals("2");
        // Buckets takes the user from the id and name extras; the name reappears in the empty-list
        // message checked for Grace below.
        Intent ben = new Intent(RuntimeEnvironment.getApplication(), Buckets.class).putExtra("id", "2").putExtra("name", "Ben");
        StubServer.answer("load_buckets_user.php", 500, "");
        Buckets failed = launch(Buckets.class, ben);
        waitForAnswers();
        assertEquals(View.GONE, failed.findViewById(R.id.buckets_loading_layout).getVisibility());
        lift("load_buckets_user.php");
        ListView lv = goals(launch(Buckets.class, ben), 40);
        // A page load after the first 40 rows fails; after lifting it, scrolling must still reach
        // 48 distinct titles, so the failed page left no gap or duplicate.
        StubServer.answer("load_buckets_user.php", 500, "");
        lv.setSelection(lv.getCount() - 1);
        waitForAnswers();
        lift("load_buckets_user.php");
        scrollToEnd(lv, 48);
        assertEquals(48, new java.util.HashSet<>(names(lv)).size());

        Buckets grace = launch(Buckets.class, new Intent(RuntimeEnvironment.getApplication(), Buckets.class)
                .putExtra("id", "7").putExtra("name", "Grace"));
        waitFor(() -> grace.findViewById(R.id.ll_nobuckets).getVisibility() == View.VISIBLE);
        assertEquals("Grace hasn't added any goals yet.", text(grace, R.id.tv_nobuckets));
    }

    @Test
    public void bucketUsersListWhoDoesHasDoneAndLikesAGoalWithFollowAndProfiles() {
        Buckets_MyBuckets b = fromDrawer("1", "My bucket list", Buckets_MyBuckets.class);
        row(goals(b, 19), R.id.tv_bucketname, "Learn to play the piano").findViewById(R.id.lineItem).performClick();
        BucketProfileActivity p = next(BucketProfileActivity.class);
        // Waits for the goal's counts to load before clicking the "doing" count.
        waitFor(() -> text(p, R.id.tv_bucketprofile_doing).length() > 0);

        p.findViewById(R.id.tv_bucketprofile_doing).performClick();
        BucketUsers doing = next(BucketUsers.class);
        assertEquals("added", doing.getIntent().getStringExtra("list"));
        ListView lv = list(doing, 3);
        View david = row(lv, R.id.tv_name_follow, "David Evans");
        assertEquals("Quit sugar", ((TextView) david.findViewById(R.id.tv_recent_bucket)).getText().toString());
        assertEquals("(0)", ((TextView) david.findViewById(R.id.tv_done)).getText().toString());
        Button follow = (Button) david.findViewById(R.id.btn_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Unfollow"));
        assertEquals("You are now following David Evans", ShadowToast.getTextOfLatestToast());
        // progress.php for user 1 must report the follow count going from 3 to 4 and back to 3.
        assertEquals(true, PeopleTest.progress("1").contains("\"following\":4"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertEquals(true, PeopleTest.progress("1").contains("\"following\":3"));
        View anna = row(lv, R.id.tv_name_follow, "Anna Berg");
        // Anna Berg is the signed-in user 1, so she has no follow button and her row opens
        // ProfileActivity, while David's opens YourProfileActivity with userid 4.
        assertEquals(View.INVISIBLE, anna.findViewById(R.id.btn_follow).getVisibility());
        anna.findViewById(R.id.lineItem).performClick();
        next(ProfileActivity.class);
        david.findViewById(R.id.lineItem).performClick();
        assertEquals("4", next(YourProfileActivity.class).getIntent().getStringExtra("userid"));

        p.findViewById(R.id.tv_bucketprofile_likes).performClick();
        row(list(next(BucketUsers.class), 1), R.id.tv_name_follow, "Chloe Dubois");
        // The done list of this goal is empty and must show the no-one layout with its message.
        p.findViewById(R.id.tv_bucketprofile_done).performClick();
        BucketUsers done = next(BucketUsers.class);
        waitFor(() -> done.findViewById(R.id.bucketusers_noone_layout).getVisibility() == View.VISIBLE);
        assertEquals("This goal has not been completed by anyone. Be the first to complete it!", text(done, R.id.tv_noone));
    }

    @Test
    public void bucketUsersShowAFailedFollowUnfollowOrLoadAsFailed() {
        main("1");
        // The base Intent is copied for each launch, so the list extra set for one list never
        // carries into the next.
        Intent goal = new Intent(RuntimeEnvironment.getApplication(), BucketUsers.class).putExtra("bucketid", "6");
        ListView lv = list(launch(BucketUsers.class, new Intent(goal).putExtra("list", "added")), 3);
        // Felix is followed first so that a later click tries an unfollow.
        done(clickFollow(lv, "Felix Garcia"));
        // follow now answers success 0 and unfollow answers HTTP 500, so David must stay on Follow
        // and Felix on Unfollow.
        StubServer.answer("follow.php", 200, "{\"success\":0}");
        StubServer.answer("unfollow.php", 500, "");
        assertEquals("Follow", done(clickFollow(lv, "David Evans")));
        assertEquals("Unfollow", done(clickFollow(lv, "Felix Garcia")));
        // A failed liked-list load must still hide the loading layout.
        StubServer.answer("list_users_who_liked_the_bucket2.php", 500, "");
        BucketUsers liked = launch(BucketUsers.class, new Intent(goal).putExtra("list", "liked"));
        waitForAnswers();
        assertEquals(View.GONE, liked.findViewById(R.id.users_loading_layout).getVisibility());
    }

    @Test
    public void bucketUsersOfAGoalNobodyHoldsSayItForEachList() {
        signIn("1");
        // Goal 47 has no holders in either list, and each list shows its own empty message.
        String[][] lists = {{"added", "This goal has not been added by anyone. Be the first to add it!"},
                {"liked", "This goal has not been liked by anyone. Be the first to like it!"}};
        for (String[] l : lists) {
            BucketUsers u = launch(BucketUsers.class, new Intent(RuntimeEnvironment.getApplication(), BucketUsers.class)
                    .putExtra("bucketid", "47").putExtra("list", l[0]));
            waitFor(() -> u.findViewById(R.id.bucketusers_noone_layout).getVisibility() == View.VISIBLE);
            assertEquals(l[1], text(u, R.id.tv_noone));
        }
    }
}
