/*
 * Shows the crews the signed-in user belongs to, as a list where each row opens that crew's chat.
 * onCreate reads the user id from the session, prepares fonts, image options and thirteen empty
 * parallel lists, then calls getCrewsRequest. That method posts the user id through the shared
 * Volley queue. Its response listener fills the lists with one entry per crew and installs a
 * CrewAdapter, which reads them by position. Join_Crew posts a membership request and then opens
 * the chat, and the options menu either goes back or opens CrewCreateActivity.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewMyCrews extends Activity {
	CrewAdapter crewadapter;
	TextView crewtv_title, tv_nocrews;
	private static final int YOURPROFILE = 1;

	HttpURLConnection connection;
	private String Bresult = "";
	InputStream is = null;
	ListView crewlistview;
	Typeface RobotoLight, RobotoRegular;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Parallel lists: index i in every list describes the same crew, and CrewAdapter reads all of
	 * them with one position. A new field must be created in onCreate, cleared in getCrewsRequest
	 * and added in the parse loop, or the indexes drift apart.
	 */
	ArrayList<String> arr_crew_id, arr_crew_hid, arr_crew_desc, arr_crew_bucketphoto, arr_crew_hfname, arr_crew_hlname,
			arr_crew_hphoto, arr_crew_hfbuserid, arr_crew_himgtype, arr_crew_htwid, arr_crew_htwphoto,
			arr_crew_nummembers, arr_crew_bucketname;

	/**
	 * load_crews receives the POST field session_userid, and join_crew receives userid and crewid.
	 */
	private String load_crews = "http://www.app-backend.example/BucketList/mycrews2.php";
	private String join_crew = "http://www.app-backend.example/BucketList/invite_user.php";

	SessionManager session;
	String session_userid;
	ProgressBar pbloading;

	/**
	 * Holds the last parsed response and is replaced on every successful load.
	 */
	JSONArray jArray;

	ActionBar actionBar;
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crew_mycrews_layout);
		setActionBar();

		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		// The id is read under the key "demo_userid" and sent unchanged as a POST field by both
		// requests, so a missing entry sends null.
		session_userid = user.get("demo_userid");

		RobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf");
		// These options are shared by every displayImage call: the noimage drawable for an empty
		// URI or a failed load, memory and disk caching, and a 500 ms fade. RGB_565 uses 2 bytes
		// per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).displayer(new FadeInBitmapDisplayer(500)).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		// The lists must exist before getCrewsRequest runs, because it calls clear() on each of
		// them.
		arr_crew_id = new ArrayList<String>();
		arr_crew_hid = new ArrayList<String>();
		arr_crew_desc = new ArrayList<String>();
		arr_crew_bucketphoto = new ArrayList<String>();
		arr_crew_hfname = new ArrayList<String>();
		arr_crew_hlname = new ArrayList<String>();
		arr_crew_hphoto = new ArrayList<String>();
		arr_crew_hfbuserid = new ArrayList<String>();
		arr_crew_himgtype = new ArrayList<String>();
		arr_crew_htwid = new ArrayList<String>();
		arr_crew_htwphoto = new ArrayList<String>();
		arr_crew_nummembers = new ArrayList<String>();
		arr_crew_bucketname = new ArrayList<String>();

		tv_nocrews = (TextView) findViewById(R.id.tv_nocrews);
		tv_nocrews.setTypeface(RobotoLight);

		crewlistview = (ListView) findViewById(R.id.lv_getcrews);

		/* PROGRESS BAR */
		pbloading = (ProgressBar) findViewById(R.id.getcrews_loading_progressbar);

		// ImageLoader is a process-wide singleton, so it is configured here only if no earlier
		// screen has done so.
		if (!imageLoader.isInited()) {
			initImageLoader();
		}

		// The request is started last, so every view and list the callbacks touch is already set.
		getCrewsRequest();
	}

	public void setActionBar() {
		SpannableString s = new SpannableString("My Crews");
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar = getActionBar();
		actionBar.setTitle(s);

		// Get a reference to the action bar title and restyle it

		final int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE); // change colour
				title.setTextSize(26);
			}
		}
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.icon);

	}

	private void initImageLoader() {
		// denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in the memory
		// cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CrewMyCrews.this)
				.denyCacheImageMultipleSizesInMemory().build();
		ImageLoader.getInstance().init(config);
	}

	/*
	 * Loads the crews the user belongs to
	 */
	private void getCrewsRequest() {
		// Clearing first keeps a repeated call from appending a second copy of every crew.
		arr_crew_id.clear();
		arr_crew_hid.clear();
		arr_crew_desc.clear();
		arr_crew_bucketphoto.clear();
		arr_crew_hfname.clear();
		arr_crew_hlname.clear();
		arr_crew_hphoto.clear();
		arr_crew_hfbuserid.clear();
		arr_crew_himgtype.clear();
		arr_crew_htwid.clear();
		arr_crew_htwphoto.clear();
		arr_crew_nummembers.clear();
		arr_crew_bucketname.clear();

		// A POST whose form fields come from the getParams override below; the listeners run on
		// the main thread, so they may touch views.
		StringRequest postReq = new StringRequest(Request.Method.POST, load_crews,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i("Chat response", "" + response.toString());
						// The spinner is hidden on both the success path and the error path.
						pbloading.setVisibility(View.GONE);
						// Any body of 10 characters or fewer counts as no crews; for example "[]"
						// (2) or "[[]]" (4) shows tv_nocrews, and anything longer is parsed.
						if (response.length() > 10) {
							try {

								// The expected shape is an array of arrays of objects, flattened
								// in order; [[a,b],[c]] yields three rows, a, b and c.
								jArray = new JSONArray(response);

								for (int i = 0; i < jArray.length(); ++i) {
									final JSONArray innerJsonArray = jArray.getJSONArray(i);
									for (int j = 0; j < innerJsonArray.length(); ++j) {
										JSONObject jsonObject = innerJsonArray.getJSONObject(j);

										// getString throws when a key is absent, which stops the
										// loop in the middle of an object.
										arr_crew_id.add(jsonObject.getString("ID"));
										arr_crew_hid.add(jsonObject.getString("HOST"));
										arr_crew_desc.add(jsonObject.getString("DESCRIPTION"));
										arr_crew_bucketphoto.add(jsonObject.getString("BUCKETPHOTO"));
										arr_crew_hfname.add(jsonObject.getString("NAME"));
										arr_crew_hlname.add(jsonObject.getString("NAME2"));
										arr_crew_hphoto.add(jsonObject.getString("PHOTO"));
										arr_crew_hfbuserid.add(jsonObject.getString("FB_USERID"));
										arr_crew_himgtype.add(jsonObject.getString("IMAGE_TYPE2"));
										arr_crew_htwid.add(jsonObject.getString("TW_USERID"));
										arr_crew_htwphoto.add(jsonObject.getString("TW_PHOTO"));
										arr_crew_nummembers.add(jsonObject.getString("NUM_MEMBERS"));
										arr_crew_bucketname.add(jsonObject.getString("BUCKET_NAME"));
									}
								}

								// A fresh adapter is installed on each successful load; it reads
								// the activity's lists directly, not a snapshot.
								crewadapter = new CrewAdapter(CrewMyCrews.this);
								crewlistview.setAdapter(crewadapter);
								crewlistview.setVisibility(View.VISIBLE);
								tv_nocrews.setVisibility(View.GONE);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							tv_nocrews.setVisibility(View.VISIBLE);
							crewlistview.setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Only a toast is shown, and the list and empty text are left as they
						// were.
						pbloading.setVisibility(View.GONE);
						Toast toast = Toast.makeText(CrewMyCrews.this,
								"Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT);
						toast.show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_userid", session_userid);
				return params;
			}

		};
		// With caching off, each call goes to the server instead of returning a cached response
		// from Volley.
		postReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(postReq);

	}

	/*
	 * JOIN CREW
	 */
	private void Join_Crew(final String crewid) {
		// The listener receives the response as a JSONObject, and the form fields come from the
		// getParams override.
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, join_crew, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG1", response.toString());

						int success;
						try {
							// The "success" value only changes what is logged, and a missing key
							// is caught below.
							success = response.getInt("success");
							Log.d("success", "" + success);
							if (success == 1) {
								Log.d("SUCCESS CREW", "success");
							} else {
								Log.d("SUCCESS ADD", "fail");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The chat opens whatever the success value was, even after a parse error;
						// only a Volley error skips navigation.
						Log.i("Go Chat after Join", "GOGO");

						// Go to the crew chat
						Intent intent = new Intent(getApplicationContext(), CrewChatActivity.class);
						intent.putExtra("crewid", crewid);

						startActivity(intent);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged and never shown to the user.
						VolleyLog.d("TAGU", "Error: " + error.getMessage());
					}
				}) {

			/**
			 * Passing the request parameters
			 */

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", session_userid);
				params.put("crewid", crewid);
				return params;
			}

		};

		// Adding request to request queue
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mycrews, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including unknown ones, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go back
			super.onBackPressed();

			break;
		case R.id.action_startcrew:
			startActivity(new Intent(this, CrewCreateActivity.class));
			break;
		default:
			break;
		}
		return true;
	}

	public class CrewAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		public CrewAdapter(Context context) {
			super();

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The count comes from arr_crew_id alone, so every other list must be at least as long
			// for get(position) to succeed.
			return arr_crew_id.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, so every image, text, typeface and
		 * listener is set again on each call; otherwise a reused row would show an earlier crew.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.getmycrews_item_layout, null);

				holder.hostimage = (ImageView) convertView.findViewById(R.id.iv_hostimg);
				holder.image = (ImageView) convertView.findViewById(R.id.bucket_image);
				holder.tvHostName = (TextView) convertView.findViewById(R.id.tv_hostname);
				holder.tvMembers = (TextView) convertView.findViewById(R.id.tv_members);
				holder.tvBucketname = (TextView) convertView.findViewById(R.id.tv_bucketname);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_crew_description);

				holder.chatrow = (RelativeLayout) convertView.findViewById(R.id.chatlineItem);
				holder.btn_joinenter = (Button) convertView.findViewById(R.id.btn_joinenter);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A bucket photo string longer than 36 characters is loaded as an image URL. Otherwise
			// a stub is picked by bucket name length: up to 12 gives a, 13 to 21 gives b, 22 to 28
			// gives c, 29 to 36 gives d, and longer gives e. For example, "Climb a mountain" has
			// 16 characters and gets stub_b.
			if (arr_crew_bucketphoto.get(position) != null) {
				if (arr_crew_bucketphoto.get(position).length() > 36) {
					imageLoader.displayImage(arr_crew_bucketphoto.get(position), holder.image, options);
				} else {
					if (arr_crew_bucketname.get(position).length() <= 12)
						holder.image.setImageResource(R.drawable.bprofile_stub_a);
					else if (arr_crew_bucketname.get(position).length() > 12
							&& arr_crew_bucketname.get(position).length() <= 21)
						holder.image.setImageResource(R.drawable.bprofile_stub_b);
					else if (arr_crew_bucketname.get(position).length() > 21
							&& arr_crew_bucketname.get(position).length() <= 28)
						holder.image.setImageResource(R.drawable.bprofile_stub_c);
					else if (arr_crew_bucketname.get(position).length() > 28
							&& arr_crew_bucketname.get(position).length() <= 36)
						holder.image.setImageResource(R.drawable.bprofile_stub_d);
					else
						holder.image.setImageResource(R.drawable.bprofile_stub_e);

				}
			} else {
				// This uses the same length ladder as above.
				if (arr_crew_bucketname.get(position).length() <= 12)
					holder.image.setImageResource(R.drawable.bprofile_stub_a);
				else if (arr_crew_bucketname.get(position).length() > 12
						&& arr_crew_bucketname.get(position).length() <= 21)
					holder.image.setImageResource(R.drawable.bprofile_stub_b);
				else if (arr_crew_bucketname.get(position).length() > 21
						&& arr_crew_bucketname.get(position).length() <= 28)
					holder.image.setImageResource(R.drawable.bprofile_stub_c);
				else if (arr_crew_bucketname.get(position).length() > 28
						&& arr_crew_bucketname.get(position).length() <= 36)
					holder.image.setImageResource(R.drawable.bprofile_stub_d);
				else
					holder.image.setImageResource(R.drawable.bprofile_stub_e);

			}

			// Tints the bucket image with black at alpha 65 out of 255, about a quarter opacity.
			holder.image.setColorFilter(Color.argb(65, 0, 0, 0));

			holder.btn_joinenter.setText("Enter");
			// position is final, so each row's listener opens the crew id for its own row, and
			// rebinding a recycled row replaces the old listener.
			holder.btn_joinenter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CrewMyCrews.this, CrewChatActivity.class);
					intent.putExtra("crewid", arr_crew_id.get(position));
					startActivity(intent);

				}
			});

			// The host image source depends on the image type string. "facebook" builds a picture
			// URL from the fb user id, and "twitter" uses the stored photo URL. "email" uses the
			// noimage drawable when the photo is "noimage" or empty, and otherwise appends the
			// stored relative path to the backend base. Any other type makes no display call, so
			// the ImageView keeps what it showed before.
			if (arr_crew_himgtype.get(position).equals("facebook")) {
				imageLoader.displayImage("https://graph.facebook.com/" + arr_crew_hfbuserid.get(position) + "/picture?type=large",
						holder.hostimage, options);
			} else if (arr_crew_himgtype.get(position).equals("twitter")) {
				imageLoader.displayImage(arr_crew_htwphoto.get(position), holder.hostimage,
						options);
			} else if (arr_crew_himgtype.get(position).equals("email")) {
				if (arr_crew_hphoto.get(position).equals("noimage")
						|| arr_crew_hphoto.get(position).equals(""))
					imageLoader
							.displayImage("drawable://" + R.drawable.noimage, holder.hostimage, options);
				else
					imageLoader.displayImage("http://www.app-backend.example/BucketList/" + arr_crew_hphoto.get(position),
							holder.hostimage, options);
			}

			// The first and last name are joined with a single space, so an empty last name leaves
			// a trailing space.
			holder.tvHostName.setText("Host: " + arr_crew_hfname.get(position) + " " + arr_crew_hlname.get(position));
			holder.tvMembers.setText("Members: "+ arr_crew_nummembers.get(position));
			holder.tvBucketname.setText(arr_crew_bucketname.get(position));
			holder.tvDesc.setText(arr_crew_desc.get(position));

			holder.tvHostName.setTypeface(RobotoRegular);
			holder.tvMembers.setTypeface(RobotoRegular);
			holder.tvBucketname.setTypeface(RobotoRegular);
			holder.tvDesc.setTypeface(RobotoLight);
			holder.btn_joinenter.setTypeface(RobotoLight);

			return convertView;

		}

		/**
		 * Holds the row's child views, looked up once at inflation, so rebinding avoids repeated
		 * findViewById calls.
		 */
		public class ViewHolder {
			ImageView hostimage, image;
			TextView tvHostName, tvMembers, tvBucketname, tvDesc;
			RelativeLayout chatrow;
			Button btn_joinenter;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume a screen view named "CrewMyCrews" is sent and advertising id collection
		// is enabled; both are skipped if the application returned no tracker.
		if (mTracker != null) {
			mTracker.setScreenName("CrewMyCrews");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}
	}

}
