/*
 * Shows a user's progress toward a badge as five read-only seek bars with percentage labels, plus
 * an overall percentage in the action bar title. onCreate binds the views, shows a loading panel
 * and starts DownloadUserData. That task posts the session user id to a server, reads five
 * counters from the JSON reply into the shared fields and LIST, and onPostExecute turns them into
 * per-bar percentages and a combined score. It then swaps the loading panel for the main panel
 * with a fade-in.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressActivity extends Activity {

	ActionBar actionBar;

	Tracker mTracker;

	SeekBar sb1, sb2, sb3, sb4, sb5;
	TextView tvp1, tvp2, tvp3, tvp4, tvp5, tv1, tv2, tv3, tv4, tv5,
			obtainBadgeTv;
	LinearLayout progress_loading_layout, progress_llMain,
			progress_obtainbadge_layout;
	ProgressBar loading_pb;
	/**
	 * POST parameters for the progress request, rebuilt in onPreExecute so each run sends a single
	 * userid pair.
	 */
	List<NameValuePair> array_user;
	/**
	 * Counters filled from the server reply on the background thread and then capped at their
	 * goals on the UI thread before the overall percentage is computed.
	 */
	int num_added, num_completed, num_liked, num_following, num_followers;
	/**
	 * Holds the five counters in a fixed order: added, completed, liked, following, followers.
	 * onPostExecute reads them by index 0 to 4 and treats an empty list as failure.
	 */
	List<Integer> LIST = new ArrayList<Integer>();

	private String progress = "http://www.bucketapp.example/BucketList/progress.php";

	SessionManager session;
	String session_userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressactivity);

		setActionBar();

		session = new SessionManager(getApplicationContext());
		// Get User data as HashMap
		HashMap<String, String> user = session.getUserDetails();
		// May be null if the session holds no value under this key; the null is then sent as the
		// userid parameter.
		session_userid = user.get("demo_userid");

		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		progress_loading_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		loading_pb = (ProgressBar) findViewById(R.id.progress_progressbar);
		progress_llMain = (LinearLayout) findViewById(R.id.progress_llMain);

		progress_loading_layout.setVisibility(View.VISIBLE);
		loading_pb.setVisibility(View.VISIBLE);
		progress_llMain.setVisibility(View.GONE);

		progress_obtainbadge_layout = (LinearLayout) findViewById(R.id.progress_obtainbadge_layout);
		progress_obtainbadge_layout.setVisibility(View.GONE);

		sb1 = (SeekBar) findViewById(R.id.seekbar1);
		sb2 = (SeekBar) findViewById(R.id.seekbar2);
		sb3 = (SeekBar) findViewById(R.id.seekbar3);
		sb4 = (SeekBar) findViewById(R.id.seekbar4);
		sb5 = (SeekBar) findViewById(R.id.seekbar5);
		tvp1 = (TextView) findViewById(R.id.tvp1);
		tvp2 = (TextView) findViewById(R.id.tvp2);
		tvp3 = (TextView) findViewById(R.id.tvp3);
		tvp4 = (TextView) findViewById(R.id.tvp4);
		tvp5 = (TextView) findViewById(R.id.tvp5);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);

		obtainBadgeTv = (TextView) findViewById(R.id.progress_getbadge_tv);

		Typeface RobotoLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf");
		Typeface RobotoMedium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.otf");

		tvp1.setTypeface(RobotoLight);
		tvp2.setTypeface(RobotoLight);
		tvp3.setTypeface(RobotoLight);
		tvp4.setTypeface(RobotoLight);
		tvp5.setTypeface(RobotoLight);
		tv1.setTypeface(RobotoLight);
		tv2.setTypeface(RobotoLight);
		tv3.setTypeface(RobotoLight);
		tv4.setTypeface(RobotoLight);
		tv5.setTypeface(RobotoLight);
		obtainBadgeTv.setTypeface(RobotoMedium);

		// disable swipe on seekbars
		sb1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return true;
			}
		});

		sb2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return true;
			}
		});

		sb3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return true;
			}
		});

		sb4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return true;
			}
		});

		sb5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return true;
			}
		});

		// Runs after every view is bound, because onPreExecute and onPostExecute touch these
		// fields.
		new DownloadUserData().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Any item returns true as handled, but only the home (up) button has an effect: it
			// acts like the back key.
			super.onBackPressed();
			break;
		}
		return true;
	}

	public void setActionBar() {
		SpannableString s = new SpannableString("My Progress");
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar = getActionBar();
		actionBar.setTitle(s);

		// getIdentifier returns 0 when the platform has no action_bar_title id, and findViewById
		// may still return null, so both checks are needed before styling the title.
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				title.setTextSize(26);
			}
		}

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.icon);
	}
	
	/**
	 * Same setup as setActionBar, except the title ends with the combined percentage, for example
	 * "My Progress: 52%".
	 */
	public void setActionBar2(Integer percent) {
		SpannableString s = new SpannableString("My Progress: " + percent + "%");
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar = getActionBar();
		actionBar.setTitle(s);

		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				title.setTextSize(26);
			}
		}

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set screen name.
		if (mTracker != null) {
			mTracker.setScreenName("ProgressActivity");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * AsyncTask whose result is LIST: it holds five counters after a successful reply and stays
	 * empty if the request or parsing fails.
	 */
	public class DownloadUserData extends
			AsyncTask<Void, Void, List<Integer>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the loading panel again so a repeated run hides stale results until the new
			// reply arrives.
			progress_loading_layout.setVisibility(View.VISIBLE);
			loading_pb.setVisibility(View.VISIBLE);
			progress_llMain.setVisibility(View.GONE);

			array_user = new ArrayList<NameValuePair>();

			num_added = 0;
			num_completed = 0;
			num_liked = 0;
			num_following = 0;
			num_followers = 0;
		}

		@Override
		protected List<Integer> doInBackground(Void... params) {
			try {
				array_user.add(new BasicNameValuePair("userid", session_userid));

				JSONParser jsonParser = new JSONParser();

				// Runs on the background thread. If the parser returns null, json.getInt throws
				// NullPointerException, the outer catch handles it, and an empty LIST is returned.
				JSONObject json = jsonParser.makeHttpRequest(
						progress, "POST", array_user);

				try {
					int success = json.getInt("success");

					// Only success == 1 fills LIST; any other value leaves it empty, and
					// onPostExecute then shows the error toast.
					if (success == 1) {

						// A missing key counts as 0, so a partial reply still yields all five
						// entries in the fixed order.
						if (json.has("num_added")) {
							num_added = json.getInt("num_added");
						} else {
							num_added = 0;
						}

						if (json.has("num_completed")) {
							num_completed = json.getInt("num_completed");
						} else {
							num_completed = 0;
						}

						if (json.has("num_liked")) {
							num_liked = json.getInt("num_liked");
						} else {
							num_liked = 0;
						}

						// The server keys for the last two counters are following and followers,
						// without the num_ prefix.
						if (json.has("following")) {
							num_following = json.getInt("following");
						} else {
							num_following = 0;
						}

						if (json.has("followers")) {
							num_followers = json.getInt("followers");
						} else {
							num_followers = 0;
						}

						LIST.add(num_added);
						LIST.add(num_completed);
						LIST.add(num_liked);
						LIST.add(num_following);
						LIST.add(num_followers);
					}

				} catch (JSONException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return LIST;
		}

		@Override
		protected void onPostExecute(List<Integer> result) {

			if (result.size() > 0) {

				// Bars with a goal of 5 use 20% per step; bars with a goal of 3 use 33%, so 2
				// completions show 66% and 3 or more jump to 100%.
				if (result.get(0) < 5) {
					sb1.setProgress(result.get(0) * 20);
					tvp1.setText(result.get(0) * 20 + "%");
				} else {
					sb1.setProgress(100);
					tvp1.setText("100%");
				}

				if (result.get(1) < 3) {
					sb2.setProgress(result.get(1) * 33);
					tvp2.setText(result.get(1) * 33 + "%");
				} else {
					sb2.setProgress(100);
					tvp2.setText("100%");
				}

				if (result.get(2) < 5) {
					sb3.setProgress(result.get(2) * 20);
					tvp3.setText(result.get(2) * 20 + "%");
				} else {
					sb3.setProgress(100);
					tvp3.setText("100%");
				}

				if (result.get(3) < 5) {
					sb4.setProgress(result.get(3) * 20);
					tvp4.setText(result.get(3) * 20 + "%");
				} else {
					sb4.setProgress(100);
					tvp4.setText("100%");
				}

				if (result.get(4) < 3) {
					sb5.setProgress(result.get(4) * 33);
					tvp5.setText(result.get(4) * 33 + "%");
				} else {
					sb5.setProgress(100);
					tvp5.setText("100%");
				}

				// Caps each counter at its goal (5, 3, 5, 5, 3) so that surplus in one area cannot
				// make up for another. The caps add up to 21.
				if (result.get(0) >= 5) {
					num_added = 5;
				}
				if (result.get(1) >= 3) {
					num_completed = 3;
				}
				if (result.get(2) >= 5) {
					num_liked = 5;
				}
				if (result.get(3) >= 5) {
					num_following = 5;
				}
				if (result.get(4) >= 3) {
					num_followers = 3;
				}

				// Worked example: counts 2, 1, 5, 0, 4 cap to 2, 1, 5, 0, 3, a sum of 11, and 1100
				// / 21 = 52.38, which shows as 52%. Only when every counter reaches its goal does
				// the sum hit 21 and percent reach 100.
				float percent = (num_added + num_completed + num_liked
						+ num_following + num_followers) * 100F / 21F;
				setActionBar2((int) percent);
				
				if (percent >= 100) { obtainBadgeTv.setText("Congrats, you've been Yolified!\nCollect the other badges!"); } 

			} else {
				Toast.makeText(ProgressActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			}

			// The main panel is revealed on failure too, so the bars keep their layout defaults
			// next to the toast.
			progress_loading_layout.setVisibility(View.GONE);
			loading_pb.setVisibility(View.GONE);
			progress_llMain.setVisibility(View.VISIBLE);
			// Slide views in
			YoYo.with(Techniques.FadeIn).duration(500).playOn(progress_llMain);
			
			// The badge panel is shown only after a successful load; the slide animation still
			// runs on it when it stays hidden.
			progress_obtainbadge_layout.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);
			YoYo.with(Techniques.SlideInUp).duration(1000).playOn(progress_obtainbadge_layout);
		}

	}
}
