/*
 * Shows the users followed by either the signed-in user or another user, and lets the viewer
 * follow or unfollow each one from the list. Rows arrive in pages through makeJsonArrayRequest and
 * are stored in twelve parallel ArrayLists. MyAdapter holds references to those same list objects,
 * so appending or clearing them and then calling notifyDataSetChanged is enough to refresh the
 * list. The scroll listener asks for the next page near the bottom until an almost empty reply
 * sets all_items_downloaded. Follow_Async and Unfollow_Async change one row, update the stored
 * following count, recompute progress and notify MainActivity and any live ProfileActivity.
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

public class Following extends Activity {

	/**
	 * Set in onCreate and returned by getActivityInstance, so other screens can reach the instance
	 * currently showing this list.
	 */
	static Following activityFollowingInstance;
	LinearLayout llMain, ll_nouser, loading_ll;
	ProgressBar pb, save_follow_progress;
	private static final int YOURPROFILE = 1;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	SessionManager session;
	String session_userid, other_userid;
	/**
	 * num_loadstart and num_loadfinish (0 and 40) are the values sent for the first page. lastPos
	 * records the last visible position on every scroll event.
	 */
	int num_loadstart, num_loadfinish, lastPos;
	ActionBar actionBar;
	TextView tv_following_note;
	MyAdapter myadapter;
	Typeface RobotoLight, RobotoRegular;
	Button btn_follow;
	
	SharedPreferences sharedPreferences;
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences uSharedPreferences;
	
	InputStream is = null;
	JSONArray jArray;
	/**
	 * Static, so the last raw body read by DownloadFollowing outlives the task and the activity
	 * instance.
	 */
	static String Bresult="";
	private String add_follow = "http://www.app-server.example/BucketList/follow.php";
	private String unfollow = "http://www.app-server.example/BucketList/unfollow.php";
	private String get_following = "http://www.app-server.example/BucketList/get_following4.php";
	String[] str_arr_buckets;
	/**
	 * Parallel lists: index i in every list describes the same followed user. Any code that adds,
	 * clears or replaces rows must touch all twelve initialised lists together, or getView will
	 * read mismatched or missing entries.
	 */
	ArrayList<String> array_result, arr_following_id, arr_following_username, arr_following_firstname, arr_following_lastname,
	arr_following_photo, arr_followers_followedback, arr_following_added, arr_following_completed, arr_fbuserid, arr_imagetype,
	arr_twuserid, arr_twphoto, arr_following_points;
	ArrayList<NameValuePair> array_user;
	List<String> LIST = new ArrayList<String>();
	ArrayList<NameValuePair> params_follow;
	private String USER_SHAREDPREFERENCES = "usp";
	private String SHAREDPREF_NUM_ADDED = "num_added";
	private String SHAREDPREF_NUM_COMPLETED = "num_completed";
	ListView lv;
	String fb_userid, twphoto, photo, image_type, tw_userid;
	String id, username;
	View loadMoreView;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Set to true as soon as a page request starts and cleared when it ends. It is the only guard
	 * that stops the scroll listener from firing the same page request several times.
	 */
	boolean loadingMore = false;
	Tracker mTracker;
	/**
	 * Becomes true once the server returns an almost empty reply, which stops further page
	 * requests. onActivityResult resets it before reloading.
	 */
	boolean all_items_downloaded = false;
	String name = "";
	/**
	 * True when no extras were passed, meaning the list belongs to the signed-in user. It selects
	 * the wording of the empty-list note.
	 */
	boolean myprofile = false;
	private String SHAREDPREF_NUM_LIKED = "num_liked";
	private String SHAREDPREF_NUM_FOLLOWING = "num_following";
	private String SHAREDPREF_NUM_FOLLOWERS = "num_followers";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following);
		setActionBar();
		
		lv = (ListView) findViewById(R.id.listView);
		// Publish the instance before any request starts, so a callback from another screen can
		// already find it.
		activityFollowingInstance = this;

		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		session = new SessionManager(getApplicationContext());
		// The session user id is sent with every request and is compared with each row id to hide
		// the follow button on the viewer's own row.
		session_userid = session.getUserDetails().get("demo_userid");
		mSharedPreferences = getSharedPreferences(TwitterConst.PREFERENCE_NAME, MODE_PRIVATE);
		uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
		int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
		int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
		int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
		int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
		RobotoRegular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf");
		
		// An intent with extras means another user's list, taken from the "id" and "name" extras.
		// Without extras the signed-in user's own list is shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			other_userid = extras.getString("id");
			name = extras.getString("name");
			myprofile = false;
		}
		else
		{
			other_userid = session_userid;
			myprofile = true;
		}
		
		// Empty or failing image URIs fall back to the noimage drawable. Images are cached in
		// memory and on disk, decoded as RGB_565 and faded in over 500 ms.
		options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.noimage)
						.showImageOnFail(R.drawable.noimage)
						.cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.displayer(new FadeInBitmapDisplayer(500))
						.cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565) 
						.build();

		imageLoader = ImageLoader.getInstance(); 
		pb = (ProgressBar) findViewById(R.id.ac_following_progressbar);
		loading_ll = (LinearLayout) findViewById(R.id.ac_following_loading_layout);
		ll_nouser = (LinearLayout) findViewById(R.id.ac_following_nouser);
		// The empty-state and main layouts stay hidden until the first reply decides which one to
		// show, while the loading layout stays visible.
		ll_nouser.setVisibility(View.GONE);
		llMain = (LinearLayout)findViewById(R.id.ac_following_llMain);
		llMain.setVisibility(View.GONE);
		tv_following_note = (TextView)findViewById(R.id.tv_following_note);
		tv_following_note.setTypeface(RobotoLight);

		// The lists must exist before the first request, because the response listener appends to
		// them and the adapter is built over these same objects.
		arr_following_id = new ArrayList<String>();
		arr_following_username = new ArrayList<String>();
		arr_following_firstname = new ArrayList<String>();
		arr_following_lastname = new ArrayList<String>();
		arr_following_photo = new ArrayList<String>();
		arr_followers_followedback = new ArrayList<String>();
		arr_following_added = new ArrayList<String>();
		arr_following_completed = new ArrayList<String>();
		arr_fbuserid = new ArrayList<String>();
		arr_imagetype = new ArrayList<String>();
		arr_twuserid = new ArrayList<String>();
		arr_twphoto = new ArrayList<String>();

		num_loadstart = 0;
		num_loadfinish = 40;
		
		// Without a connection only a toast is shown, so the loading layout stays up and no
		// request starts until the scroll listener fires.
		if(CheckNetwork.isInternetAvailable(Following.this))
			makeJsonArrayRequest(String.valueOf(num_loadstart), String.valueOf(num_loadfinish));
		else
			Toast.makeText(Following.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		
		// Two triggers start the next page: the last row coming into view, and exactly two rows
		// remaining below the screen. Both send the current row count as offset and 40 as the
		// second value.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Example: with 40 rows and rows 28 to 37 visible, firstVisibleItem 28 plus 10
				// visible gives 38. The rows below the screen are 40 - 38 = 2, so the second check
				// asks for rows from offset 40.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				
				// This check does not test for zero rows. With an empty list, 0 + 0 == 0 still
				// matches, and only loadingMore prevents a duplicate of the first request.
				if((lastInScreen == totalItemCount)) {
					if(all_items_downloaded)
					{	
						lv.removeFooterView(loadMoreView);
					}
					else
					{	
						// makeJsonArrayRequest sets loadingMore synchronously, so later scroll
						// callbacks during the same request skip this call.
						if(!loadingMore)
							makeJsonArrayRequest(String.valueOf(totalItemCount), String.valueOf(40));
					}
				}
				
				// The totalItemCount != 0 test keeps the pre-fetch from firing before the first
				// page has arrived.
				if ( (totalItemCount - lastInScreen == 2) && (loadingMore == false) && (totalItemCount != 0) && (all_items_downloaded == false) )
						makeJsonArrayRequest(String.valueOf(totalItemCount), String.valueOf(40));
				
				lastPos = lv.getLastVisiblePosition();
			}
		});
	}
	
	/**
	 * Returns null until onCreate has run at least once.
	 */
	public static Following getActivityInstance(){
		return activityFollowingInstance;
	}
	
	/**
	 * Looks up userid among the loaded rows and sets its follow-back flag to "Yes" for "follow" or
	 * "No" for "unfollow", then redraws. If the id is not loaded the call does nothing, and any
	 * other action string returns without redrawing.
	 */
	public void notifyFollowingFragmentForChangingFollowButton(String userid, String action)
	{
		// 100000000 is a not-found sentinel, since no valid index reaches it in practice. If
		// userid appears twice, the loop stops at the first match.
		int posi = 100000000;
		for (int i=0; i<arr_following_id.size(); i++)
		{

			if (arr_following_id.get(i).equals(userid))
			{
				posi = i;
				break;
			}
		}

		if (posi != 100000000)
		{
			if (action.equals("follow"))
				arr_followers_followedback.set(posi, "Yes");
			else if (action.equals("unfollow"))
				arr_followers_followedback.set(posi, "No");
			else
				return;
			
			// A match means at least one row was loaded, and the adapter is created when the first
			// row is added, so myadapter is set by this point.
			myadapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends a POST with session_userid, userid, start and finish to the following endpoint. It
	 * appends each returned user to the parallel lists and creates or refreshes the adapter. A
	 * reply of ten characters or fewer ends paging and shows the empty-state note if nothing was
	 * loaded. start is the offset, the row count so far, and finish is 40 on every call in this
	 * class.
	 */
	private void makeJsonArrayRequest(final String start, final String finish) 
	{     
		// Set before the request is queued so that scroll callbacks arriving meanwhile see a
		// request in flight.
		loadingMore = true;
		
		StringRequest postReq = new StringRequest(Request.Method.POST, get_following,
			    new Response.Listener<String>() 
			    {
			        @Override
			        public void onResponse(String response) {
			        	// Any body of ten characters or fewer, for example an empty JSON array, is
			        	// treated as "no more rows" and is not parsed.
			        	if (response.length() > 10)
			        	{
			        		try {
			        			jArray = new JSONArray(response);
					    		// The body is an array of arrays. Every object in every inner
					    		// array becomes one row, in order.
					    		for(int i=0; i < jArray.length(); i++)
					    		{
					    			JSONArray innerJsonArray = jArray.getJSONArray(i);
					    			for(int j=0; j < innerJsonArray.length(); j++)
					    			{
					    				JSONObject jsonObject = innerJsonArray.getJSONObject(j);
					    				
					    				// getString throws JSONException when a key is missing.
					    				// Earlier rows stay, but the current row can be left
					    				// half-added across the lists.
					    				arr_following_id.add(jsonObject.getString("FOLLOW_ID"));
					    				arr_following_username.add(jsonObject.getString("USERNAME"));
					    				arr_following_firstname.add(jsonObject.getString("NAME"));
					    				arr_following_lastname.add(jsonObject.getString("NAME2"));
					    				arr_following_photo.add(jsonObject.getString("PHOTO"));
					    				arr_followers_followedback.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
					    				arr_following_added.add(jsonObject.getString("NUM_ALL"));
					    				arr_following_completed.add(jsonObject.getString("NUM_COMPLETED"));
					    				arr_fbuserid.add(jsonObject.getString("FB_USERID"));
					    				arr_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));
					    				arr_twuserid.add(jsonObject.getString("TW_USERID"));
										arr_twphoto.add(jsonObject.getString("TW_PHOTO"));
					    				
										// These visibility changes repeat for each row, so the
										// main list shows as soon as the first row is parsed.
										pb.setVisibility(View.GONE);
					    				loading_ll.setVisibility(View.GONE);
					    				llMain.setVisibility(View.VISIBLE);

					    				if (arr_following_id.size() > 0)
					    					ll_nouser.setVisibility(View.GONE);
					    				else
					    					ll_nouser.setVisibility(View.VISIBLE);

					    				// For the first ten rows ever added, a new adapter is
					    				// built and set for each row. From the eleventh row on,
					    				// the existing one is notified. Example: a first page of
					    				// 40 rows sets a new adapter for rows 1 to 10 and notifies
					    				// for rows 11 to 40, so the adapter already exists for
					    				// every later page.
					    				if(arr_following_id.size() < 11)
					    				{
					    					myadapter = new MyAdapter(Following.this, arr_following_id, arr_following_username, arr_following_firstname,
							    					arr_following_lastname, arr_following_photo, arr_followers_followedback, arr_following_added,
							    					arr_following_completed, arr_fbuserid, arr_imagetype, arr_twuserid, arr_twphoto);
							    			
							    			lv.setAdapter(myadapter);
					    				}
					    				else
					    					myadapter.notifyDataSetChanged();
					    			}
					    		}
					    		// Cleared only after the whole body parses. A JSONException skips
					    		// this line and leaves loadingMore true, so the scroll listener
					    		// starts no further page request.
					    		loadingMore = false;
					    	} catch (JSONException e) {
					    		e.printStackTrace();
					    	}
			        	}
			        	else
			        	{	
			        		// The end of the data: the footer is removed and all_items_downloaded
			        		// stops the scroll listener from asking again.
			        		all_items_downloaded = true;
			        		lv.removeFooterView(loadMoreView);

							// No rows at all: show the note with the other user's name or with
							// "You", depending on myprofile.
							if (arr_following_id.size() < 1) 
							{
								ll_nouser.setVisibility(View.VISIBLE);
								if (!myprofile)
									tv_following_note.setText(name + " is not following anyone.");
								else
									tv_following_note.setText("You are not following anyone.");
							}
							else
							{
								ll_nouser.setVisibility(View.GONE);
								llMain.setVisibility(View.VISIBLE);
							}
							
							loading_ll.setVisibility(View.GONE);							
			        	}
			        }
			    }, 
			    new Response.ErrorListener() 
			    {
			            @Override
			            public void onErrorResponse(VolleyError error) 
			            {
			                // Clearing loadingMore lets the next scroll event retry the same
			                // offset. Rows already loaded are kept.
			                loadingMore = false;
			                pb.setVisibility(View.GONE);
			                loading_ll.setVisibility(View.GONE);
			                Toast.makeText(Following.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			            }
			    }) {

			            @Override
			            protected Map<String, String> getParams() 
			            {
			                // Volley calls this when it builds the body, and start and finish are
			                // captured as final values. Because of that, each queued request keeps
			                // its own offset.
			                Map<String, String> params = new HashMap<String, String>();
			                params.put("session_userid", session_userid);
			                params.put("userid", other_userid);
			                params.put("start", start);
			                params.put("finish", finish);

			                return params;
			            }
			    };
        // Caching is off so that a repeated offset always reaches the server and reflects follows
        // made since the last request.
        postReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postReq);
	}
	
	/**
	 * Replaces session_userid with the "session_userid" value from the default preferences, or an
	 * empty string when it is missing.
	 */
	public void LoadSessionUserID(){
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Following.this);
		session_userid = sharedPreferences.getString("session_userid", "");
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK, including a return from YourProfileActivity, reloads
		// the whole list from offset 0.
		if(resultCode==RESULT_OK){
			if ( resultCode == RESULT_OK ) {
				// The lists are cleared in place instead of replaced, because the adapter holds
				// references to these same objects.
				for (ArrayList<String> l : Arrays.asList(arr_following_id, arr_following_username, arr_following_firstname,
						arr_following_lastname, arr_following_photo, arr_followers_followedback, arr_following_added,
						arr_following_completed, arr_fbuserid, arr_imagetype, arr_twuserid, arr_twphoto)) l.clear();
				// Redraws with the empty lists before the reload, so getView does not read
				// positions that are gone.
				if (myadapter != null) myadapter.notifyDataSetChanged();
				all_items_downloaded = false;
				// Starting again at offset 0 means the list grows back from empty, so the response
				// listener builds a fresh adapter for the first rows it adds.
				makeJsonArrayRequest(String.valueOf(num_loadstart), String.valueOf(num_loadfinish));
			  }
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
		// Handle action bar item clicks here.
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Calls Activity's own back handling and not this class's override, so this path does
			// not set RESULT_OK.
			super.onBackPressed();
			break;
		case R.id.back_to_profile:
			// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
			// above it in the task.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
	    // Every back press reports RESULT_OK with an empty intent, so the calling screen can react
	    // to possible follow changes.
	    Intent returnIntent = new Intent();
	    setResult(RESULT_OK,returnIntent);
	    finish();
	}
	
	public void setActionBar(){
		// The title is styled with a custom TypefaceSpan over its whole length.
		SpannableString s = new SpannableString("Following");          
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar = getActionBar();		
		actionBar.setTitle(s);
		// Looks up the platform's own action bar title view by resource name. If the id or the
		// view is missing, the colour and size steps are skipped.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
		    TextView title = (TextView) findViewById(actionBarTitleId);
		    if (title != null) {
		        title.setTextColor(Color.WHITE);
		        // setTextSize with one argument uses scaled pixels.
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
		
		// Each resume records a screen view named "Following" and turns on advertising-id
		// collection for this tracker.
		if (mTracker != null ) 
		{
			mTracker.setScreenName("Following");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}		
	}

	/**
	 * Binds the parallel lists to users_list_item rows. Rows are addressed only by position, so
	 * every list must be at least getCount() long.
	 */
	public class MyAdapter extends BaseAdapter{
		public String [] title;
		public String [] description;
		ArrayList<Bitmap> imageId;
		public Activity context;
		public LayoutInflater inflater;
		ArrayList<String> arr_id = new ArrayList<String>();
		ArrayList<String> arr_name = new ArrayList<String>();
		ArrayList<String> arr_firstname = new ArrayList<String>();
		ArrayList<String> arr_lastname = new ArrayList<String>();
		ArrayList<String> arr_followback = new ArrayList<String>();
		ArrayList<String> arr_photo = new ArrayList<String>();
		ArrayList<String> arr_added = new ArrayList<String>();
		ArrayList<String> arr_completed = new ArrayList<String>();
		ArrayList<String> arr_fbuserid = new ArrayList<String>();
		ArrayList<String> arr_imagetype = new ArrayList<String>();
		ArrayList<String> arr_twuserid = new ArrayList<String>();
		ArrayList<String> arr_twphoto = new ArrayList<String>();

		public MyAdapter(Context context,ArrayList<String> arr_id, ArrayList<String> arr_name, ArrayList<String> arr_firstname,
				ArrayList<String> arr_lastname, ArrayList<String> arr_photo, ArrayList<String> arr_followback,
				ArrayList<String> arr_added, ArrayList<String> arr_completed, ArrayList<String> arr_fbuserid,
				ArrayList<String> arr_imagetype, ArrayList<String> arr_twuserid, ArrayList<String> arr_twphoto){
			
			// Pass variables to MyAdapter
			this.arr_id = arr_id;
			// These are the same list objects the activity fills, not copies. That is how appends
			// and clears done in the activity show up after notifyDataSetChanged.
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
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}


		public class ViewHolder{
			TextView txtName;
			TextView txtPoints;
			TextView txtAdded;
			TextView txtCompleted;
			Button btn_follow;
			LinearLayout row;
			ImageView image;
			ProgressBar save_follow_progress;
		}
		
		
		/**
		 * The id list alone sets the row count, so the other lists must keep pace with it.
		 */
		public int getCount() {
			return arr_id.size();
		}

		/**
		 * Rows are read straight from the lists by position, so getItem and getItemId carry no
		 * data.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycled rows reuse their ViewHolder. Every field set below must therefore be set
			// for each position, or values from an earlier row would show.
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.users_list_item, null);

				holder.image = (ImageView) convertView.findViewById(R.id.iv_follow);
				holder.txtName = (TextView) convertView.findViewById(R.id.tv_name_follow);
				holder.txtAdded = (TextView) convertView.findViewById(R.id.tv_buckets);
				holder.txtCompleted = (TextView) convertView.findViewById(R.id.tv_done);
				holder.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);
				holder.save_follow_progress = (ProgressBar) convertView.findViewById(R.id.save_follow_progress);
				holder.row = (LinearLayout) convertView.findViewById(R.id.lineItem);
				holder.txtName.setTypeface(RobotoRegular);
				convertView.setTag(holder);

			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			// An empty last name shows only the first name and avoids a trailing space.
			if (arr_lastname.get(position).length() > 0){
				holder.txtName.setText(arr_firstname.get(position) + " " + arr_lastname.get(position));
			}
			else{
				holder.txtName.setText(arr_firstname.get(position));
			}

			holder.txtAdded.setText(arr_added.get(position));
			holder.txtCompleted.setText(arr_completed.get(position));
			
			// The image source depends on the type: "facebook" builds a Graph picture URL from the
			// Facebook id, and "twitter" uses the stored photo URL. "email" uses a path on the app
			// server, or the noimage drawable when the path is "noimage" or empty. For any other
			// type no image is loaded, so a recycled row keeps the image it showed last.
			if (arr_imagetype.get(position).equals("facebook")) 
				imageLoader.displayImage("https://graph.facebook.com/" + arr_fbuserid.get(position) + "/picture?type=large", holder.image, options);
			else if (arr_imagetype.get(position).equals("twitter")) 
				imageLoader.displayImage(arr_twphoto.get(position), holder.image, options);
			else if (arr_imagetype.get(position).equals("email")) 
			{
				if (arr_photo.get(position).equals("noimage") || arr_photo.get(position).equals("")) 
					imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
				else 
					imageLoader.displayImage("http://www.app-server.example/BucketList/" + arr_photo.get(position), holder.image, options);
			}
			// "Yes" means the viewer already follows this user, so the button offers "Unfollow" in
			// the grey followed style. Any other value offers "Follow" in white.
			if (arr_followback.get(position).equals("Yes")){
				holder.btn_follow.setBackgroundResource(R.drawable.btn_followed);
				holder.btn_follow.setText("Unfollow");
				holder.btn_follow.setTextColor(Color.parseColor("#5A5A5A"));

			}
			else{
				holder.btn_follow.setBackgroundResource(R.drawable.btn_follow);
				holder.btn_follow.setText("Follow");
				holder.btn_follow.setTextColor(Color.parseColor("#FFFFFF"));
			}
			// Captured as final values so the click handler and the task it starts change this
			// row's own button and spinner.
			final Button thisButton = holder.btn_follow;
			final ProgressBar thispb = holder.save_follow_progress;
			holder.save_follow_progress.setVisibility(View.GONE);
			holder.btn_follow.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Clears the activity's LIST. The tasks use their own LIST fields, so this
					// does not affect a task that is already running.
					LIST.clear();
					// The flag is read at click time, so a change made by an earlier task decides
					// the action. Follow_Async gets id, full name and position, and Unfollow_Async
					// gets id and position. Both return the position at index 1.
					if (arr_followback.get(position).equals("Yes"))
						new Unfollow_Async(thisButton, thispb).execute(arr_id.get(position), String.valueOf(position));
					else
						new Follow_Async(thisButton, thispb).execute(arr_id.get(position), arr_firstname.get(position) + " " + arr_lastname.get(position), String.valueOf(position));
				}
			});
			// INVISIBLE hides the button on the viewer's own row while keeping its space, so the
			// rows stay aligned.
			if (arr_id.get(position).equals(session_userid))
				holder.btn_follow.setVisibility(View.INVISIBLE);
			else
				holder.btn_follow.setVisibility(View.VISIBLE);
			
			holder.row.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// The viewer's own row opens ProfileActivity. Any other row opens
					// YourProfileActivity for a result, and its RESULT_OK makes onActivityResult
					// reload this list.
					if (session_userid.equals(arr_id.get(position))) {
						Intent intent = new Intent(Following.this, ProfileActivity.class);  
						startActivity(intent);
					}
					else {
						Intent gotoYourProfile = new Intent(Following.this, YourProfileActivity.class); 
						gotoYourProfile.putExtra("userid", arr_id.get(position));  
						startActivityForResult(gotoYourProfile, YOURPROFILE);
					}
				}
			});

			return convertView;
		}
	}


	/**
	 * Loads the whole list in one unpaged POST. It fills fresh parallel lists and also returns the
	 * same fields as one flat list of twelve strings per user, in key order. Example: the second
	 * user's id is at index 12 and their Twitter photo at index 23.
	 */
	public class DownloadFollowing extends AsyncTask<Void, Void,  ArrayList<String>> {
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			
			pb.setVisibility(View.GONE);
			loading_ll.setVisibility(View.GONE);
			llMain.setVisibility(View.VISIBLE);
			
			// The flat result is kept both as an array and as a list. The adapter is rebuilt
			// because onPreExecute replaced the list objects the old adapter held.
			str_arr_buckets = result.toArray(new String[result.size()]);
			array_result = result;
			
			if (arr_following_id.size() > 0)
				ll_nouser.setVisibility(View.GONE);
			else
				ll_nouser.setVisibility(View.VISIBLE);
			
			myadapter = new MyAdapter(Following.this, arr_following_id, arr_following_username, arr_following_firstname,
					arr_following_lastname, arr_following_photo, arr_followers_followedback, arr_following_added,
					arr_following_completed, arr_fbuserid, arr_imagetype, arr_twuserid, arr_twphoto);
			
			lv.setAdapter(myadapter);
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			loading_ll.setVisibility(View.VISIBLE);
			llMain.setVisibility(View.GONE);
			
			// New list objects, not clearing the old ones. Any adapter built over the old lists no
			// longer sees changes until onPostExecute builds a new one.
			arr_following_id = new ArrayList<String>();
			arr_following_username = new ArrayList<String>();
			arr_following_firstname = new ArrayList<String>();
			arr_following_lastname = new ArrayList<String>();
			arr_following_photo = new ArrayList<String>();
			arr_followers_followedback = new ArrayList<String>();
			arr_following_added = new ArrayList<String>();
			arr_following_completed = new ArrayList<String>();
			arr_fbuserid = new ArrayList<String>();
			arr_imagetype = new ArrayList<String>();
			arr_twuserid = new ArrayList<String>();
			arr_twphoto = new ArrayList<String>();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			try{
				// Only session_userid and userid are sent here, without start or finish.
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(get_following);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("session_userid",session_userid));
				nameValuePairs.add(new BasicNameValuePair("userid",other_userid));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();                               
			}catch(Exception e){

			}       
			try{
				// The body is decoded as ISO-8859-1 and rebuilt line by line with "\n" appended.
				// Failures in the network or read step are swallowed, and Bresult keeps whatever
				// it held before, which is then parsed.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				Bresult = sb.toString();
			}catch(Exception e){        

			}

			ArrayList<String> result = new ArrayList<String>();


			// The lists are filled here on the background thread while the old adapter is no
			// longer attached to them.
			try{                
				jArray = new JSONArray(Bresult);
				for(int i=0; i < jArray.length(); i++){
					JSONArray innerJsonArray = jArray.getJSONArray(i);
					for(int j=0; j < innerJsonArray.length(); j++){
						JSONObject jsonObject = innerJsonArray.getJSONObject(j);
						result.add(jsonObject.getString("FOLLOW_ID"));
						result.add(jsonObject.getString("USERNAME"));
						result.add(jsonObject.getString("NAME"));
						result.add(jsonObject.getString("NAME2"));
						result.add(jsonObject.getString("PHOTO"));
						result.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
						result.add(jsonObject.getString("NUM_ALL"));
						result.add(jsonObject.getString("NUM_COMPLETED"));
						result.add(jsonObject.getString("FB_USERID"));
						// This path reads the image type from "IMAGE_TYPE", whereas
						// makeJsonArrayRequest reads "IMAGE_TYPE2".
						result.add(jsonObject.getString("IMAGE_TYPE"));
						result.add(jsonObject.getString("TW_USERID"));
						result.add(jsonObject.getString("TW_PHOTO"));

						arr_following_id.add(jsonObject.getString("FOLLOW_ID"));
						arr_following_username.add(jsonObject.getString("USERNAME"));
						arr_following_firstname.add(jsonObject.getString("NAME"));
						arr_following_lastname.add(jsonObject.getString("NAME2"));
						arr_following_photo.add(jsonObject.getString("PHOTO"));
						arr_followers_followedback.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
						arr_following_added.add(jsonObject.getString("NUM_ALL"));
						arr_following_completed.add(jsonObject.getString("NUM_COMPLETED"));
						arr_fbuserid.add(jsonObject.getString("FB_USERID"));
						arr_imagetype.add(jsonObject.getString("IMAGE_TYPE"));
						arr_twuserid.add(jsonObject.getString("TW_USERID"));
						arr_twphoto.add(jsonObject.getString("TW_PHOTO"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;

		}
	}
	
	/**
	 * Sends a follow request for one user off the main thread. The row's button is swapped for its
	 * spinner until the reply arrives. Inputs are friend id, display name and row position. On
	 * success it updates the row, the stored following count and the progress shown elsewhere.
	 */
	public class Follow_Async extends AsyncTask<String, Void, List<String>> {
		private final Button button;
		private final ProgressBar pb;
		// this task's own list: a click on another row clears the activity's LIST
		private final List<String> LIST = new ArrayList<String>();
		private boolean done = false;
		
		public Follow_Async(Button button, ProgressBar pb) 
		{
			this.button = button;
			this.pb = pb;
		}
		
		protected void onPostExecute(List<String> result) 
		{
			// done is true only when the reply's "success" equals 1. Any exception or other value
			// restores the button and shows an error toast without touching the lists.
			if (!done) {
				button.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				Toast.makeText(Following.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			// Index 0 is the display name and index 1 the row position that execute passed in.
			String name = result.get(0);
			Integer pos = Integer.valueOf(result.get(1));
			
			button.setBackgroundResource(R.drawable.btn_followed);
			button.setText("Unfollow");
			button.setTextColor(Color.parseColor("#5A5A5A"));

			Toast.makeText(Following.this, "You are now following " + name, Toast.LENGTH_SHORT).show();
			// The flag changes without notifyDataSetChanged because the button was already
			// restyled directly. A later getView or click then reads the "Yes".
			arr_followers_followedback.set(pos, "Yes");
			button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			
			// The stored following count goes up by one, and commit writes it synchronously before
			// the five counters are read back for the progress figure.
			int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			SharedPreferences.Editor e = uSharedPreferences.edit();
			e.putInt(SHAREDPREF_NUM_FOLLOWING, sp_num_following + 1);
			e.commit(); 
			int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
			int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
			int sp_num_following2 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
			// Progress_Calculator.count combines the five stored counters, and
			// MainActivity.Refresh_Progress2 receives the total with this activity as context.
			Progress_Calculator pc = new Progress_Calculator();
			int total_progress = pc.count(sp_num_added, sp_num_completed, sp_num_liked, sp_num_following2, sp_num_followers);
			MainActivity.Refresh_Progress2(total_progress, Following.this);
			
			// Only a ProfileActivity instance that is currently registered is told about the
			// change. Otherwise the step is skipped.
			ProfileActivity activityInstance = ProfileActivity.getActivityInstance();
			if (activityInstance != null)
				activityInstance.notifyProfileActivityFollowing("follow");
			
			if (null != mTracker) 
			{
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Follow")
				.setAction("Click")
				.setLabel("Following")
				.build());
			}
		}

		@Override
		protected void onPreExecute() 
		{
			button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<String> doInBackground(String... params) 
		{
			// params_follow is an activity field that each follow or unfollow task replaces with
			// its own list before use.
			try {
				params_follow = new ArrayList<NameValuePair>();
				params_follow.add(new BasicNameValuePair("session_userid",session_userid));
				params_follow.add(new BasicNameValuePair("friend_userid",params[0]));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(add_follow,"POST", params_follow);

				// Stores name and position after the request returns. If the request throws first,
				// LIST stays empty, but done also stays false, so onPostExecute never reads it.
				LIST.add(String.valueOf(params[1]));
				LIST.add(String.valueOf(params[2]));

				try{
					// A reply without "success" leaves done false, and so does a null reply, which
					// throws and is caught by the outer catch.
					done = json.getInt("success") == 1;
				}catch(JSONException e){
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}   
			return LIST; 
		}

	}

	/**
	 * Sends an unfollow request for one user. Inputs are friend id and row position, and the
	 * result list holds that id followed by the position. On success the row shows "Follow" again
	 * and the stored following count goes down by one.
	 */
	public class Unfollow_Async extends AsyncTask<String, Void, List<String>> {
		private final Button button;
		private final ProgressBar pb;
		// this task's own list: a click on another row clears the activity's LIST
		private final List<String> LIST = new ArrayList<String>();
		private boolean done = false;
		public Unfollow_Async(Button button, ProgressBar pb) 
		{
			this.button = button;
			this.pb = pb;
		}
		
		protected void onPostExecute(List<String> result) {
			// Without a reply whose "success" equals 1, the row is restored to its previous look
			// with an error toast, and the lists and counters stay unchanged.
			if (!done) {
				button.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				Toast.makeText(Following.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			button.setBackgroundResource(R.drawable.btn_follow);
			button.setText("Follow");
			button.setTextColor(Color.parseColor("#FFFFFF"));
			// Index 1 of the result is the row position. Setting "No" makes the next click on this
			// row start Follow_Async.
			arr_followers_followedback.set(Integer.valueOf(result.get(1)), "No");
			button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			
			int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			SharedPreferences.Editor e = uSharedPreferences.edit();
			// Decrements the following count with no lower bound, then reads all five counters
			// back and refreshes the progress in the same way Follow_Async does.
			e.putInt(SHAREDPREF_NUM_FOLLOWING, sp_num_following - 1);
			e.commit(); 
			int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
			int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
			int sp_num_following2 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
			Progress_Calculator pc = new Progress_Calculator();
			int total_progress = pc.count(sp_num_added, sp_num_completed, sp_num_liked, sp_num_following2, sp_num_followers);
			MainActivity.Refresh_Progress2(total_progress, Following.this);
			
			ProfileActivity activityInstance = ProfileActivity.getActivityInstance();
			if (activityInstance != null)
				activityInstance.notifyProfileActivityFollowing("unfollow");
		}
		@Override
		protected void onPreExecute() 
		{
			button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected List<String> doInBackground(String... params) 
		{
			try 
			{
				// The same request shape as Follow_Async, sent to the unfollow endpoint.
				params_follow = new ArrayList<NameValuePair>();
				params_follow.add(new BasicNameValuePair("session_userid",session_userid));
				params_follow.add(new BasicNameValuePair("friend_userid",params[0]));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(unfollow,"POST", params_follow);

				// Both values are stored only after the request returns, so a thrown request
				// leaves LIST empty with done false.
				LIST.add(String.valueOf(params[0]));
				LIST.add(String.valueOf(params[1]));

				try{
					done = json.getInt("success") == 1;
				}catch(JSONException e){
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}   
			return LIST;
		}

	}

}
