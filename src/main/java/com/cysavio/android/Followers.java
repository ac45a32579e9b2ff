/*
 * Shows a paged list of the users who follow one user, either the signed-in user or another user
 * whose id comes in the launching intent. Pages are fetched with Volley POST requests as the list
 * nears its end. Each returned row is appended to twelve parallel string lists, and the inner
 * adapter reads those same list objects by index. Each row's button runs a background follow or
 * unfollow task; on success the task flips that row's flag, adjusts the stored following count,
 * recomputes progress and notifies a live profile screen. Coming back from another user's profile
 * with RESULT_OK empties the lists and reloads the first page.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Followers extends Activity {
	SharedPreferences sharedPreferences;
	LinearLayout ll_nouser;
	String image_type;

	TextView tv_followers_note,tv_following_note2;
	LinearLayout loading_ll;
	LinearLayout llMain;
	ListView lv;
	int num_loadstart;
	int num_loadfinish;
	int lastPos;
	/**
	 * Set in onCreate to the newest instance, so other screens can reach it through
	 * getActivityInstance and change one row's button without a reload.
	 */
	static Followers activityFollowersInstance;
	/**
	 * Request code for opening another user's profile; onActivityResult reloads on RESULT_OK
	 * without checking which request code came back.
	 */
	private static final int YOURPROFILE = 1;
	Typeface RobotoRegular, RobotoLight;
	JSONArray jArray;
	ImageLoader imageLoader;
	Button btn_followers_invite;
	Button btn_follow;
	SessionManager session;
	/**
	 * session_userid is the signed-in user; other_userid is the user whose followers are listed,
	 * and it equals session_userid when the activity starts without extras.
	 */
	String session_userid, other_userid;
	private static SharedPreferences mSharedPreferences,uSharedPreferences;

	ActionBar actionBar;

	MyAdapter myadapter;

	/**
	 * The twelve lists filled by the loaders grow together, one entry per follower, so index i in
	 * every list describes the same row. The adapter holds these very objects, so while it is
	 * attached they are changed in place and then redrawn.
	 */
	ArrayList<String> arr_followers_id;
	ArrayList<String> arr_followers_username;
	ArrayList<String> arr_followers_firstname;
	ArrayList<String> arr_followers_lastname;
	ArrayList<String> arr_followers_photo;
	ArrayList<String> arr_followers_followedback;
	ArrayList<String> arr_followers_added;
	ArrayList<String> arr_followers_completed;
	ArrayList<String> arr_followers_points;

	// for fb login
	ArrayList<String> arr_fbuserid;
	ArrayList<String> arr_imagetype;
	// for twitter login
	ArrayList<String> arr_twuserid;
	ArrayList<String> arr_twphoto;

	String[] str_arr_buckets;

	ArrayList<String> array_result;
	ArrayList<NameValuePair> array_user;

	ProgressBar pb;
	AlertDialog.Builder alertDialogBuilder;

	DisplayImageOptions options;

	InputStream is = null;
	/**
	 * Raw body read by DownloadFollowers before parsing; being static, it is shared by every
	 * instance of this activity.
	 */
	static String Bresult = "";

	private String get_followers = "http://www.app-server.example/BucketList/get_followers4.php";
    private static String add_follow = "http://www.app-server.example/BucketList/follow.php", unfollow = "http://www.app-server.example/BucketList/unfollow.php";
	
	
	
	String id;
	String username;
	String name = "";
	String photo;
	String you_are_now_following = "";
	String fb_userid;
	/**
	 * Cleared on every row button click; each follow task keeps its own list, so clearing this one
	 * cannot touch a running task's result.
	 */
	List<String> LIST = new ArrayList<String>();
	
	/**
	 * Keys of the user counters kept in the default shared preferences; the follow tasks rewrite
	 * the following count and read all five to recompute progress.
	 */
	private String USER_SHAREDPREFERENCES = "usp",
			SHAREDPREF_NUM_ADDED = "num_added",
			SHAREDPREF_NUM_COMPLETED = "num_completed",
			SHAREDPREF_NUM_LIKED = "num_liked",
			SHAREDPREF_NUM_FOLLOWING = "num_following",
			SHAREDPREF_NUM_FOLLOWERS = "num_followers";
	
	
	ArrayList<NameValuePair> params_follow;
	
	// load more function
	View loadMoreView;

	/**
	 * True from the moment a page request is queued until its rows are appended or it fails, so
	 * scroll callbacks don't queue a second request meanwhile.
	 */
	boolean loadingMore = false;
	/**
	 * Set once the server returns a short body meaning no more rows; it stops paging until
	 * onActivityResult resets it.
	 */
	boolean all_items_downloaded = false;
	/**
	 * Chooses the empty-state wording and whether the invite button is offered.
	 */
	boolean myprofile = false;
	Tracker mTracker;

	public static Followers getActivityInstance() {
		return activityFollowersInstance;
	}

	/**
	 * Finds the first row whose id equals userid by linear search, with 100000000 as the not-found
	 * marker, then sets its followed-back flag to "Yes" for "follow" or "No" for "unfollow". An id
	 * not in the list, or any other action string, changes nothing and skips the redraw. With rows
	 * a, b, c and userid b, row 1 becomes "Yes" on "follow".
	 */
	public void notifyFollowersFragmentForChangingFollowButton(String userid, String action){
		
		//search arr_followers_id to match userid
		int posi = 100000000;
		for(int i=0; i < arr_followers_id.size(); i++){
			if(arr_followers_id.get(i).equals(userid)){
				posi = i;
				break;
			}
		}
		if(posi != 100000000){
			if(action.equals("follow")){
				arr_followers_followedback.set(posi, "Yes");
			}
			else if(action.equals("unfollow")){
				arr_followers_followedback.set(posi, "No");
			}
			else{
				return;
			}
			// The adapter reads the same list objects, so a redraw is enough to show the new
			// button label and style.
			myadapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before setActionBar, which searches the window for the action
		// bar title view.
		setContentView(R.layout.followers);
		setActionBar();

		AppController application = (AppController) getApplication();
		// The tracker may be null; onResume and Follow_Async check for that before sending hits.
		mTracker = application.getDefaultTracker();
		
		 

		tv_following_note2 = (TextView) findViewById(R.id.tv_following_note2);
		btn_followers_invite = (Button) findViewById(R.id.btn_followers_invite);
		btn_followers_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CheckNetwork.isInternetAvailable(Followers.this)) {
					//invite friends
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Join me on Cysavio!");
					shareIntent.putExtra(
							Intent.EXTRA_TEXT,
							"Check out my bucket list on Cysavio and create yours. Download it and follow me! http://bit.ly/t3s3lt");
					shareIntent.putExtra(Intent.EXTRA_TITLE, "Check this out");
					startActivity(Intent.createChooser(shareIntent,
							"Share with"));
					} else {
					Toast.makeText(Followers.this,
							"Please check your internet connection",
							Toast.LENGTH_SHORT).show();
					}

				
			}
		});
		
		// Get listview
		lv = (ListView) findViewById(R.id.listView);

		activityFollowersInstance = this;

		// Session class instance
		session = new SessionManager(getApplicationContext());

		HashMap<String, String> user = session.getUserDetails();
		session_userid = user.get("demo_userid");

		

		mSharedPreferences = getSharedPreferences(
				TwitterConst.PREFERENCE_NAME, Context.MODE_PRIVATE);

		// Default preferences hold the counters that the follow tasks read and update; the field
		// is static, so all instances share it.
		uSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

				
		
		int added_buckets = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
		int completed_buckets = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
		int num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
		int num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
		int num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);

		
	
		RobotoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf");

		Bundle extras = getIntent().getExtras();
		// Extras mean another user's list, and the passed name is used only in that user's
		// empty-state message. Without extras the signed-in user's own followers are listed.
		if (extras != null) {
			other_userid = extras.getString("id");
			name = extras.getString("name");
			myprofile = false;
		} else {
			// myproflie == true
			other_userid = session_userid;
			myprofile = true;
		}

		// Missing or failed images fall back to the noimage drawable. Images are cached in memory
		// and on disc, stretched to the view size, decoded as RGB_565 (two bytes per pixel instead
		// of four for ARGB_8888) and faded in over 500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new FadeInBitmapDisplayer(500)).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();

		// get loading elements and ll_nouser (no followers message)
		pb = (ProgressBar) findViewById(R.id.ac_followers_progressbar);
		loading_ll = (LinearLayout) findViewById(R.id.ac_followers_loading_layout);
		llMain = (LinearLayout) findViewById(R.id.ac_followers_llMain);
		// Both the list and the empty-state panel stay hidden until the first response decides
		// which one to show.
		llMain.setVisibility(View.GONE);
		ll_nouser = (LinearLayout) findViewById(R.id.ac_following_nouser);
		ll_nouser.setVisibility(View.GONE);
		tv_followers_note = (TextView) findViewById(R.id.tv_followers_note);
		tv_followers_note.setTypeface(RobotoLight);

		// The lists start empty, and the first adapter is built around these same objects in the
		// response handler.
		arr_followers_id = new ArrayList<String>();
		arr_followers_username = new ArrayList<String>();
		arr_followers_firstname = new ArrayList<String>();
		arr_followers_lastname = new ArrayList<String>();
		arr_followers_photo = new ArrayList<String>();
		arr_followers_followedback = new ArrayList<String>();
		arr_followers_added = new ArrayList<String>();
		arr_followers_completed = new ArrayList<String>();
		// for fb
		arr_fbuserid = new ArrayList<String>();
		arr_imagetype = new ArrayList<String>();
		// for twitter
		arr_twuserid = new ArrayList<String>();
		arr_twphoto = new ArrayList<String>();



		// first 40 items
		num_loadstart = 0;
		num_loadfinish = 40;
		if (CheckNetwork.isInternetAvailable(this)) {
			makeJsonArrayRequest(String.valueOf(num_loadstart),
					String.valueOf(num_loadfinish));
		} else {
			Toast.makeText(this, "Please check your internet connection",
					Toast.LENGTH_SHORT).show();
		}
		

		// when listview scrolls
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// when scrolling down and show last item
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount) {
					if (all_items_downloaded) {
						lv.removeFooterView(loadMoreView);
					} else {
						if (!loadingMore) {
							// The next page starts at the current row count and still sends 40 as
							// finish, so with 40 rows shown it posts start 40 and finish 40.
							makeJsonArrayRequest(
									String.valueOf(totalItemCount),
									String.valueOf(40));
						}
					}
				}

				// Prefetch when 2 items are left before the end
				int numberEntriesNotVisible = totalItemCount - lastInScreen;
				if (numberEntriesNotVisible == 2 && !loadingMore) {
					if (totalItemCount != 0 && !all_items_downloaded) {
						makeJsonArrayRequest(String.valueOf(totalItemCount),
								String.valueOf(40));
					}
				}
				lastPos = lv.getLastVisiblePosition();
			}
		});

	}

	/**
	 * Queues one page request that posts both user ids with start and finish. The success listener
	 * appends rows and shows either the list or the empty state. loadingMore is set here and
	 * cleared by the listeners, so the scroll callbacks check it before calling.
	 */
	private void makeJsonArrayRequest(String start, String finish) {

		loadingMore = true;
		StringRequest postReq = new StringRequest(Request.Method.POST, get_followers,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// A body of ten characters or fewer, such as "[]" or "[[]]", counts as no
						// more rows. Anything longer is parsed as an outer array whose items are
						// arrays of follower objects.
						if (response.length() > 10) {
							try {
								jArray = new JSONArray(response);
								for (int i = 0; i < jArray.length(); i++) {
									JSONArray innerJsonArray = jArray
											.getJSONArray(i);
									for (int j = 0; j < innerJsonArray.length(); j++) {
										JSONObject jsonObject = innerJsonArray
												.getJSONObject(j);
										// Each object adds one entry to every list in the same
										// order, so index i lines up across lists. A missing key
										// makes getString throw, and the catch ends parsing at
										// that object.
										arr_followers_id.add(jsonObject
												.getString("USER_ID"));
										arr_followers_username.add(jsonObject
												.getString("USERNAME"));
										arr_followers_firstname
												.add(jsonObject.getString("NAME"));
										arr_followers_lastname
												.add(jsonObject.getString("NAME2"));
										arr_followers_photo.add(jsonObject
												.getString("PHOTO"));
										arr_followers_followedback
												.add(jsonObject
														.getString("DO_I_FOLLOW_HIM"));
										arr_followers_added.add(jsonObject
												.getString("NUM_ALL"));
										arr_followers_completed.add(jsonObject
												.getString("NUM_COMPLETED"));
										// for fb
										arr_fbuserid.add(jsonObject.getString("FB_USERID"));
										arr_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));
										// for twitter
										arr_twuserid.add(jsonObject.getString("TW_USERID"));
										arr_twphoto.add(jsonObject.getString("TW_PHOTO"));

										// Visibility is switched for every row; the first parsed
										// row hides the loader and reveals the list.
										pb.setVisibility(View.GONE);
										loading_ll.setVisibility(View.GONE);
										llMain.setVisibility(View.VISIBLE);

										// A row has just been added inside this loop, so this
										// branch always hides the empty-state panel.
										if (arr_followers_id.size() > 0) {
											ll_nouser
													.setVisibility(View.GONE);
										} else {
											ll_nouser
													.setVisibility(View.VISIBLE);
										}
										// While the list holds ten rows or fewer, a new adapter is
										// built and attached for each added row. From the eleventh
										// row on, the existing adapter is only told to redraw. A
										// 40-row first page builds adapters for rows 1 to 10 and
										// redraws for rows 11 to 40.
										if (arr_followers_id.size() < 11) {
											myadapter = new MyAdapter(
													Followers.this,
													arr_followers_id,
													arr_followers_username,
													arr_followers_firstname,
													arr_followers_lastname,
													arr_followers_photo,
													arr_followers_followedback,
													arr_followers_added,
													arr_followers_completed,
													arr_fbuserid,
													arr_imagetype,
													arr_twuserid,
													arr_twphoto
													);

											lv.setAdapter(myadapter);
										} else {
											myadapter
													.notifyDataSetChanged();
										}

									}
								}
								// Cleared after the whole response has been appended, so the next
								// scroll can request the following page.
								loadingMore = false;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// when all items are downloaded
							all_items_downloaded = true;
							lv.removeFooterView(loadMoreView);

							// An empty first page shows the empty-state panel, with the message
							// and invite button depending on whose list this is. When rows already
							// exist, only the loaders are hidden.
							if (arr_followers_id.size() < 1) {
								// No users screen
								ll_nouser.setVisibility(View.VISIBLE);
								if (!myprofile) {
									tv_followers_note.setText(name+" doesn't have any followers.");
									tv_following_note2.setVisibility(View.GONE);
									btn_followers_invite.setVisibility(View.GONE);
								} else {
									tv_followers_note.setText("You don't have any followers.");
									tv_following_note2.setVisibility(View.VISIBLE);
									btn_followers_invite.setVisibility(View.VISIBLE);
								}
							} else {
								// usual screen
								ll_nouser.setVisibility(View.GONE);
								pb.setVisibility(View.GONE);
								loading_ll.setVisibility(View.GONE);
								llMain.setVisibility(View.VISIBLE);
							}
							loading_ll.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Clearing the flag lets the next scroll retry from the same row count,
						// since nothing was appended.
						loadingMore = false;
						pb.setVisibility(View.GONE);
						loading_ll.setVisibility(View.GONE);
						Toast.makeText(Followers.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
					}
				}) {

			// Volley calls getParams when it builds the form-encoded POST body; start and finish
			// are the arguments of this call.
			@Override
			protected Map<String, String> getParams() {
				// Posting params
				Map<String, String> params = new HashMap<String, String>();

				params.put("session_userid", session_userid);
				params.put("userid", other_userid); 
				params.put("start", start);
				params.put("finish", finish);

				return params;
			}
		};

		// Adding request to request queue
		postReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(postReq);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK triggers this. The lists are emptied in place because
		// the adapter holds these same objects, so the redraw shows an empty list at once. The
		// first page is then fetched again from num_loadstart and num_loadfinish.
		if (resultCode == RESULT_OK) {
			//when come back from profile: the first page again, on emptied rows
			for (ArrayList<String> l : Arrays.asList(arr_followers_id, arr_followers_username, arr_followers_firstname,
					arr_followers_lastname, arr_followers_photo, arr_followers_followedback, arr_followers_added,
					arr_followers_completed, arr_fbuserid, arr_imagetype, arr_twuserid, arr_twphoto)) l.clear();
			if (myadapter != null) myadapter.notifyDataSetChanged();
			// Reset so scrolling can page again after the reload.
			all_items_downloaded = false;
			makeJsonArrayRequest(String.valueOf(num_loadstart),
					String.valueOf(num_loadfinish));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_following_followers, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up button acts like Back and returns to the screen that opened this one.
			super.onBackPressed();
			break;
		case R.id.back_to_profile:
			Intent intent = new Intent(Followers.this,
					MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP finishes the activities above it,
			// this one included, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		
		}
		return true;
	}

	// Set a new actionbar
	public void setActionBar() {

		SpannableString s = new SpannableString("Followers");
		// The span covers the whole title text, from index 0 to its length.
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Update the action bar title with the TypefaceSpan instance
		actionBar = getActionBar();
		actionBar.setTitle(s);

		// Looks up the platform's own action bar title id by name. getIdentifier returns 0 when it
		// is absent and findViewById may return null; either case leaves the title unstyled.
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				// setTextSize with a bare float uses scaled pixels, so 26 follows the user's
				// font-size setting.
				title.setTextSize(26);
			}
		}
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		actionBar.setIcon(R.drawable.icon);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume sends one screen view named "Followers" and turns on advertising-id
		// collection for the tracker's later hits.
		if (mTracker != null) {
			mTracker.setScreenName("Followers");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}

	
	}

	

	// MyAdapter
	public class MyAdapter extends BaseAdapter {
		ArrayList<Bitmap> imageId;
		public String[] title;
		public String[] description;

		public Activity context;
		public LayoutInflater inflater;

		/**
		 * These defaults are replaced in the constructor by the activity's lists, so the adapter
		 * always reads live data.
		 */
		ArrayList<String> arr_id = new ArrayList<String>();
		ArrayList<String> arr_name = new ArrayList<String>();
		ArrayList<String> arr_firstname = new ArrayList<String>();
		ArrayList<String> arr_lastname = new ArrayList<String>();
		ArrayList<String> arr_photo = new ArrayList<String>();
		ArrayList<String> arr_followback = new ArrayList<String>();
		ArrayList<String> arr_added = new ArrayList<String>();
		ArrayList<String> arr_completed = new ArrayList<String>();
		ArrayList<String> arr_fbuserid = new ArrayList<String>();
		ArrayList<String> arr_imagetype = new ArrayList<String>();
		ArrayList<String> arr_twuserid = new ArrayList<String>();
		ArrayList<String> arr_twphoto = new ArrayList<String>();
		

		/**
		 * Stores references to the twelve given lists, not copies; context is used only to get the
		 * layout inflater.
		 */
		public MyAdapter(
				Context context,
				ArrayList<String> arr_id,
				ArrayList<String> arr_name,
				ArrayList<String> arr_firstname,
				ArrayList<String> arr_lastname,
				ArrayList<String> arr_photo,
				ArrayList<String> arr_followback,
				ArrayList<String> arr_added,
				ArrayList<String> arr_completed,
				ArrayList<String> arr_fbuserid,
				ArrayList<String> arr_imagetype,
				ArrayList<String> arr_twuserid,
				ArrayList<String> arr_twphoto
				) {

			this.arr_id = arr_id;
			this.arr_name = arr_name;
			this.arr_firstname = arr_firstname;
			this.arr_lastname = arr_lastname;
			this.arr_photo = arr_photo;
			this.arr_followback = arr_followback;
			this.arr_added = arr_added;
			this.arr_completed = arr_completed;
			this.arr_fbuserid = arr_fbuserid;
			this.arr_imagetype = arr_imagetype;
			this.arr_twuserid = arr_twuserid;
			this.arr_twphoto = arr_twphoto;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			// The row count comes from the id list, so every other list must have at least as many
			// entries.
			return arr_id.size();
		}

		public Object getItem(int position) {
			// Rows are addressed only by position; no item object or stable id is offered.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// View-holder reuse: a row is inflated only when no recycled view is offered, and its
			// child views are looked up once and kept in the tag.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.users_list_item, null);

				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_follow);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.tv_name_follow);

				holder.txtAdded = (TextView) convertView
						.findViewById(R.id.tv_buckets);
				holder.txtCompleted = (TextView) convertView
						.findViewById(R.id.tv_done);
				holder.save_follow_progress = (ProgressBar) convertView.findViewById(R.id.save_follow_progress);

				holder.row = (LinearLayout) convertView
						.findViewById(R.id.lineItem);

				holder.btn_follow = (Button) convertView
						.findViewById(R.id.btn_follow);

				

				holder.txtName.setTypeface(RobotoRegular);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// A non-empty last name is joined with a space; otherwise only the first name shows,
			// so "Ann" with "" displays "Ann" with no trailing space.
			if (arr_lastname.get(position).length() > 0) {
				holder.txtName.setText(arr_firstname.get(position) + " "
						+ arr_lastname.get(position));
			} else {
				holder.txtName.setText(arr_firstname.get(position));
			}
			holder.txtAdded.setText(arr_added.get(position));
			holder.txtCompleted.setText(arr_completed.get(position));

			// SHOW IMAGE
			// USE image_type
			if(arr_imagetype.get(position).equals("facebook")){
				//FACEBOOK IMAGE
				imageLoader.displayImage("https://graph.facebook.com/"+arr_fbuserid.get(position) + "/picture?type=large",
						holder.image, options);
			} else if(arr_imagetype.get(position).equals("twitter")){
				//TWITTER IMAGE
				imageLoader.displayImage(arr_twphoto.get(position), holder.image, options);
			} else if(arr_imagetype.get(position).equals("email")){
				//EMAIL IMAGE from app server
				if(arr_photo.get(position).equals("noimage") || arr_photo.get(position).equals("")){
					imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
				} else {
					imageLoader.displayImage("http://www.app-server.example/BucketList/"
							+ arr_photo.get(position), holder.image, options);
				}
			}
			

			// "Yes" means the signed-in user already follows this row's user, so the button gets
			// the followed style and the Unfollow label.
			if (arr_followback.get(position).equals("Yes")) {
				holder.btn_follow.setBackgroundResource(R.drawable.btn_followed);
				holder.btn_follow.setText("Unfollow");
				holder.btn_follow.setTextColor(Color.parseColor("#5A5A5A"));
			} else {
				holder.btn_follow.setBackgroundResource(R.drawable.btn_follow);
				holder.btn_follow.setText("Follow");
				holder.btn_follow.setTextColor(Color.parseColor("#FFFFFF"));
			}

			// Final copies of the row's button and progress bar are handed to the task, which
			// swaps them while the request runs.
			final Button thisButton = holder.btn_follow;
			final ProgressBar thispb = holder.save_follow_progress;
			
			
			// A recycled row may still show a progress bar from an earlier bind, so it is hidden
			// on every bind.
			holder.save_follow_progress.setVisibility(View.GONE);
			
			// A new listener is set on every bind so it captures this position. Unfollow receives
			// the id and position. Follow receives the id, the full name for its toast, and the
			// position.
			holder.btn_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LIST.clear();
					if (arr_followback.get(position).equals("Yes")) {

						new Unfollow_Async(thisButton, thispb).execute(
				
								arr_id.get(position),String.valueOf(position));
					} else {
						new Follow_Async(thisButton, thispb).execute(
								
								arr_id.get(position),
								arr_firstname.get(position) + " "
										+ arr_lastname.get(position),String.valueOf(position));
					}
				}
			});

			// INVISIBLE hides the button on the user's own row but keeps its space, so every row
			// keeps the same layout.
			if (arr_id.get(position).equals(session_userid)) {
				holder.btn_follow.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_follow.setVisibility(View.VISIBLE);
			}

			// The user's own row opens their profile screen. Other rows open that user's profile
			// for a result, which onActivityResult turns into a reload.
			holder.row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (session_userid.equals(arr_id.get(position))) {
						// mine
						Intent intent = new Intent(Followers.this,
								ProfileActivity.class);
						startActivity(intent);
					} else {
						// others
						Intent gotoYourProfile = new Intent(Followers.this,
								YourProfileActivity.class);
						gotoYourProfile.putExtra("userid",
								arr_id.get(position));

						startActivityForResult(gotoYourProfile, YOURPROFILE);
					}
				}
			});

			return convertView;
		}

		public class ViewHolder {
			ImageView image;
			TextView txtName;
			TextView txtBuckets;
			TextView txtPoints;
			TextView txtAdded;
			TextView txtCompleted;
			LinearLayout row;
			Button btn_follow;
			ProgressBar save_follow_progress;
		}
	}

	/**
	 * Loads the whole follower list in the background, with no paging fields. It fills fresh
	 * copies of the twelve lists, builds a new adapter, and returns a flat list of twelve strings
	 * per follower in a fixed order.
	 */
	public class DownloadFollowers extends AsyncTask<Void, Void, ArrayList<String>> {

		protected ArrayList<String> doInBackground(Void... voids) {

			try {
				// Form-encoded POST with only the two user ids.
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(get_followers);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("session_userid",
						session_userid));
				nameValuePairs.add(new BasicNameValuePair("userid",
						other_userid));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				
				is = entity.getContent();
				
			} catch (Exception e) {
			}

			// convert response to string
			try {

				// Reads the body as ISO-8859-1 lines, adding a newline after each; the 8 only sets
				// the reader's character buffer size.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				Bresult = sb.toString();
			} catch (Exception e) {
			}

			// parse json data
			ArrayList<String> result = new ArrayList<String>();
			try {
				jArray = new JSONArray(Bresult);
				for (int i = 0; i < jArray.length(); i++) {

					JSONArray innerJsonArray = jArray.getJSONArray(i);

					for (int j = 0; j < innerJsonArray.length(); j++) {
						JSONObject jsonObject = innerJsonArray
								.getJSONObject(j);
						// Twelve values per follower go in this fixed order, so follower k starts
						// at index 12*k; the second follower's id is at 12 and its TW_PHOTO at 23.
						result.add(jsonObject.getString("USER_ID"));
						result.add(jsonObject.getString("USERNAME"));
						result.add(jsonObject.getString("NAME"));
						result.add(jsonObject.getString("NAME2"));
						result.add(jsonObject.getString("PHOTO"));
						result.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
						result.add(jsonObject.getString("NUM_ALL"));
						result.add(jsonObject.getString("NUM_COMPLETED"));
						result.add(jsonObject.getString("FB_USERID"));
						result.add(jsonObject.getString("IMAGE_TYPE"));
						result.add(jsonObject.getString("TW_USERID"));
						result.add(jsonObject.getString("TW_PHOTO"));
						
						
						// The same values also fill the parallel lists that onPreExecute replaced
						// with empty ones.
						arr_followers_id.add(jsonObject.getString("USER_ID"));
						arr_followers_username.add(jsonObject
								.getString("USERNAME"));
						arr_followers_firstname.add(jsonObject
								.getString("NAME"));
						arr_followers_lastname.add(jsonObject
								.getString("NAME2"));
						arr_followers_photo.add(jsonObject.getString("PHOTO"));
						arr_followers_followedback.add(jsonObject
								.getString("DO_I_FOLLOW_HIM"));
						arr_followers_added.add(jsonObject
								.getString("NUM_ALL"));
						arr_followers_completed.add(jsonObject
								.getString("NUM_COMPLETED"));
						// for fb
						arr_fbuserid.add(jsonObject.getString("FB_USERID"));
						arr_imagetype.add(jsonObject.getString("IMAGE_TYPE"));
						// for twitter
						arr_twuserid.add(jsonObject.getString("TW_USERID"));
						arr_twphoto.add(jsonObject.getString("TW_PHOTO"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			loading_ll.setVisibility(View.VISIBLE);
			llMain.setVisibility(View.GONE);

			// New list objects are made rather than clearing the old ones, so an adapter built
			// earlier keeps its own lists; onPostExecute attaches a new adapter built on these.
			arr_followers_id = new ArrayList<String>();
			arr_followers_username = new ArrayList<String>();
			arr_followers_firstname = new ArrayList<String>();
			arr_followers_lastname = new ArrayList<String>();
			arr_followers_photo = new ArrayList<String>();
			arr_followers_followedback = new ArrayList<String>();
			arr_followers_added = new ArrayList<String>();
			arr_followers_completed = new ArrayList<String>();
			// for fb
			arr_fbuserid = new ArrayList<String>();
			arr_imagetype = new ArrayList<String>();
			// for twitter
			arr_twuserid = new ArrayList<String>();
			arr_twphoto = new ArrayList<String>();
		}

		protected void onPostExecute(ArrayList<String> result) {

			pb.setVisibility(View.GONE);
			loading_ll.setVisibility(View.GONE);
			llMain.setVisibility(View.VISIBLE);

			str_arr_buckets = result
					.toArray(new String[result.size()]);
			array_result = result;

			// The empty-state panel shows only when no follower was parsed.
			if (arr_followers_id.size() > 0) {
				ll_nouser.setVisibility(View.GONE);
			} else {
				ll_nouser.setVisibility(View.VISIBLE);
			}


			myadapter = new MyAdapter(Followers.this, arr_followers_id,
					arr_followers_username, arr_followers_firstname,
					arr_followers_lastname, arr_followers_photo,
					arr_followers_followedback, arr_followers_added,
					arr_followers_completed, arr_fbuserid, arr_imagetype, arr_twuserid, arr_twphoto);

			lv.setAdapter(myadapter);

		}
	}

	/**
	 * Sends one follow request for a row. The params are the friend id, the display name and the
	 * row position as a string; the result list becomes [name, position].
	 */
	public class Follow_Async extends AsyncTask<String, Void, List<String>> {
		private final Button button;
		private final ProgressBar pb;
		// this task's own list: a click on another row clears the activity's LIST
		private final List<String> LIST = new ArrayList<String>();
		/**
		 * Becomes true only when the server answers with success 1. Any exception or other value
		 * leaves it false.
		 */
		private boolean done = false;

		
	    public Follow_Async(Button button, ProgressBar pb) {
	        this.button = button;
	        this.pb = pb;
	    }

	    @Override
	    protected void onPostExecute(List<String> result) {
	    	// On failure the button comes back and an error toast shows, and the result list is
	    	// never read, so an empty list is harmless here.
	    	if (!done) {
	    		button.setVisibility(View.VISIBLE);
	    		pb.setVisibility(View.GONE);
	    		Toast.makeText(Followers.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	// result.get(1) is the row position passed at click time; it picks which row's flag
	    	// becomes "Yes".
	    	Integer pos = Integer.valueOf(result.get(1));
			button.setBackgroundResource(R.drawable.btn_followed);
			button.setText("Unfollow");
			button.setTextColor(Color.parseColor("#5A5A5A"));
			
			Toast.makeText(Followers.this,
					"You are now following " + result.get(0),
					Toast.LENGTH_SHORT).show();
			
			// The button was already restyled directly; updating the list flag keeps later redraws
			// of this row in the same state.
			arr_followers_followedback.set(pos, "Yes");

			
			
			//do follow done.
			
	        button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);

			
			// The stored following count rises by one and is committed synchronously, so the reads
			// just below see the new value.
			int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			SharedPreferences.Editor e = uSharedPreferences.edit();
			e.putInt(SHAREDPREF_NUM_FOLLOWING,sp_num_following + 1);
			e.commit();

			//captured following number is incremented and stored
			
			
			int added_buckets = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int completed_buckets = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
			int num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
			int num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
			int num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);



			Progress_Calculator pc = new Progress_Calculator();
			int total_progress = pc.count(added_buckets, completed_buckets, num_liked, num_following, num_followers);
			MainActivity.Refresh_Progress2(total_progress,Followers.this);
			

			// A live profile screen, if one exists, is told "follow" through its notify method;
			// null means none is registered.
			ProfileActivity profileActivity = ProfileActivity.getActivityInstance();
			if (profileActivity != null) {
				profileActivity.notifyProfileActivityFollowing("follow");
			}
			
			// Sends one event hit with category Follow, action Click and label Followers after
			// each successful follow.
			if(mTracker != null){
				//send event log after follow
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Follow")
				.setAction("Click")
				.setLabel("Followers")
				.build());
			}
	    }

	    @Override
	    protected void onPreExecute() {
	    	// The button hides and the spinner shows during the request; onPostExecute reverses
	    	// both on every path.
	    	button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
	    }
	    
	    
	    @Override
	    protected List<String> doInBackground(String... params) {
	    	// The outer catch covers network failures and a null response, whose getInt call
	    	// throws. Entries are added to LIST only after the request returns, and done stays
	    	// false on every failure.
	    	try{

	    			//connect to follow	    			
	    			params_follow = new ArrayList<NameValuePair>();
	    			
	    			
	    			params_follow.add(new BasicNameValuePair("session_userid", session_userid));
	    			params_follow.add(new BasicNameValuePair("friend_userid", params[0]));
	    			
	    			JSONParser jsonParser = new JSONParser();
	    			
	    			JSONObject json = jsonParser.makeHttpRequest(add_follow, "POST", params_follow);
	    			LIST.add(String.valueOf(params[1]));
	    			LIST.add(String.valueOf(params[2]));
	    			
	    			
	    			try {
	    				int success = json.getInt("success");
	    				done = success == 1;
	    			}catch (JSONException e){
	    				
	    			}
	    		
	    			
	    			
	    		
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	

	    	return LIST;
	    }

	}
	
	/**
	 * Works like Follow_Async but unfollows. The params are the friend id and row position, and
	 * the result list is [id, position]. On success the row flag becomes "No" and the stored
	 * following count drops by one.
	 */
	public class Unfollow_Async extends AsyncTask<String, Void, List<String>> {

		private final Button button;
		private final ProgressBar pb;
		// this task's own list: a click on another row clears the activity's LIST
		private final List<String> LIST = new ArrayList<String>();
		private boolean done = false;

		
	    public Unfollow_Async(Button button, ProgressBar pb) {
	        this.button = button;
	        this.pb = pb;
	    }

	    protected void onPostExecute(List<String> result) {
	    	if (!done) {
	    		button.setVisibility(View.VISIBLE);
	    		pb.setVisibility(View.GONE);
	    		Toast.makeText(Followers.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	
	    	button.setBackgroundResource(R.drawable.btn_follow);
	    	button.setText("Follow");
	    	button.setTextColor(Color.parseColor("#FFFFFF"));
	    	
	    	// result.get(1) is the row position string from the click, turned back into an index.
	    	arr_followers_followedback.set(Integer.valueOf(result.get(1)), "No");
	    	
	    	button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
	
			//reflect num_following change
			int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			SharedPreferences.Editor e = uSharedPreferences.edit();
			// There is no lower bound here; a stored count of 0 becomes -1.
			e.putInt(SHAREDPREF_NUM_FOLLOWING,sp_num_following - 1);
			e.commit();
			
			int added_buckets = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int completed_buckets = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
			int num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
			int num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
			int num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);



			Progress_Calculator pc = new Progress_Calculator();
			int total_progress = pc.count(added_buckets, completed_buckets, num_liked, num_following, num_followers);
			MainActivity.Refresh_Progress2(total_progress,Followers.this);
	
			ProfileActivity profileActivity = ProfileActivity.getActivityInstance();
			if (profileActivity != null) {
				// A live profile screen is told "unfollow" so it can react to the lower count.
				profileActivity.notifyProfileActivityFollowing("unfollow");
			}
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	
	    	button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
	      }
	    
	    
	    @Override
	    protected List<String> doInBackground(String... params) {
	    	//params = [followId or followedId,thisposition]
	    	try{
    			
    			
    			params_follow = new ArrayList<NameValuePair>();
    			
    			
    			params_follow.add(new BasicNameValuePair("session_userid", session_userid));
    			// The same two form fields as the follow request, sent to the unfollow endpoint.
    			params_follow.add(new BasicNameValuePair("friend_userid", params[0]));
    			
    			JSONParser jsonParser = new JSONParser();
    			
    			JSONObject json = jsonParser.makeHttpRequest(unfollow, "POST", params_follow);
    			LIST.add(String.valueOf(params[0]));
    			LIST.add(String.valueOf(params[1]));
    			
    			
    			try {
    				int success = json.getInt("success");
    				done = success == 1;
    				// A non-1 success value is logged under the tag UNFOLLOW; done stays false, so
    				// onPostExecute shows the error toast.
    				if (success != 1) {
    					Log.d("UNFOLLOW","fail");
    				}
    			}catch (JSONException e){
    				
    			}
    		
			
	    		
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
			
			return LIST;
	    	       
	    }
	}

}
