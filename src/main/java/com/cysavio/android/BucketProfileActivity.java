/*
 * Shows one goal, identified by the "bucketid" extra. onCreate wires up the views and links, then
 * LoadBucketProfile posts the goal id and the session user id. A successful answer fills in the
 * name, the three counts and the photo. The name and photo URL are also kept in fields for the
 * crew button. Tapping a count opens BucketUsers for that list.
 */
package com.cysavio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A goal's profile: its name, photo and how many are doing it, have done it and like it.
 */
public class BucketProfileActivity extends Activity {

	private String load_bucket_profile = "http://www.goals.example/BucketList/load_bucket_profile.php";

	SessionManager session;
	String session_userid;
	String bucketid, bucketname, bucketphotourl;
	TextView tv_name, tv_doing, tv_done, tv_likes;
	ImageView iv_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bucketprofile_layout);

		session = new SessionManager(getApplicationContext());
		// The id is null when no user has signed in, and it is still sent as a parameter.
		session_userid = session.getUserDetails().get("demo_userid");
		bucketid = getIntent().getStringExtra("bucketid");

		tv_name = (TextView) findViewById(R.id.tv_bucketprofile_name);
		tv_doing = (TextView) findViewById(R.id.tv_bucketprofile_doing);
		tv_done = (TextView) findViewById(R.id.tv_bucketprofile_done);
		tv_likes = (TextView) findViewById(R.id.tv_bucketprofile_likes);
		iv_photo = (ImageView) findViewById(R.id.iv_bucketprofile_photo);
		// Each count opens BucketUsers with the goal id and a list name: "added", "done" or
		// "liked".
		link(tv_doing, "added");
		link(tv_done, "done");
		link(tv_likes, "liked");

		// The image loader is configured once per process; a screen opened later finds it ready
		// and skips this.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		}

		findViewById(R.id.btn_bucketprofile_crew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bucketname and bucketphotourl stay null until the profile answer arrives, so an
				// early tap passes nulls to CrewCreateActivity.
				Intent intent = new Intent(BucketProfileActivity.this, CrewCreateActivity.class);
				intent.putExtra("bucketid", bucketid);
				intent.putExtra("bucketname", bucketname);
				intent.putExtra("bucketphotourl", bucketphotourl);
				startActivity(intent);
			}
		});

		LoadBucketProfile();
	}

	private void link(TextView view, final String list) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BucketProfileActivity.this, BucketUsers.class);
				intent.putExtra("bucketid", bucketid);
				intent.putExtra("list", list);
				startActivity(intent);
			}
		});
	}

	private void LoadBucketProfile() {
		// Null params are passed because the getParams override below supplies the form fields
		// instead.
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, load_bucket_profile, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only success == 1 changes the screen; any other value leaves the
							// layout as it was.
							if (response.getInt("success") == 1) {
								bucketname = response.getString("BUCKET_NAME");
								bucketphotourl = response.getString("BUCKETPHOTO");
								tv_name.setText(bucketname);
								// The counts are read as strings and formatted into string
								// resources. A missing key throws, so the fields after it,
								// including the photo, stay unchanged.
								tv_doing.setText(getString(R.string.bucketprofile_doing, response.getString("NUM_ADDED")));
								tv_done.setText(getString(R.string.bucketprofile_done, response.getString("NUM_COMPLETED")));
								tv_likes.setText(getString(R.string.bucketprofile_likes, response.getString("NUM_LIKED")));

								// The noimage drawable is shown while loading, for an empty URL
								// and on failure. Loaded bitmaps are kept in memory.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.noimage)
										.showImageForEmptyUri(R.drawable.noimage)
										.showImageOnFail(R.drawable.noimage)
										.cacheInMemory(true)
										.build();
								ImageLoader.getInstance().displayImage(response.getString("BUCKETPHOTO"), iv_photo, options);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bucketid", bucketid);
				params.put("session_userid", session_userid);
				return params;
			}
		};
		// Caching is off, so each visit asks the server again.
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
}
