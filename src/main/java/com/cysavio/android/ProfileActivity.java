/*
 * Shows the signed-in user's goal, completed, following and followers counts, with the title
 * styled in two font faces. loadProgress posts to the progress page through
 * MainActivity.postUserid and fills the counts in on success. The following count is kept in a
 * field, so that notifyProfileActivityFollowing, called through the static instance by other
 * screens, can adjust it without a new request. Three of the counts link to their list screens.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;


public class ProfileActivity extends Activity {
	ActionBar actionBar;
	/**
	 * Set in onCreate and cleared in onDestroy, so callers get null while no profile screen
	 * exists.
	 */
	private static ProfileActivity activityInstance;
	private String progress = "http://www.goals.example/BucketList/progress.php";
	TextView tv_profile_goals, tv_profile_completed, tv_profile_following, tv_profile_followers;
	int num_following;

	public static ProfileActivity getActivityInstance() {
		return activityInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		activityInstance = this;
		setActionBarTitle();
		tv_profile_goals = (TextView) findViewById(R.id.tv_profile_goals);
		tv_profile_completed = (TextView) findViewById(R.id.tv_profile_completed);
		tv_profile_following = (TextView) findViewById(R.id.tv_profile_following);
		tv_profile_followers = (TextView) findViewById(R.id.tv_profile_followers);
		link(tv_profile_goals, Buckets_MyBuckets.class);
		link(tv_profile_following, Following.class);
		link(tv_profile_followers, Followers.class);
		// The counts show the layout's text until the answer arrives. A failed answer leaves them
		// that way.
		loadProgress();
	}

	private void link(TextView view, final Class<?> screen) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this, screen));
			}
		});
	}

	private void loadProgress() {
		String session_userid = new SessionManager(getApplicationContext()).getUserDetails().get("demo_userid");
		MainActivity.postUserid(progress, session_userid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("success") != 1) {
					return;
				}
				// This becomes the base for later follow and unfollow changes. Missing keys give
				// 0.
				num_following = response.optInt("following");
				tv_profile_goals.setText(getString(R.string.profile_goals, response.optInt("num_added")));
				tv_profile_completed.setText(getString(R.string.profile_completed, response.optInt("num_completed")));
				tv_profile_following.setText(getString(R.string.profile_following, num_following));
				tv_profile_followers.setText(getString(R.string.profile_followers, response.optInt("followers")));
			}
		});
	}

	/** A follow or unfollow made on a list screen changes the following count shown here. */
	public void notifyProfileActivityFollowing(String action) {
		// Any action other than "follow" subtracts one, so "unfollow" takes 5 to 4. Before the
		// answer arrives the base is 0, and the answer later overwrites the field.
		num_following += action.equals("follow") ? 1 : -1;
		tv_profile_following.setText(getString(R.string.profile_following, num_following));
	}

	@Override
	protected void onDestroy() {
		// A newer profile screen may already own the field, so only the owner clears it.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	public void setActionBarTitle() {

		SpannableString s = new SpannableString("My Profile");
		// Range 0 to 2 covers "My" in the regular face. Range 2 to the end covers " Profile" in
		// bold. With exclusive-exclusive spans, text inserted at the edges gets neither face.
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new TypefaceSpan(this, "BebasNeue Bold.otf"), 2, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The styled string replaces any title set from the manifest.
		actionBar = getActionBar();
		actionBar.setTitle(s);

		// getIdentifier returns 0 when the platform has no action_bar_title id. findViewById can
		// still return null, so both checks guard the styling.
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				// setTextSize(float) is in scaled pixels, so this is 26sp.
				title.setTextSize(26);
			}
		}

	}
}
