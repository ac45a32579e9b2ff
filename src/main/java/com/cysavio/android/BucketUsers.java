/*
 * Shows the users who added, completed or liked one bucket-list goal, chosen by the "list" extra,
 * and lets the signed-in user follow or unfollow each of them. onCreate reads the goal id and list
 * kind, builds the list view with a load-more footer and requests the first page of 40 rows; the
 * scroll listener asks for further pages until a short response marks the list finished. Each
 * response is appended to thirteen parallel lists indexed by row, which MyAdapter reads directly
 * to draw rows. Follow and unfollow clicks run background tasks that post to the server and, on
 * success, flip the row's flag, adjust the stored following counter and refresh the main screen's
 * progress. A static instance lets other screens push follow changes back through
 * notifyBucketUsersAboutFollowUnfollow.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketUsers extends Activity {
	String id;
	String username;
	String photo;
	String bucketname;
	String bucketid;
	String list;
	String session_userid;
	String image_type;
	SessionManager session;
	Integer added;
	Integer completed;
	Integer points;
	ListView lv;
	LinearLayout loading_ll;
	LinearLayout tv_noone_ll;
	LinearLayout llMain;
	TextView txt_name;
	TextView txt_added;
	TextView txt_completed;
	TextView tv_addedby;
	TextView tv_following_note;
	TextView tv_noone;
	MyAdapter myadapter;
	ProgressBar pb;
	/**
	 * Set in onCreate to the most recent instance; getActivityInstance hands it out so other
	 * screens can call notifyBucketUsersAboutFollowUnfollow on this screen.
	 */
	static BucketUsers activityInstance;
	Tracker mTracker;
	private static SharedPreferences mSharedPreferences;
	DisplayImageOptions options;
	/**
	 * Offset and row count for the first page only; later pages derive their offset from the list
	 * view's item count instead.
	 */
	int num_loadstart;
	int num_loadfinish;
	int lastPos;
	String you_are_now_following = "";
	AlertDialog.Builder alertDialogBuilder;
	
	/**
	 * Default shared preferences holding the signed-in user's activity counters; the follow tasks
	 * read and rewrite the following count here.
	 */
	private static SharedPreferences uSharedPreferences;
	
	private String USER_SHAREDPREFERENCES = "usp";
	/**
	 * Keys for the five counters that Progress_Calculator.count combines into the progress value
	 * shown on the main screen.
	 */
	private String SHAREDPREF_NUM_ADDED = "num_added";
	private String SHAREDPREF_NUM_COMPLETED = "num_completed";
	private String SHAREDPREF_NUM_LIKED = "num_liked";
	private String SHAREDPREF_NUM_FOLLOWING = "num_following";
	private String SHAREDPREF_NUM_FOLLOWERS = "num_followers";
	
	JSONArray jArray;
	InputStream is = null;
	static 	String Bresult = "";
	private static String list_users_who_added_the_bucket = "http://api.example/BucketList/list_users_who_added_the_bucket2.php";
	private static String list_users_who_did_the_bucket = "http://api.example/BucketList/list_users_who_did_the_bucket2.php";
	private static String list_users_who_liked_the_bucket = "http://api.example/BucketList/list_users_who_liked_the_bucket2.php";
	private static String add_follow = "http://api.example/BucketList/follow.php";
	private static String unfollow = "http://api.example/BucketList/unfollow.php";
	
	SharedPreferences sharedPreferences;
	
	
	/**
	 * Parallel lists, one entry per row: every response appends to all thirteen in the same order,
	 * so index i in each list describes the same user. A new field must be appended in that same
	 * loop, or positions drift apart.
	 */
	ArrayList<String> arr_users_id;
	ArrayList<String> arr_users_username;
	ArrayList<String> arr_users_firstname;
	ArrayList<String> arr_users_lastname;
	ArrayList<String> arr_users_photo;
	ArrayList<String> arr_users_followed;
	ArrayList<String> arr_users_numadded;
	ArrayList<String> arr_users_numcompleted;
	ArrayList<String> arr_users_recentbucket;
	ArrayList<String> arr_users_fbuserid;
	ArrayList<String> arr_users_imagetype;
	ArrayList<String> arr_users_twuserid;
	ArrayList<String> arr_users_twphoto;
	
	String[] str_arr_buckets;
	ArrayList<NameValuePair> params_follow;
	
	ArrayList<NameValuePair> array_bucket;
	ImageLoader imageLoader;
	
	View loadMoreView;

	
	/**
	 * Cleared on every follow button click; the follow tasks keep their own result lists.
	 */
	List<String> LIST = new ArrayList<String>();
 	private static final int YOURPROFILE = 1;
 	private static final int BACK_FROM_YOURPROFILE = 100;
 	
 	ActionBar actionBar;
	
 	/**
 	 * True while a page request is in flight; both scroll triggers check it so one scroll does not
 	 * queue duplicate requests. A parsed response or an error clears it.
 	 */
 	boolean loadingMore=false;
 	/**
 	 * Set once the server returns a short response; after that the footer is removed and no
 	 * further pages are requested.
 	 */
 	boolean all_items_downloaded = false;
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called before setContentView because setActionBarTitle also assigns the actionBar field
		// used on the next lines; the title is replaced below once the list kind is known.
		setActionBarTitle("Bucket added by");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon);
		
		setContentView(R.layout.bucketusers);

		lv = (ListView)findViewById(R.id.listView);
		
		// The footer row sits under the last user while more pages may exist; it counts in the
		// list's totalItemCount, which the paging offset relies on.
		LayoutInflater inflater = (LayoutInflater) getSystemService(BucketUsers.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
		lv.addFooterView(loadMoreView);
			
		activityInstance = this;

		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		
		// Id of the signed-in user, sent with every request and compared against row ids to hide
		// the follow button on the user's own row.
		session_userid = user.get("demo_userid");
		
		mSharedPreferences = getSharedPreferences(TwitterConst.PREFERENCE_NAME, MODE_PRIVATE);
		
		uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		
		AppController application = (AppController) getApplication();
	    mTracker = application.getDefaultTracker();
		
		int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
		int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
		int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
		int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
		int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
		
		// The launching intent supplies "bucketid" and "list"; list must be added, done or liked,
		// and it picks both the title and the endpoint.
		Bundle b = getIntent().getExtras();

		if (b != null) {
			bucketid = b.getString("bucketid");
			list = b.getString("list");
		
		}
		
		if (list.equals("added")) {
			setActionBarTitle("Doing");
		} else if (list.equals("done")) {
			setActionBarTitle("Done");
		} else if (list.equals("liked")) {
			setActionBarTitle("Likes");
		}
 		
 		// Shared settings for every row avatar: a placeholder for empty or failed URLs, memory and
 		// disk caching, RGB_565 bitmaps to halve memory per pixel, and a 500 ms fade-in.
 		options = new DisplayImageOptions.Builder()
 				.showImageForEmptyUri(R.drawable.noimage)
 				.showImageOnFail(R.drawable.noimage)
 				.cacheOnDisc(true)
 				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
 				.displayer(new FadeInBitmapDisplayer(500))
 				.cacheInMemory(true)
 				.bitmapConfig(Bitmap.Config.RGB_565)
 				.build();
 		
		// Until the first response arrives only the loading layout with its spinner is visible;
		// the main layout stays hidden.
		pb = (ProgressBar) findViewById(R.id.users_progressbar);
		loading_ll = (LinearLayout) findViewById(R.id.users_loading_layout);
		loading_ll.setVisibility(View.VISIBLE);
		llMain = (LinearLayout) findViewById(R.id.users_llMain);
		llMain.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		
		tv_noone_ll = (LinearLayout) findViewById(R.id.bucketusers_noone_layout);
		tv_noone_ll.setVisibility(View.GONE);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		
		tv_noone = (TextView) findViewById(R.id.tv_noone);
		tv_noone.setVisibility(View.GONE);

		tv_noone.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
		

		arr_users_id = new ArrayList<String>();
		arr_users_username = new ArrayList<String>();
		arr_users_firstname = new ArrayList<String>();
		arr_users_lastname = new ArrayList<String>();
		arr_users_photo = new ArrayList<String>();
		arr_users_followed = new ArrayList<String>();
		arr_users_numadded = new ArrayList<String>();
		arr_users_numcompleted = new ArrayList<String>();
		arr_users_recentbucket = new ArrayList<String>();
		arr_users_fbuserid = new ArrayList<String>();
		arr_users_imagetype = new ArrayList<String>();
		arr_users_twuserid = new ArrayList<String>();
		arr_users_twphoto = new ArrayList<String>();
		
		// The action bar stays hidden until a response or an error comes back, when those
		// callbacks show it again.
		actionBar.hide();
		
		num_loadstart = 0;
		num_loadfinish = 40;
		// Without a connection no request is made, so the loading spinner stays on screen.
		if (CheckNetwork.isInternetAvailable(this)) {
			makeJsonArrayRequest(list, String.valueOf(num_loadstart), String.valueOf(num_loadfinish));
		} else {
			Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				  // lastInScreen is one past the last visible index; equal to totalItemCount means
				  // the footer is on screen. Example: 40 users plus the footer give totalItemCount
				  // 41, so the next request asks for offset 40 and 40 more rows.
				  int lastInScreen = firstVisibleItem + visibleItemCount;
				  if((lastInScreen == totalItemCount )) {
					    /*** In this way I detect if there's been a scroll which has completed ***/
					    /*** do the work for load more date! ***/ 
					  if (all_items_downloaded) {
						  lv.removeFooterView(loadMoreView);
					  } else {
						  if (!loadingMore) 
							  makeJsonArrayRequest(list, String.valueOf(totalItemCount-1), String.valueOf(40));
					  }
					  
				  } 
				  
				  // Prefetch: the next page starts loading once fewer than 5 items remain below
				  // the visible ones, skipping the empty list seen before the first page arrives.
				  if((totalItemCount-lastInScreen) <5 && !loadingMore && totalItemCount!=0 && !all_items_downloaded){
					  makeJsonArrayRequest(list, String.valueOf(totalItemCount-1), String.valueOf(40));
				     
				  } 
				  
				  lastPos = lv.getLastVisiblePosition();
				 
			  }
			  @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
	}

	public static BucketUsers getActivityInstance(){
		
		return activityInstance;
		
	}
	
	/**
	 * Requests one page of users for the given list kind, posting session user id, goal id, start
	 * and finish as form fields through the app's Volley queue. The response handler appends rows,
	 * swaps the loading layout for the list and shows the empty message when no row exists; a body
	 * of 10 characters or fewer is taken as the end of the list.
	 */
	private void makeJsonArrayRequest(final String list, final String start, final String finish) {
		
		// Set before the request is queued so scroll events that arrive meanwhile do not start
		// another one.
		loadingMore = true;
		
		String loadusers = "";
		
		// An unrecognised list kind leaves loadusers empty.
		if (list.equals("added")) {
			loadusers = list_users_who_added_the_bucket;
		} else if (list.equals("done")) {
			loadusers = list_users_who_did_the_bucket;
		} else if (list.equals("liked")) {
			loadusers = list_users_who_liked_the_bucket;
		}
		
		
		StringRequest postReq = new StringRequest(Request.Method.POST, loadusers, new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	// Bodies of 10 characters or fewer, such as an empty JSON array, mean the
			    	// server has no more rows.
			    	if (response.length() > 10) {
						
						try {
							
							// The body is an array of arrays of user objects; every object of
							// every inner array becomes one row, so the inner grouping has no
							// effect on order beyond concatenation.
							jArray = new JSONArray(response);
							
							for (int i = 0; i < jArray.length(); i++) {
								JSONArray innerJsonArray = jArray.getJSONArray(i);
								for (int j = 0; j < innerJsonArray.length(); j++) {
									JSONObject jsonObject = innerJsonArray.getJSONObject(j);	
									arr_users_id.add(jsonObject.getString("ID"));
									arr_users_username.add(jsonObject.getString("USERNAME"));
									arr_users_firstname.add(jsonObject.getString("NAME"));
									arr_users_lastname.add(jsonObject.getString("NAME2"));
									arr_users_photo.add(jsonObject.getString("PHOTO"));
									arr_users_followed.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
									arr_users_numadded.add(jsonObject.getString("NUM_ALL"));
									arr_users_numcompleted.add(jsonObject.getString("DONE"));
									arr_users_recentbucket.add(jsonObject.getString("REC"));
									arr_users_fbuserid.add(jsonObject.getString("FB_USERID"));
									arr_users_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));
									arr_users_twuserid.add(jsonObject.getString("TW_USERID"));
									arr_users_twphoto.add(jsonObject.getString("TW_PHOTO"));
								
								}
								     
							}

							pb.setVisibility(View.GONE);
							loading_ll.setVisibility(View.GONE);
							llMain.setVisibility(View.VISIBLE);
							
							// Reached when the first page parsed but held no users; the message
							// names the action matching the list kind.
							if (arr_users_id.size() < 1) {
								//Not even one user
							
								if (list.equals("added")) {
									tv_noone_ll.setVisibility(View.VISIBLE);
									tv_noone.setVisibility(View.VISIBLE);
									tv_noone.setText("This goal has not been added by anyone. Be the first to add it!");
								} else if (list.equals("done")) {
									tv_noone_ll.setVisibility(View.VISIBLE);
									tv_noone.setVisibility(View.VISIBLE);
									tv_noone.setText("This goal has not been completed by anyone. Be the first to complete it!");
								} else if (list.equals("liked")) {
									tv_noone_ll.setVisibility(View.VISIBLE);
									tv_noone.setText("This goal has not been liked by anyone. Be the first to like it!");
									tv_noone.setVisibility(View.VISIBLE);
								}
							}
							
							// While the total is at most 40 rows a new adapter is built over the
							// shared lists and set; past that the existing adapter already holds
							// the same list objects, so notifying it shows the appended rows.
							if (arr_users_id.size() < 41) {
								myadapter = new MyAdapter(BucketUsers.this, arr_users_id, arr_users_username, arr_users_firstname, arr_users_lastname, arr_users_photo, arr_users_followed, arr_users_numadded, arr_users_numcompleted, arr_users_fbuserid, arr_users_imagetype, arr_users_twuserid, arr_users_twphoto);
								lv.setAdapter(myadapter);
							} else {
								myadapter.notifyDataSetChanged();
							}
							
							
							
							loadingMore = false;
							
							actionBar.show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						// Removing the footer here also stops the scroll listener's end-of-list
						// branch from asking for more.
						all_items_downloaded = true;
						lv.removeFooterView(loadMoreView);
						
						// Only when nothing was ever loaded is the empty message shown and the
						// loading layout dismissed; otherwise the rows already on screen stay as
						// they are.
						if (arr_users_id.size() < 1) {
							//Not even one user
						
							if (list.equals("added")) {
								tv_noone_ll.setVisibility(View.VISIBLE);
								tv_noone.setVisibility(View.VISIBLE);
								tv_noone.setText("This goal has not been added by anyone. Be the first to add it!");
							} else if (list.equals("done")) {
								tv_noone_ll.setVisibility(View.VISIBLE);
								tv_noone.setVisibility(View.VISIBLE);
								tv_noone.setText("This goal has not been completed by anyone. Be the first to complete it!");
							} else if (list.equals("liked")) {
								tv_noone_ll.setVisibility(View.VISIBLE);
								tv_noone.setText("This goal has not been liked by anyone. Be the first to like it!");
								tv_noone.setVisibility(View.VISIBLE);
							}
							
							pb.setVisibility(View.GONE);
							loading_ll.setVisibility(View.GONE);
							actionBar.show();
						}
					}
			    }
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
			    	// Clearing the flag lets the next scroll retry the same page.
			    	loadingMore = false;
			    	pb.setVisibility(View.GONE);
			    	loading_ll.setVisibility(View.GONE);
			    	actionBar.show();
			    	Toast.makeText(BucketUsers.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			    }
			}
			) {
				    @Override
				    protected Map<String, String> getParams() {
				        
				    	// All values go as strings; every page after the first sends 40 as finish.
				    	Map<String, String>  params = new HashMap<String, String>();
				        params.put("session_userid", session_userid);
				        params.put("bucketid", bucketid);
				        params.put("start", start);
				        params.put("finish", finish);

				        return params;
				    }
		};
		
		// Caching is off, so a repeated page request always goes to the server.
		postReq.setShouldCache(false);
		
		AppController.getInstance().addToRequestQueue(postReq);
		
        		
	}
	
	/**
	 * Replaces session_userid with the value stored in default shared preferences, or an empty
	 * string when none is stored.
	 */
	public void LoadSessionUserID() {
		
		sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext());
		
		session_userid = sharedPreferences.getString("session_userid", "");

		
	}
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back; every item is reported as handled because true is always
        // returned.
        switch(item.getItemId()) {
            case android.R.id.home:
            	
            	super.onBackPressed();

            	break;

        }

        return true;
    }
	
	/**
	 * Sets the action bar title in a custom typeface and, when the platform's internal title view
	 * can be found, makes it white at size 26. It also stores getActionBar() in the actionBar
	 * field that onCreate and the callbacks use afterward.
	 */
	public void setActionBarTitle(String t) {
	    SpannableString s = new SpannableString(t);
	                s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    actionBar = getActionBar();

	    // getIdentifier returns 0 when no such id exists, and then the colour and size step is
	    // skipped.
	    final int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

	    actionBar.setTitle(s);

	    if (actionBarTitleId > 0) {

	      final TextView title = (TextView) findViewById(actionBarTitleId);

	      if (title != null) {      
	        title.setTextColor(Color.WHITE);
	        title.setTextSize(26);
	      }
	    }

	  }


	/**
	 * Draws one row per entry of the shared parallel lists; getCount follows arr_id, so every
	 * other list must hold at least as many entries.
	 */
	public class MyAdapter extends BaseAdapter {

		public String[] description;
		public String[] title;
		ArrayList<Bitmap> imageId;
		ArrayList<String> arr_id = new ArrayList<String>();
		ArrayList<String> arr_name = new ArrayList<String>();
		ArrayList<String> arr_firstname = new ArrayList<String>();
		ArrayList<String> arr_lastname = new ArrayList<String>();
		ArrayList<String> arr_photo = new ArrayList<String>();
		ArrayList<String> arr_numadded = new ArrayList<String>();
		ArrayList<String> arr_numcompleted = new ArrayList<String>();
		ArrayList<String> arr_follow = new ArrayList<String>();
		ArrayList<String> arr_users_fbuserid = new ArrayList<String>();
		ArrayList<String> arr_users_imagetype = new ArrayList<String>();
		ArrayList<String> arr_users_twuserid = new ArrayList<String>();
		ArrayList<String> arr_users_twphoto = new ArrayList<String>();

		public Activity context;
		public LayoutInflater inflater;

		/**
		 * Keeps references to the activity's lists, not copies, which is why appending to them and
		 * calling notifyDataSetChanged is enough to show new rows.
		 */
		public MyAdapter(Activity context, ArrayList<String> arr_id, ArrayList<String> arr_name, ArrayList<String> arr_firstname, ArrayList<String> arr_lastname, ArrayList<String> arr_photo, ArrayList<String> arr_follow, ArrayList<String> arr_numadded, ArrayList<String> arr_numcompleted, ArrayList<String> arr_users_fbuserid, ArrayList<String> arr_users_imagetype, ArrayList<String> arr_users_twuserid, ArrayList<String> arr_users_twphoto) {
			super();
			this.context = context;
			this.arr_id = arr_id;
			this.arr_name = arr_name;
			this.arr_firstname = arr_firstname;
			this.arr_lastname = arr_lastname;
			this.arr_photo = arr_photo;

			this.arr_numadded = arr_numadded;
			this.arr_numcompleted = arr_numcompleted; 
			this.arr_follow =  arr_follow;
			this.arr_users_fbuserid = arr_users_fbuserid;
			this.arr_users_imagetype = arr_users_imagetype;
			this.arr_users_twuserid = arr_users_twuserid;
			this.arr_users_twphoto = arr_users_twphoto;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return arr_id.size();
		}

		/**
		 * Rows are read by position straight from the lists, so getItem and getItemId return fixed
		 * placeholders.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches a row's child views on the row itself so recycled rows skip findViewById.
		 */
		public class ViewHolder {

			TextView txtBuckets;
			TextView txtName;
			ImageView image;
			TextView txtCompleted;
			TextView txtAdded;
			TextView tv_recent_bucket;
			LinearLayout row;
			Button btn_follow;
			ProgressBar save_follow_progress;
			

		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			// A new row is inflated and wired only when the list has none to recycle; fonts are
			// applied once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.users_list_item_recent_bucket4, null);

				
				holder.image = (ImageView) convertView.findViewById(R.id.iv_follow);
				
				holder.txtName = (TextView) convertView.findViewById(R.id.tv_name_follow);
				holder.txtAdded = (TextView) convertView.findViewById(R.id.tv_buckets);
				holder.txtCompleted = (TextView) convertView.findViewById(R.id.tv_done);
				holder.tv_recent_bucket = (TextView) convertView.findViewById(R.id.tv_recent_bucket);
				holder.save_follow_progress = (ProgressBar)convertView.findViewById(R.id.save_follow_progress);
				holder.row = (LinearLayout) convertView.findViewById(R.id.lineItem);

				holder.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);
				
				holder.txtName.setTypeface(Typeface.createFromAsset(BucketUsers.this.getAssets(), "fonts/Roboto-Regular.otf"));
				holder.txtAdded.setTypeface(Typeface.createFromAsset(BucketUsers.this.getAssets(), "fonts/Roboto-Light.otf"));
				holder.txtCompleted.setTypeface(Typeface.createFromAsset(BucketUsers.this.getAssets(), "fonts/Roboto-Light.otf"));
				holder.tv_recent_bucket.setTypeface(Typeface.createFromAsset(BucketUsers.this.getAssets(), "fonts/Roboto-Light.otf"));
				holder.btn_follow.setTypeface(Typeface.createFromAsset(BucketUsers.this.getAssets(), "fonts/Roboto-Light.otf"));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last name is appended only when non-empty, so a missing one leaves no trailing
			// space.
			if (arr_lastname.get(position).length() > 0) {
				holder.txtName.setText(arr_firstname.get(position) + " " + arr_lastname.get(position));
			} else {
				holder.txtName.setText(arr_firstname.get(position));
			}
			
			holder.txtAdded.setText(arr_numadded.get(position));
			holder.txtCompleted.setText("(" + arr_numcompleted.get(position) + ")");
			// Reads the activity's recent-goal list directly; the adapter keeps no list of its own
			// for it.
			holder.tv_recent_bucket.setText(arr_users_recentbucket.get(position));

			
			//LOAD IMAGE FORM FACEBOOK/TWITTER/EMAIL
			//FACEBOOK
			if (arr_users_imagetype.get(position).equals("facebook")) {
				
				imageLoader.displayImage("https://graph.facebook.com/" + arr_users_fbuserid.get(position) + "/picture?type=large", holder.image, options);
				
			//TWITTER
				
			} else if (arr_users_imagetype.get(position).equals("twitter")) {
				
				imageLoader.displayImage(arr_users_twphoto.get(position), holder.image, options);

			}
			
			//EMAIL
			else if (arr_users_imagetype.get(position).equals("email")) {
				
				// Both "noimage" and an empty path fall back to the bundled placeholder instead of
				// a server URL.
				if (arr_photo.get(position).equals("noimage") || arr_photo.get(position).equals("")) {
					imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
				} else {
					imageLoader.displayImage("http://api.example/BucketList/" + arr_photo.get(position), holder.image, options);
				}
				
			}
			
			// The server sends the text "null" when a user has no recent goal; it is shown as a
			// dash.
			if (arr_users_recentbucket.get(position).equals("null")) {
				holder.tv_recent_bucket.setText("-");
			}
			
			// Only the exact string Yes counts as followed; any other value shows the Follow
			// state.
			if (arr_follow.get(position).equals("Yes")) {
				holder.btn_follow.setBackgroundResource(R.drawable.btn_followed);
				holder.btn_follow.setText("Unfollow");
				holder.btn_follow.setTextColor(Color.parseColor("#5A5A5A"));
			} else {
				holder.btn_follow.setBackgroundResource(R.drawable.btn_follow);
				holder.btn_follow.setText("Follow");
				holder.btn_follow.setTextColor(Color.parseColor("#FFFFFF"));
			}


			// Captured so the task started by this click updates this row's own button and
			// spinner.
			final Button thisButton = holder.btn_follow;
			final ProgressBar thispb = holder.save_follow_progress;

			holder.save_follow_progress.setVisibility(View.GONE);

			holder.btn_follow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					

					LIST.clear();
					
					if (CheckNetwork.isInternetAvailable(BucketUsers.this)) {
						// The flag is read at click time, so a state already flipped by an earlier
						// task picks the opposite action. Follow passes id, full name and
						// position; Unfollow passes id and position.
						if (arr_follow.get(position).equals("Yes")) {
							new Unfollow_Async(thisButton, thispb).execute(arr_id.get(position), String.valueOf(position));
					
						} else {
							new Follow_Async(thisButton, thispb).execute(arr_id.get(position), arr_firstname.get(position) +  " " + arr_lastname.get(position), String.valueOf(position));
						
						}
					} else {
						Toast.makeText(BucketUsers.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					}

				}
			
				
			});
			
			// INVISIBLE rather than GONE keeps the row layout unchanged on the signed-in user's
			// own row.
			if (!arr_id.get(position).equals(session_userid)) {
				holder.btn_follow.setVisibility(View.VISIBLE);
			} else {
				holder.btn_follow.setVisibility(View.INVISIBLE);
			}

			//OPEN THE PROFILE IF CLICK
			holder.row.setOnClickListener(new View.OnClickListener() {

					@Override
			   public void onClick(View v) {
						
					
					if (CheckNetwork.isInternetAvailable(BucketUsers.this)) {
						
						// The signed-in user's own row opens their profile; any other row opens
						// that user's profile, started for a result under YOURPROFILE.
						if (session_userid.equals(arr_id.get(position))) {
							//GOTO ProfileActivity
							
							Intent intent = new Intent(BucketUsers.this, ProfileActivity.class);
							startActivity(intent);
						} else {
							//GOTO YourProfileActivity
							
							Intent gotoYourProfile = new Intent(BucketUsers.this, YourProfileActivity.class);
							gotoYourProfile.putExtra("userid", arr_id.get(position));

							startActivityForResult(gotoYourProfile, YOURPROFILE);
						}
					} else {
						Toast.makeText(BucketUsers.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					}
			   }
			});

			return convertView;
		}

	}
	
	
	/**
	 * Posts a follow request for one user. Arguments are the user's id, display name and row
	 * position; the result list carries name then position so onPostExecute can toast the name and
	 * update the right row.
	 */
	public class Follow_Async extends AsyncTask<String, Void, List<String>> {
		
		private final Button button;
		private final ProgressBar pb;
		// this task's own list: a click on another row clears the activity's LIST
		private final List<String> LIST = new ArrayList<String>();
		/**
		 * True only when the server's JSON has success equal to 1; any exception leaves it false
		 * and the row falls back to its button with a retry toast.
		 */
		private boolean done = false;

		 
	    public Follow_Async(Button button, ProgressBar pb)
	    {
	        this.button = button;
	        this.pb = pb;
	    }
	    

	    protected void onPostExecute(final List<String> result) {
	    	if (!done) {
	    		button.setVisibility(View.VISIBLE);
	    		pb.setVisibility(View.GONE);
	    		Toast.makeText(BucketUsers.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	    		return;
	    	}

	    	// Position of the clicked row, used to mark its followed flag so a recycled view
	    	// redraws as Unfollow.
	    	Integer pos = Integer.valueOf(result.get(1));
	    	
	    	button.setBackgroundResource(R.drawable.btn_followed);
	    	button.setText("Unfollow");
	    	button.setTextColor(Color.parseColor("#5A5A5A"));

	    	
			Toast.makeText(BucketUsers.this, "You are now following " + result.get(0), Toast.LENGTH_SHORT).show();
			
			arr_users_followed.set(pos, "Yes");

	    	button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			
		
			// Raises the stored following count by one, then rereads all five counters to
			// recompute the main screen's progress. Example: counters 3, 1, 0, 2, 5 become 3, 1,
			// 0, 3, 5 before count is called.
			int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			
			SharedPreferences.Editor e = uSharedPreferences.edit();
    		e.putInt(SHAREDPREF_NUM_FOLLOWING, sp_num_following + 1);
			e.commit();
			
			int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
			int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
			sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
			
			Progress_Calculator pc = new Progress_Calculator();
			MainActivity.Refresh_Progress2(pc.count(sp_num_added, sp_num_completed, sp_num_liked, sp_num_following, sp_num_followers), BucketUsers.this);
			MainActivity mainActivity = MainActivity.getActivityInstance();
			
			// The main screen is only told about the change when its instance is still available.
			if (mainActivity != null) {
				mainActivity.onFollowSelected(0);
			}
			
			if (mTracker != null) {
				mTracker.send(new HitBuilders.EventBuilder()
	                	.setCategory("Follow")
	                	.setAction("Click")
	                	.setLabel("BucketUsers")
	                	.build());
			}
			
			
	    }

	    
	    /**
	     * Runs on the main thread before the request: the button is swapped for the spinner so a
	     * second click cannot start while this one runs.
	     */
	    protected void onPreExecute() {
	    	button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
	    }

	    
	    /**
	     * Runs off the main thread; only the network call and the result list are built here, and
	     * all view changes wait for onPostExecute.
	     */
	    protected List<String> doInBackground(String... params_dep) {
			
	    	try
	        {
	    		
	    		params_follow = new ArrayList<NameValuePair>();
	    		params_follow.add(new BasicNameValuePair("session_userid", session_userid));
	    		params_follow.add(new BasicNameValuePair("friend_userid", params_dep[0]));

	            JSONParser jsonParser = new JSONParser();
	            JSONObject json = jsonParser.makeHttpRequest(add_follow, "POST", params_follow);

	            LIST.add(String.valueOf(params_dep[1]));
	            LIST.add(String.valueOf(params_dep[2]));

				try {
					
					done = json.getInt("success") == 1;
					
				} catch (JSONException e) {}
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			return LIST;
			 
		}

	}
	

	/**
	 * Mirror of Follow_Async for the unfollow endpoint. It takes id and position, so the position
	 * is again result index 1; it sends no analytics event.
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
	    	if (!done) {
	    		button.setVisibility(View.VISIBLE);
	    		pb.setVisibility(View.GONE);
	    		Toast.makeText(BucketUsers.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	button.setBackgroundResource(R.drawable.btn_follow);
	    	button.setText("Follow");
	    	button.setTextColor(Color.parseColor("#FFFFFF"));
	        
	    	// Marks the row as not followed so a redraw shows the Follow button.
	    	arr_users_followed.set(Integer.valueOf(result.get(1)), "No");
	    	


	    	button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			
			// Lowers the stored following count by one, then rereads all five counters for the
			// progress refresh, in the same order as the follow task.
			int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			
			SharedPreferences.Editor e = uSharedPreferences.edit();
    		e.putInt(SHAREDPREF_NUM_FOLLOWING, sp_num_following - 1);
			e.commit();
			
			int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
			int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
			sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
			
			Progress_Calculator pc = new Progress_Calculator();
			MainActivity.Refresh_Progress2(pc.count(sp_num_added, sp_num_completed, sp_num_liked, sp_num_following, sp_num_followers), BucketUsers.this);
			
			MainActivity mainActivity = MainActivity.getActivityInstance();
			if (mainActivity != null) {
				mainActivity.onFollowSelected(0);
			}
	    }

	    
	    protected void onPreExecute() {
	    	button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
	    }

	    
	    /**
	     * Same request shape as the follow task, with the friend's id as friend_userid; the result
	     * list holds id then position.
	     */
	    protected List<String> doInBackground(String... params_dep) {
			try
	        {
	    		
	    		params_follow = new ArrayList<NameValuePair>();
	    		params_follow.add(new BasicNameValuePair("session_userid", session_userid));
	    		params_follow.add(new BasicNameValuePair("friend_userid", params_dep[0]));

	            JSONParser jsonParser = new JSONParser();
	            JSONObject json = jsonParser.makeHttpRequest(unfollow, "POST", params_follow);

	            LIST.add(String.valueOf(params_dep[0]));
	            LIST.add(String.valueOf(params_dep[1]));

				try {
					
					done = json.getInt("success") == 1;
					
				} catch (JSONException e) {}
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			return LIST;
		}
	}
	
	/**
	 * Lets other screens update a row after a follow change made elsewhere: finds the first row
	 * with the given user id and sets its flag to Yes for follow or No for unfollow. 100000000
	 * marks not found; in that case, or for any other action, the list is left untouched.
	 */
	public void notifyBucketUsersAboutFollowUnfollow(String userid, String action) {
		int posi = 100000000 ;
		for (int i = 0 ; i < arr_users_id.size(); i++ ) {
			if (arr_users_id.get(i).equals(userid)) {
				posi = i;
				break;
			}
		}
		if (posi != 100000000 ) {
			if (action.equals("follow")) {
				arr_users_followed.set(posi, "Yes");
			} else if (action.equals("unfollow")) {
				arr_users_followed.set(posi, "No");
			} else {
				return;
			}
			// Redraws visible rows so the button text matches the new flag.
			myadapter.notifyDataSetChanged();
		}
	}
	
	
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
	  public void onResume(){
		  super.onResume();

		// GAnalytics
		  if (mTracker != null) {
			  // A screen view is sent on every resume, not only the first, and advertising id
			  // collection is switched on each time.
			  mTracker.setScreenName("BucketUsers");
			  mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			  mTracker.enableAdvertisingIdCollection(true);

		  }

	  }
	  
}
