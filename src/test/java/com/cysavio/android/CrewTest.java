/*
 * Covers the crew screens against the server stub. Tests open My crews from the drawer, create a
 * crew from a goal's profile or from a typed goal, launch it, chat, edit the description, invite
 * and leave. Most steps click a control, wait until the main looper has handled the answer, and
 * then check both the screen and the stub's data through direct posts. Failures are produced by
 * telling the stub to answer one endpoint with an error status or with success 0.
 */
package com.cysavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

public class CrewTest extends AppTest {

    private static final String SERVER = "http://www.goals.example/BucketList/";

    /** Signs in, opens My crews from the drawer and waits for its answer. */
    private static CrewMyCrews myCrews(String userId) {
        CrewMyCrews c = fromDrawer(userId, "Crews", CrewMyCrews.class);
        // The spinner is hidden only once the crews answer has been handled, so the list is
        // complete after this wait.
        waitFor(() -> c.pbloading.getVisibility() == View.GONE);
        return c;
    }

    /** Enters the crew of that row and waits for its header, members and messages. */
    private static CrewChatActivity enter(CrewMyCrews c, int row) {
        // The join/enter button is clicked on a row built by the adapter rather than on a laid-out
        // list child.
        c.crewlistview.getAdapter().getView(row, null, c.crewlistview).findViewById(R.id.btn_joinenter).performClick();
        CrewChatActivity chat = next(CrewChatActivity.class);
        // The header, the members and the messages come from separate requests, so the wait covers
        // all three.
        waitFor(() -> chat.host_id != null && chat.tv_members.length() > 0 && chat.lv.getAdapter() != null);
        return chat;
    }

    private static void waitForStart() {
        // peek does not remove the intent, so next() can still take it afterwards.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myCrewsListsTheCrewsIHostOrBelongTo() {
        CrewMyCrews c = myCrews("1");
        // In the seed data, user 1 has two crews.
        assertEquals(2, c.crewlistview.getAdapter().getCount());
        View row = c.crewlistview.getAdapter().getView(1, null, c.crewlistview);
        assertEquals("Host: Emma Fischer", text(row, R.id.tv_hostname));
        assertEquals("Members: 2", text(row, R.id.tv_members));
        assertEquals("Eat sushi in Tokyo", text(row, R.id.tv_bucketname));
        // Entering row 1 opens crew 2, the one hosted by Emma Fischer.
        assertEquals("2", enter(c, 1).crewid);

        // User 7 has no crews, so only the empty-state text is shown.
        CrewMyCrews none = myCrews("7");
        assertEquals(View.VISIBLE, none.tv_nocrews.getVisibility());
        assertEquals(View.GONE, none.crewlistview.getVisibility());
    }

    @Test
    public void createAndLaunchACrewFromTheGoal() {
        Buckets_MyBuckets goals = fromDrawer("1", "My bucket list", Buckets_MyBuckets.class);
        PeopleTest.row(GoalListsTest.goals(goals, 19), R.id.tv_bucketname, "Go skydiving").findViewById(R.id.lineItem).performClick();
        BucketProfileActivity b = next(BucketProfileActivity.class);
        waitFor(() -> b.tv_name.length() > 0);
        b.findViewById(R.id.btn_bucketprofile_crew).performClick();
        CrewCreateActivity create = next(CrewCreateActivity.class);
        // The goal's profile passes the goal on, and two people are suggested as members.
        waitFor(() -> create.listView.getCount() == 2);
        assertEquals("Go skydiving", create.actv_name.getText().toString());
        // When the screen is opened from a goal, the name is fixed to that goal and cannot be
        // edited.
        assertFalse(create.actv_name.isEnabled());

        shadowOf(create).clickMenuItem(R.id.action_newcrew);
        // With no member added, the menu item only shows a toast and starts nothing.
        assertEquals("Please add at least one member to the crew. Don't be a lone ranger! :) ", ShadowToast.getTextOfLatestToast());
        Button add = (Button) create.myadapter.getView(1, null, create.listView).findViewById(R.id.bt_add);
        add.performClick();
        // The button toggles, so two clicks add and then remove the member, leaving the list
        // empty.
        add.performClick();
        assertEquals("Add", add.getText().toString());
        assertTrue(create.arr_added_userids.isEmpty());
        // The third click adds the member again, so exactly one is chosen.
        add.performClick();
        assertEquals("Remove", add.getText().toString());
        shadowOf(create).clickMenuItem(R.id.action_newcrew);
        waitForStart();

        CrewLaunchActivity launch = next(CrewLaunchActivity.class);
        assertEquals("Go skydiving", launch.tv_bucket_name.getText().toString());
        // "1 more" counts the one member added on the create screen.
        assertEquals("Members (You and 1 more)", launch.tv_members.getText().toString());
        assertEquals(1, launch.ll_member_pics.getChildCount());
        // "June?" has 5 characters, fewer than the 10 required, so the crew is not launched.
        launch.et_details.setText("June?");
        launch.btn_launchcrew.performClick();
        assertEquals("Write at least 10 characters. Explain people why they should join.", ShadowToast.getTextOfLatestToast());
        launch.et_details.setText("Jump with us in June");
        launch.btn_launchcrew.performClick();
        waitForStart();
        CrewChatActivity chat = next(CrewChatActivity.class);
        // The new crew gets id 3, after the seed's crews 1 and 2.
        assertEquals("3", chat.crewid);
        // Launching finishes both the launch screen and the create screen, so Back does not return
        // to them.
        assertTrue(launch.isFinishing() && create.isFinishing());
        String members = post(SERVER + "load_chat_members2.php", "crewid=3");
        // On the server, the crew holds the host (1) and the added member (5), and user 2 is not
        // among them.
        assertTrue(members, members.contains("\"ID\":\"1\"") && members.contains("\"ID\":\"5\"") && !members.contains("\"ID\":\"2\""));
        // The new crew appears in the added member's own crew list.
        assertTrue(post(SERVER + "mycrews2.php", "session_userid=5").contains("Jump with us in June"));
        assertHttps("load_suggested_crew_members2.php", "crew_check_bucket.php", "create_crew.php");
    }

    /** Types part of a goal, waits for its one suggestion and picks it: the field takes its name. */
    private static void pick(CrewCreateActivity create, String typed, String goalId) {
        create.actv_name.setText(typed);
        // The wait also requires the adapter to show the latest cursor, so the pick reads this
        // search's result rather than an earlier one.
        waitFor(() -> create.array_goals_id.equals(Arrays.asList(goalId)) && create.suggestionAdapter.getCursor() == create.suggestionCursor);
        // Passing false to setText puts the name in without starting a new filtering request.
        create.actv_name.setText(create.array_goals_name.get(0), false);
        // The item listener is called directly for position 0, as a tap on the only suggestion
        // would.
        create.actv_name.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void typedGoalFromMyCrewsSuggestsLoadsItsPeopleAndLaunches() {
        CrewMyCrews c = myCrews("1");
        Menu menu = new RoboMenu(c);
        c.onCreateOptionsMenu(menu);
        assertEquals("Start a crew", menu.findItem(R.id.action_startcrew).getTitle().toString());
        shadowOf(c).clickMenuItem(R.id.action_startcrew);
        CrewCreateActivity create = next(CrewCreateActivity.class);
        // Opened from the menu, the screen gets no extras, so the name field stays editable.
        assertNull(create.getIntent().getExtras());
        assertTrue(create.actv_name.isEnabled());

        pick(create, "scuba", "47");
        assertHttps("search_goal.php");
        // Goal 47 is found by the search but has been removed, so picking it shows this toast.
        assertEquals("Oops..this goal has been removed by its creator and is no longer available.", ShadowToast.getTextOfLatestToast());
        pick(create, "piano", "6");
        // Goal 6 has two people to suggest.
        waitFor(() -> create.listView.getCount() == 2);
        // a goal that only I hold: it is taken, and the grid empties
        pick(create, "magic", "40");
        assertEquals("40", create.bucketid);
        // No one else holds goal 40, so the grid of suggested people empties.
        waitFor(() -> create.listView.getCount() == 0);

        pick(create, "sky", "1");
        waitFor(() -> create.listView.getCount() == 2);
        create.myadapter.getView(0, null, create.listView).findViewById(R.id.bt_add).performClick();
        // the name edited to another goal, not picked: no crew on the picked one under that name
        create.actv_name.setText("Learn to play the piano", false);
        shadowOf(create).clickMenuItem(R.id.action_newcrew);
        waitForAnswers();
        // The name no longer matches the picked goal, so the app refuses and starts nothing.
        assertEquals("Please select a goal from the drop-down list", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Putting back the picked goal's exact name lets the same menu item go on to the launch
        // screen.
        create.actv_name.setText("Go skydiving", false);
        shadowOf(create).clickMenuItem(R.id.action_newcrew);
        waitForStart();
        CrewLaunchActivity launch = next(CrewLaunchActivity.class);
        assertEquals("Go skydiving", launch.tv_bucket_name.getText().toString());

        // the server refuses the crew, then the network fails: the screen stays and says so
        launch.et_details.setText("Jump with us in June");
        // A 200 answer with success 0 is treated as a refusal, which is a different toast from a
        // network failure.
        StubServer.answer("create_crew.php", 200, "{\"success\":0}");
        launch.btn_launchcrew.performClick();
        waitForAnswers();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // An error status takes the network-failure path.
        StubServer.answer("create_crew.php", 500, "");
        launch.btn_launchcrew.performClick();
        waitForAnswers();
        assertEquals("Something went wrong. Maybe bad network reception?", ShadowToast.getTextOfLatestToast());
        // After both failures the screen stays open and starts no chat.
        assertFalse(launch.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void secondGoalEmptiesTheGridEvenWhenItsPeopleFailToLoad() {
        shadowOf(myCrews("1")).clickMenuItem(R.id.action_startcrew);
        CrewCreateActivity create = next(CrewCreateActivity.class);
        pick(create, "sky", "1");
        waitFor(() -> create.listView.getCount() == 2);
        // The next request for suggested people fails.
        StubServer.answer("load_suggested_crew_members2.php", 500, "");
        pick(create, "piano", "6");
        // This waits until the failed request is done, so the grid has had its chance to update.
        waitForAnswers();
        // the grid is told its rows are gone, so no layout reads past them
        assertEquals(0, create.listView.getCount());
    }

    @Test
    public void crewChatShowsTheCrewAndSendsAMessage() {
        CrewChatActivity chat = enter(myCrews("1"), 0);
        assertEquals("Jumping together this summer, who is in?", chat.tv_crew_description.getText().toString());
        assertEquals("Anna Berg", chat.tv_hostname.getText().toString());
        // "1 more" means one member besides the signed-in user.
        assertEquals("Members (You and 1 more)", chat.tv_members.getText().toString());
        assertEquals(2, chat.ll_member_pics.getChildCount());
        // The seed crew has two messages, newest first.
        assertEquals(2, chat.myadapter.getCount());
        View newest = chat.myadapter.getView(0, null, chat.lv);
        assertEquals("Ben Carter", text(newest, R.id.tv_username));
        assertEquals("2 hours ago", text(newest, R.id.tv_date));
        assertEquals("1 day ago", text(chat.myadapter.getView(1, null, chat.lv), R.id.tv_date));

        chat.et_add_comment.setText("ok");
        // "ok" has 2 characters, fewer than the 3 required, so only a toast is shown.
        chat.btn_add_comment.performClick();
        assertEquals("Write at least 3 characters", ShadowToast.getTextOfLatestToast());
        chat.et_add_comment.setText("See you at the airfield");
        chat.btn_add_comment.performClick();
        // After sending, the messages are reloaded and the new one is counted.
        waitFor(() -> chat.myadapter.getCount() == 3);
        View sent = chat.myadapter.getView(0, null, chat.lv);
        assertEquals("See you at the airfield", text(sent, R.id.tv_tip));
        // The new message is at the top and shows "just now".
        assertEquals("just now", text(sent, R.id.tv_date));
        // The input is cleared only after a successful send.
        assertEquals("", chat.et_add_comment.getText().toString());
        assertHttps("load_chatscreen.php", "load_chat_members2.php", "load_chatmessages2.php", "add_chatmessage.php");
    }

    @Test
    public void crewChatKeepsAnUnsentMessageAndTellsItsListOfAReload() throws InterruptedException {
        CrewChatActivity chat = enter(myCrews("1"), 0);
        StubServer.answer("add_chatmessage.php", 500, "");
        chat.et_add_comment.setText("See you at the airfield");
        chat.btn_add_comment.performClick();
        // The send button is disabled while the request runs and is enabled again when it fails.
        waitFor(() -> chat.btn_add_comment.isEnabled());
        // The failed message stays in the input, so the user can send it again.
        assertEquals("See you at the airfield", chat.et_add_comment.getText().toString());
        assertEquals("Something went wrong. Maybe bad network reception?", ShadowToast.getTextOfLatestToast());

        // sent: the reload empties the messages at once, and the list is told before a layout or scroll reads them
        StubServer.answer("add_chatmessage.php", 200, "{\"success\":1}");
        chat.btn_add_comment.performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time instead of idle(), so the check runs right after the reload
        // empties the adapter and before the messages come back.
        for (long end = System.currentTimeMillis() + 15000; chat.myadapter.getCount() > 0 && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        // The list still counts its header view after the adapter has emptied.
        assertEquals(1, chat.lv.getCount()); // the header alone
    }

    @Test
    public void hostEditsTheDescriptionAndInvites() {
        CrewChatActivity chat = enter(myCrews("1"), 0);
        shadowOf(chat).clickMenuItem(R.id.action_crewchat_edit_description);
        // The dialog opens with the current description filled in.
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = (EditText) d.findViewById(R.id.et_edit_description);
        assertEquals("Jumping together this summer, who is in?", et.getText().toString());
        et.setText("Jumping in July now, who is in?");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        // The dialog closes only after the server has answered.
        waitFor(() -> !d.isShowing());
        assertEquals("Jumping in July now, who is in?", chat.tv_crew_description.getText().toString());
        // The new description is stored on the server, not only shown.
        assertTrue(post(SERVER + "load_chatscreen.php", "crewid=1").contains("Jumping in July now"));

        // Emma has the goal and is not a member yet: each opening of Invite lists her once
        for (int i = 0; i < 2; i++) {
            shadowOf(chat).clickMenuItem(R.id.action_crewchat_invite);
            waitFor(() -> chat.inviteGridview.getVisibility() == View.VISIBLE);
            // Each opening lists exactly user 5, with no duplicate left over from the earlier
            // opening.
            assertEquals(Arrays.asList("5"), chat.arr_users_id);
        }
        Button invite = (Button) chat.inviteAdapter.getView(0, null, chat.inviteGridview).findViewById(R.id.bt_add);
        invite.performClick();
        // The button label changes at once, while the server change is awaited below.
        assertEquals("Invited", invite.getText().toString());
        // The member is added to the crew on the server.
        waitFor(() -> post(SERVER + "load_chat_members2.php", "crewid=1").contains("\"ID\":\"5\""));
    }

    @Test
    public void memberLeavesTheCrew() {
        // In row 1, user 1 is a member and not the host.
        CrewChatActivity chat = enter(myCrews("1"), 1);
        Menu menu = new RoboMenu(chat);
        chat.onCreateOptionsMenu(menu);
        chat.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_crewchat_invite).isVisible());
        // Invite and edit are hidden from members who are not the host.
        assertFalse(menu.findItem(R.id.action_crewchat_edit_description).isVisible());
        shadowOf(chat).clickMenuItem(R.id.action_crewchat_leave);
        // Leaving asks first, and confirming sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitForStart();
        // After leaving, the app opens the profile of the crew's goal, goal 3.
        assertEquals("3", next(BucketProfileActivity.class).getIntent().getStringExtra("bucketid"));
        assertTrue(chat.isFinishing());
        // The crew about sushi is gone from user 1's crews on the server.
        assertFalse(post(SERVER + "mycrews2.php", "session_userid=1").contains("Sushi"));
    }
}
