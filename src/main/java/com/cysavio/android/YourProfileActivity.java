/*
 * Shows another user's profile. On create it reads the user id from the intent and wires the three
 * count views to their list screens. It then sends two independent POST requests through
 * MainActivity.postUserid: one fills the name and round picture, the other fills the four counts.
 * The answers may arrive in either order, and each one touches only its own views. Back always
 * returns RESULT_OK to the caller.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;


/** Another user's profile: name, picture and counts; opened with the extra "userid". */
public class YourProfileActivity extends Activity {

	/**
	 * Endpoint posted with the user id; its answer supplies the name and the picture source.
	 */
	private String myprofile_load_navdrawer_data = "http://www.goals.example/BucketList/myprofile_load_navdrawer_data2.php";
	/**
	 * Endpoint posted with the user id; its answer carries the success flag and the four counts.
	 */
	private String progress = "http://www.goals.example/BucketList/progress.php";
	String userid;
	ImageView iv_yourprofile;
	TextView tv_yourprofile_name, tv_yourprofile_goals, tv_yourprofile_completed, tv_yourprofile_following, tv_yourprofile_followers;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yourprofile);
		setActionBar();

		// Used by both requests and by every link click; if the extra is absent, it is null and is
		// passed on unchanged.
		userid = getIntent().getStringExtra("userid");

		iv_yourprofile = (ImageView) findViewById(R.id.iv_yourprofile);
		tv_yourprofile_name = (TextView) findViewById(R.id.tv_yourprofile_name);
		tv_yourprofile_goals = (TextView) findViewById(R.id.tv_yourprofile_goals);
		tv_yourprofile_completed = (TextView) findViewById(R.id.tv_yourprofile_completed);
		tv_yourprofile_following = (TextView) findViewById(R.id.tv_yourprofile_following);
		tv_yourprofile_followers = (TextView) findViewById(R.id.tv_yourprofile_followers);
		// Each count opens its own screen for this user, so the goals, followers and following
		// lists all show this profile's data.
		link(tv_yourprofile_goals, Buckets.class);
		link(tv_yourprofile_followers, Followers.class);
		link(tv_yourprofile_following, Following.class);

		// Images are cached in memory and on disk, scaled to exactly fill the view and shown with
		// rounded corners; a placeholder is shown while loading and when there is no URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnLoading(R.drawable.noimage)
				.displayer(new RoundedBitmapDisplayer(1000))
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton; it is configured here only when no earlier
		// screen has already done so.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().build());
		}

		getUserData();
		getProgress();
	}

	private void link(TextView view, final Class<?> screen) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YourProfileActivity.this, screen);
				intent.putExtra("id", userid);
				// The name is read at click time, so before the profile answer arrives it is
				// whatever the layout set in that view.
				intent.putExtra("name", tv_yourprofile_name.getText().toString());
				startActivity(intent);
			}
		});
	}

	private void getUserData() {
		MainActivity.postUserid(myprofile_load_navdrawer_data, userid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					tv_yourprofile_name.setText(response.getString("name"));
					imageLoader.displayImage(MainActivity.pictureOf(response), iv_yourprofile, options);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getProgress() {
		MainActivity.postUserid(progress, userid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The counts are written only when success is 1; any other value leaves all
					// four views as they were.
					if (response.getInt("success") == 1) {
						tv_yourprofile_goals.setText(response.getString("num_added"));
						tv_yourprofile_completed.setText(response.getString("num_completed"));
						tv_yourprofile_following.setText(response.getString("following"));
						tv_yourprofile_followers.setText(response.getString("followers"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with an empty intent, whether or not anything loaded.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	public void setActionBar() {
		SpannableString s = new SpannableString("Profile");
		// The span covers the whole title, so every letter of "Profile" is drawn in the asset
		// font.
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(s);
	}
}
