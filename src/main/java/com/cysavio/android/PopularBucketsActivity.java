/*
 * Shows a grid of popular goals that a server returns in pages, and lets the signed-in user like,
 * unlike, add or remove each goal from its tile. Each goal's data sits at the same index in a set
 * of parallel string lists: downloads append to them, the adapter reads them, and button handlers
 * change them in place. Like and add requests update the tile before the server answers and put
 * the old values back through Undo_Change if the request fails. Successful requests adjust
 * counters in default SharedPreferences and refresh the progress shown through MainActivity.
 * Scrolling near the end fetches the next page, and a panel over each tile leads to the goal's
 * profile screen.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * Holds all grid state itself; the inner ImageAdapter and AsyncTask classes are non-static, so
 * they read and write this instance's lists and flags directly.
 */
public class PopularBucketsActivity extends Activity{
	
    SharedPreferences sharedPreferences;
	
	GridView listView;
	LinearLayout loadingLayout;
	
	Animation fadeIn,fadeInFast,fadeOut;
	
	/**
	 * Key of the integer flag that every JSON reply here is checked for. Only the value 1 counts
	 * as success, and a missing key leaves the local default of 0, which is handled as a refusal.
	 */
	private static final String TAG_SUCCESS = "success";
	Typeface RobotoRegular,RobotoLight,RobotoBold;
	String CheckNewBucketResult,gridResult,kellett;
	ActionBar actionBar;
	AlertDialog.Builder alertDialogBuilder;
	
	DisplayImageOptions options;
	
	JSONArray jArray;
	InputStream is = null;
	private static SharedPreferences mSharedPreferences;
	
	 /**
	  * Default SharedPreferences holding the user's added, completed, liked, following and
	  * followers counters under the SHAREDPREF_ keys below. The request callbacks read and rewrite
	  * them. The field is static, so each onCreate replaces the shared reference.
	  */
	 private static SharedPreferences uSharedPreferences;
	JSONParser jsonParser = new JSONParser(); 
	/**
	 * Endpoint that returns one page of goals. Both DownloadBuckets_Volley and
	 * gridBackgroundAsyncTask post to it.
	 */
	private static String popular_buckets = "http://www.bucketlist.example/BucketList/popular_buckets.php";
	private String like_bucket = "http://www.bucketlist.example/BucketList/like_bucket.php";
	private String unlike_bucket = "http://www.bucketlist.example/BucketList/unlike_bucket.php";
	private String add_bucket = "http://www.bucketlist.example/BucketList/add_bucket.php";
	private String remove_bucket = "http://www.bucketlist.example/BucketList/remove_bucket.php";
	/**
	 * Queried by CheckIfBucketStillExists for a fresh user count before it opens a goal whose
	 * local added count is exactly 1.
	 */
	private String check_num_users_for_bucket = "http://www.bucketlist.example/BucketList/check_num_users_for_bucket.php";
	
	/**
	 * Shared by both remove-confirmation branches in the adapter. Each click replaces it with a
	 * new Dialog, and the dismiss calls act on whichever dialog was created last.
	 */
	Dialog dialog_removegoal;
	
	/**
	 * Parallel lists: entry i of each list describes the goal at grid position i, stored as a
	 * string exactly as the server sent it. Downloads append to every list in the same order, and
	 * the adapter and click handlers index them by position, so all lists must keep equal length.
	 * Counts are parsed with Integer.valueOf or parseInt when they change, and flags are compared
	 * against "Yes".
	 */
	ArrayList<String> bImageList;
	ArrayList<String> bNameList;
	ArrayList<String> bLikedList;
	ArrayList<String> bAddedList;
	ArrayList<String> bIDList;
	ArrayList<String> bDoneList;
	ArrayList<String> bDidUserLikeList;
	ArrayList<String> bDidUserAddList;
	ArrayList<String> bDidUserCompleteList;
	ArrayList<String> bOrigCreatedList;
	
	/**
	 * Records whether the hover panel of position i is open. One false entry is appended per
	 * downloaded goal so this list stays aligned with the string lists, and getView uses it to
	 * restore the panel on recycled views.
	 */
	ArrayList<Boolean> itemHaveClickedList;

	ArrayList<NameValuePair> buckets_like, buckets_add;
	/**
	 * Request body for CheckIfBucketStillExists; doInBackground replaces it with a fresh list on
	 * every run.
	 */
	List<NameValuePair> arr_check_num_buckets;
	
	ImageAdapter myadapter;
	
	View loadMoreView;
	
	/**
	 * num_loadstart and num_loadfinish seed only the first request (0 and 40); later pages take
	 * their offset from the grid's item count. x_dpi and y_dpi hold the screen width and height in
	 * pixels.
	 */
	int num_loadstart,num_loadfinish,x_dpi,y_dpi; 
	
	private long maxId;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	String session_userid;
	List<String> LIST = new ArrayList<String>();
	List<String> LISTCHECKIFBUCKETEXISTS = new ArrayList<String>();
	
    SessionManager session;
	/**
	 * Gate for the more button. It is cleared when a more click starts and set again when that
	 * click finishes, when CheckIfBucketStillExists posts its result, or when
	 * notifyDiscoverFragmentonClickOnMoreInHoverViewChangedToEnabled is called. While it is false,
	 * further more clicks only show a toast.
	 */
	boolean bucketMore_click_available = true;
	
	/**
	 * True while a page request is in flight. DownloadBuckets_Volley sets it at the start, and it
	 * is cleared after a parsed page or a network error. onScroll checks it so it does not send
	 * the same page twice.
	 */
	boolean loadingMore = false;
	
	Tracker mTracker;
	

	
	private String USER_SHAREDPREFERENCES = "usp";
    /**
     * Keys of the five user counters in uSharedPreferences. Whenever one counter changes, all five
     * are read together and passed in this order to Progress_Calculator.count.
     */
    private String SHAREDPREF_NUM_ADDED = "num_added";
    private String SHAREDPREF_NUM_COMPLETED = "num_completed";
    private String SHAREDPREF_NUM_LIKED = "num_liked";
    private String SHAREDPREF_NUM_FOLLOWING = "num_following";
    private String SHAREDPREF_NUM_FOLLOWERS = "num_followers";
	
	/**
	 * Set once a page response is 10 characters or shorter. From then on onScroll stops requesting
	 * pages for the life of the activity.
	 */
	boolean all_items_downloaded = false;
	
	OnRefreshNavigationDrawerListener refnavCallback;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_discover_layout);
        setActionBar();
        Log.i("HOLVAGYOK_______________","POPULAR_____________________________________");
        
	       
        
		//  Instances
        session = new SessionManager(getApplicationContext());
        // The user id from SessionManager is sent with every request below, so it must be read
        // before the first download starts.
        session_userid = session.getUserDetails().get("demo_userid");

        mSharedPreferences = getSharedPreferences(TwitterConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
                    // Fonts are loaded once here and reused by both remove dialogs in the adapter.
                    RobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf");
        			RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf");
        			RobotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.otf");
        			
            
        			int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
    				int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
    				int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
    				int sp_num_following = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
    				int sp_num_followers = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);
        			
            
        //  GA
        AppController application = (AppController) getApplication();
        // Tracker that onResume uses to send a screen view each time the activity comes to the
        // front.
        mTracker = application.getDefaultTracker();
        
        // Arrays
        arr_check_num_buckets = new ArrayList<NameValuePair>();
        // All lists must exist before DownloadBuckets_Volley is called below, because its response
        // handler appends to them.
        bImageList = new ArrayList<String>();
        bNameList = new ArrayList<String>();
        bLikedList = new ArrayList<String>();
        bAddedList = new ArrayList<String>();
        bIDList = new ArrayList<String>();
        bDoneList = new ArrayList<String>();
        bDidUserLikeList = new ArrayList<String>();
        bDidUserAddList = new ArrayList<String>();
        bDidUserCompleteList = new ArrayList<String>();
        bOrigCreatedList = new ArrayList<String>();
        itemHaveClickedList = new ArrayList<Boolean>();
        
        // Views
        listView = (GridView) findViewById(R.id.discover_gridview);
		listView.setClickable(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = mInflater.inflate(R.layout.loadmore, null, false);
        loadingLayout = (LinearLayout)findViewById(R.id.discover_layout_loadinglayout);
        // The spinner layout shows, and the grid stays hidden, until the first page is parsed in
        // DownloadBuckets_Volley's response handler.
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        
        // Load from web
        num_loadstart = 0;
        // The first page starts at offset 0 with 40 as its second parameter. The adapter-creation
        // check in DownloadBuckets_Volley depends on this page size.
        num_loadfinish = 40;
        
		// The request is asynchronous, so onCreate carries on and Volley's listener fills the grid
		// later on the main thread.
		DownloadBuckets_Volley(String.valueOf(num_loadstart), String.valueOf(num_loadfinish));
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// Position one past the last visible tile. For example, 40 items with
            	// firstVisibleItem 30 and 6 visible tiles gives 36.
            	int lastInScreen = firstVisibleItem + visibleItemCount;
            	
            	// At the exact bottom of the grid, this asks for 40 more items starting after
            	// those already loaded. DownloadBuckets_Volley sets loadingMore to true before it
            	// returns, so the second check below does not send a duplicate request in the same
            	// callback.
            	if((lastInScreen == totalItemCount) && all_items_downloaded == false && loadingMore == false){
                	// eddig jutottunk, ez visszaadja, hogy mettől mennyit seftbe toltson le
            		DownloadBuckets_Volley(String.valueOf(totalItemCount), String.valueOf(40));
                }
            	// Prefetches when fewer than 6 tiles remain below the screen. With 40 items and
            	// lastInScreen 36 the gap is 4, so items from offset 40 are requested. The
            	// totalItemCount check stops an empty grid, before any adapter is set, from
            	// triggering a load.
            	if(( (totalItemCount - lastInScreen) < 6) && (loadingMore == false) && (totalItemCount!=0) ){
                	loadingMore = true;
                	
                	if( all_items_downloaded == false ){
                		DownloadBuckets_Volley(String.valueOf(totalItemCount), String.valueOf(40));
                	}
                }
            }
        });
		
        // Get screen dimensions
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Full screen size in pixels at creation time.
        x_dpi = metrics.widthPixels;
        y_dpi = metrics.heightPixels;
        
        // Config UniversalImageLoader
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.discover_item_stub)
        .showImageForEmptyUri(R.drawable.discover_item_noimage)
        .showImageOnFail(R.drawable.discover_item_noimage)
        .cacheOnDisc(true)
        .cacheInMemory(true)
        .build();

        // ImageLoader is a process-wide singleton, so init is skipped when another screen has
        // already configured it.
        if(!imageLoader.isInited()) {
        	initImageLoader();
        }
       
    // fadeIn runs for 400 ms when a tap opens a panel. fadeInFast and fadeOut last 1 ms, so they
    // switch a panel's visibility almost instantly when a tile is rebound or closed.
    fadeIn = new AlphaAnimation(0.0f, 1.0f);
    fadeIn.setInterpolator(new AccelerateInterpolator());    
    fadeIn.setDuration(400);
    
    fadeInFast = new AlphaAnimation(0.0f, 1.0f);
    fadeInFast.setInterpolator(new AccelerateInterpolator());    
    fadeInFast.setDuration(1);
    
    fadeOut = new AlphaAnimation(1.0f , 0.0f);
    fadeOut.setInterpolator(new AccelerateInterpolator());    
    fadeOut.setDuration(1);
 
    AnimationSet animation = new AnimationSet(false); 
    animation.addAnimation(fadeIn);
    animation.addAnimation(fadeInFast);
    animation.addAnimation(fadeOut);
    
   
  }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * Adds the goal at position to the user's list. The tile changes first: the button is
     * disabled, its icon turned on and the count shown as num plus one, so "7" becomes "8" in both
     * the text view and bAddedList. position is the grid index as a string, and num is the count
     * before the click; both are kept so the failure paths can restore "7" and the "No" flag
     * through Undo_Change.
     */
    private void Volley_Add_Async(final ImageButton button, final TextView tv_add, final String bucketid, final String position, final String num){
		
    	// Disabled until a reply arrives, so a second tap cannot send the request twice or raise
    	// the count twice.
    	button.setEnabled(false);
    	
    	button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);
		String newNum = String.valueOf(Integer.valueOf(num)+1);
		tv_add.setText(newNum);
		
		bAddedList.set(Integer.valueOf(position), newNum);
		bDidUserAddList.set(Integer.valueOf(position), "Yes");
    	
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
	            add_bucket, null,
	            new Response.Listener<JSONObject>() {
	 
	                @Override
					public void onResponse(JSONObject response) {
	                    
	                	// A reply without a success key keeps 0, so after the error toast it is
	                	// handled like a refusal and the change is undone.
	                	int success = 0;
	                	try {
	                		success = response.getInt(TAG_SUCCESS);
						}
	                    catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(PopularBucketsActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
	                    }
	                    if (success != 1) {
	                    	Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    	Undo_Change(button, R.drawable.abs_bucketprofile_add_icon, tv_add, bAddedList, bDidUserAddList, position, num, "No");
	                    	return;
	                    }
	                	
	                	// +1 Add to SharedPreferences
	    	    	    int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
	    	    	    // Only a confirmed add raises the stored added counter. The counter is
	    	    	    // then read back with the other four, so the progress passed to
	    	    	    // MainActivity.Refresh_Progress2 reflects the new total.
	    	    	    SharedPreferences.Editor editor = uSharedPreferences.edit();
	                	editor.putInt(SHAREDPREF_NUM_ADDED, (sp_num_added+1));
	                	editor.commit();
	                	
	                	   int sp_num_added1 = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
			        	   int sp_num_completed1 = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
			        	   int sp_num_liked1 = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
			        	   int sp_num_following1 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
			        	   int sp_num_followers1 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);
	
				        	// Set ProgressBar
			    			Progress_Calculator pc = new Progress_Calculator();		    			
			    			MainActivity.Refresh_Progress2(pc.count(sp_num_added1, sp_num_completed1, sp_num_liked1, sp_num_following1, sp_num_followers1), PopularBucketsActivity.this);
	                	
	                	// Re-enabled here only on success; every failure path re-enables the
	                	// button inside Undo_Change.
	                	button.setEnabled(true);
	                	
	                }
	            }, new Response.ErrorListener() {
	 
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    VolleyLog.d("TAG", "Error: " + error.getMessage());
	                    Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    // Network or server errors roll back the same way as a refused request.
	                    Undo_Change(button, R.drawable.abs_bucketprofile_add_icon, tv_add, bAddedList, bDidUserAddList, position, num, "No");
	                }
	            }) {
	 
	            @Override
	            protected Map<String, String> getParams() {
	            	// Posting parameters to json url
	                Map<String, String> params = new HashMap<String, String>();
	                // The request body carries the session user id and the goal id. The remove,
	                // like and unlike requests use the same two fields.
	                params.put("userid", session_userid);
	                params.put("bucketid", bucketid);
	                return params;
	            }
	 
	        };
	        
	        // Responses to this request are not stored in Volley's cache.
	        jsonObjReq.setShouldCache(false);
	        
	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
    
    /**
     * Mirrors Volley_Add_Async for removal. The icon turns off and the count drops at once, so "8"
     * shows as "7", and a failure restores "8" with the flag "Yes". didusercompleteit is the
     * goal's completion flag at click time; it decides whether the stored completed counter drops
     * along with the added counter.
     */
    private void Volley_Remove_Async(final ImageButton button, final TextView tv_add, final String bucketid, final String position, final String num, final String didusercompleteit){
    	
    	button.setEnabled(false);
    	
    	button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);
		String newNum = String.valueOf(Integer.valueOf(num) - 1);
		tv_add.setText(newNum);
		
		bAddedList.set(Integer.valueOf(position), newNum);
		bDidUserAddList.set(Integer.valueOf(position), "No");
		
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
	            remove_bucket, null,
	            new Response.Listener<JSONObject>() {
	 
	                @Override
					public void onResponse(JSONObject response) {
	                    Log.d("TAG1", response.toString());
	                    int success = 0;
	                    try {
	                		success = response.getInt(TAG_SUCCESS);
						}
	                    catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(PopularBucketsActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
	                    }
	                    if (success != 1) {
	                    	Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    	Undo_Change(button, R.drawable.abs_bucketprofile_add_icon_on, tv_add, bAddedList, bDidUserAddList, position, num, "Yes");
	                    	return;
	                    }
	                    
	                	//  - 1 Add 
	    	    	    int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
	    	    	    int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
	    	    	    // Removing a goal the user had completed lowers both stored counters by
	    	    	    // one; otherwise only the added counter changes. Both branches commit
	    	    	    // before the counters are read back below.
	    	    	    if (didusercompleteit.equals("Yes")) {
	    	    	    
	                	SharedPreferences.Editor editor = uSharedPreferences.edit();
	                	editor.putInt(SHAREDPREF_NUM_ADDED, (sp_num_added-1));
	                	editor.putInt(SHAREDPREF_NUM_COMPLETED, (sp_num_completed-1));
	                	editor.commit();
	                	
	    	    	    } else {
	    	    	    	int sp_num_added3 = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
	    	    	    	SharedPreferences.Editor editor = uSharedPreferences.edit();
		                	editor.putInt(SHAREDPREF_NUM_ADDED, (sp_num_added3-1));
		                	editor.commit();
	    	    	    }
	    	    	    
	    	    // Counters are read after the commit, so the progress uses the values just
	    	    // written.
	    	    int sp_num_added1 = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
	    	    int sp_num_completed1 = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
	    	    
	    	    int sp_num_liked2 = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
	    	    int sp_num_following2 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
	    	    int sp_num_followers2 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);
	    	  
	    	    // Set ProgressBar
	    		Progress_Calculator pc = new Progress_Calculator();		    			
	    		MainActivity.Refresh_Progress2(pc.count(sp_num_added1, sp_num_completed1, sp_num_liked2, sp_num_following2, sp_num_followers2), PopularBucketsActivity.this);
	    		
	    		button.setEnabled(true);
	                }
	            }, new Response.ErrorListener() {
	 
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    Undo_Change(button, R.drawable.abs_bucketprofile_add_icon_on, tv_add, bAddedList, bDidUserAddList, position, num, "Yes");
	                }
	            }) {
	 
	            @Override
	            protected Map<String, String> getParams() {
	            	// Posting parameters to json url
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("userid", session_userid);
	                params.put("bucketid", bucketid);
	                return params;
	            }
	 
	        };
	        
	        jsonObjReq.setShouldCache(false);
	        
	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
    
    /**
     * Uses the same update-first pattern for likes. Before the request, the count in bLikedList
     * and the text view rises by one and bDidUserLikeList becomes "Yes". On refusal or error,
     * Undo_Change restores num and "No"; on success, the stored liked counter rises by one and
     * progress is refreshed.
     */
    private void Volley_Like_Async(final ImageButton button, final TextView tv_like, final String bucketid, final String position, final String num){
		
    	button.setEnabled(false);
    	
    	button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);
		String newNum = String.valueOf(Integer.valueOf(num)+1);
		tv_like.setText(newNum);
		
		bLikedList.set(Integer.valueOf(position), newNum);
		bDidUserLikeList.set(Integer.valueOf(position), "Yes");
    	
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
	            like_bucket, null,
	            new Response.Listener<JSONObject>() {
	 
	                @Override
					public void onResponse(JSONObject response) {
	                    
	                	int success = 0;
	                	try {
	                		success = response.getInt(TAG_SUCCESS);
						}
	                    catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(PopularBucketsActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
	                    }
	                    if (success != 1) {
	                    	Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    	Undo_Change(button, R.drawable.abs_bucketprofile_like_icon, tv_like, bLikedList, bDidUserLikeList, position, num, "No");
	                    	return;
	                    }
	                	
	                	// +1 Like to SharedPreferences
	    	    	    int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
	                	SharedPreferences.Editor editor = uSharedPreferences.edit();
	                	editor.putInt(SHAREDPREF_NUM_LIKED, (sp_num_liked+1));
	                	editor.commit();
	                	
	                	   int sp_num_added1 = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
			        	   int sp_num_completed1 = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
			        
			        	   int sp_num_liked4 = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
			        	   int sp_num_following4 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
			        	   int sp_num_followers4 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);
			        	   
			        	   // Set ProgressBar
			    	
			    			Progress_Calculator pc = new Progress_Calculator();		    			
			    			MainActivity.Refresh_Progress2(pc.count(sp_num_added1, sp_num_completed1, sp_num_liked4, sp_num_following4, sp_num_followers4), PopularBucketsActivity.this);
	                	
	                	button.setEnabled(true);
	                	
	                }
	            }, new Response.ErrorListener() {
	 
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    Undo_Change(button, R.drawable.abs_bucketprofile_like_icon, tv_like, bLikedList, bDidUserLikeList, position, num, "No");
	                    
	                }
	            }) {
	 
	            @Override
	            protected Map<String, String> getParams() {
	            	// Posting parameters to json url
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("userid", session_userid);
	                params.put("bucketid", bucketid);
	                return params;
	            }
	 
	        };
	        
	        jsonObjReq.setShouldCache(false);
	        
	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
    
    
    
    /**
     * Reverses Volley_Like_Async. The shown like count drops at once, for example from "3" to "2",
     * and the flag becomes "No". A failure brings back "3" and "Yes"; success lowers the stored
     * liked counter by one before refreshing progress.
     */
    private void Volley_Unlike_Async(final ImageButton button, final TextView tv_like, final String bucketid, final String position, final String num){
		
    	button.setEnabled(false);
    	
    	button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);
		String newNum = String.valueOf(Integer.valueOf(num)-1);
		tv_like.setText(newNum);
		
		bLikedList.set(Integer.valueOf(position), newNum);
		bDidUserLikeList.set(Integer.valueOf(position), "No");
    	
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
	            unlike_bucket, null,
	            new Response.Listener<JSONObject>() {
	 
	                @Override
					public void onResponse(JSONObject response) {
	                    
	                	int success = 0;
	                	try {
	                		success = response.getInt(TAG_SUCCESS);
						}
	                    catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(PopularBucketsActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
	                    }
	                    if (success != 1) {
	                    	Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    	Undo_Change(button, R.drawable.abs_bucketprofile_like_icon_on, tv_like, bLikedList, bDidUserLikeList, position, num, "Yes");
	                    	return;
	                    }
	                    
	                	// -1 Like to SharedPreferences
	    	    	    int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
	                	SharedPreferences.Editor editor = uSharedPreferences.edit();
	                	editor.putInt(SHAREDPREF_NUM_LIKED, (sp_num_liked-1));
	                	editor.commit();
	                	
	                	// Set ProgressBar
	                	int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
	    	    	   
	    	    	    int sp_num_completed1 = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
	    	    	    
	    	    	    int sp_num_liked1 = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
	    	    	    int sp_num_following1 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
	    	    	    int sp_num_followers1 = uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);

	    	    	    Log.i("SHARED VALUES",sp_num_added+", "+sp_num_completed1+", "+sp_num_liked1+", "+sp_num_following1+", "+sp_num_followers1);
	    	    	    Progress_Calculator pc = new Progress_Calculator();		    			
	    			MainActivity.Refresh_Progress2(pc.count(sp_num_added, sp_num_completed1, sp_num_liked1, sp_num_following1, sp_num_followers1), PopularBucketsActivity.this);
	                	
	                	button.setEnabled(true);
	                	
	                }
	            }, new Response.ErrorListener() {
	 
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
	                    Undo_Change(button, R.drawable.abs_bucketprofile_like_icon_on, tv_like, bLikedList, bDidUserLikeList, position, num, "Yes");
	                }
	            }) {
	 
	            @Override
	            protected Map<String, String> getParams() {
	            	// Posting parameters to json url
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("userid", session_userid);
	                params.put("bucketid", bucketid);
	                return params;
	            }
	 
	        };
	        
	        jsonObjReq.setShouldCache(false);
	        
	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
    
    
    // A request that failed or was refused: the button works again and the row shows what it showed before
    private void Undo_Change(ImageButton button, int icon, TextView tv, ArrayList<String> numList, ArrayList<String> flagList, String position, String num, String flag){
    	button.setEnabled(true);
    	button.setBackgroundResource(icon);
    	tv.setText(num);
    	// numList and flagList are the parallel lists the caller changed, so the tile shows the
    	// right values when getView rebinds it. num is the value from before the click, not the
    	// updated one.
    	numList.set(Integer.valueOf(position), num);
    	flagList.set(Integer.valueOf(position), flag);
    }
	
	/**
	 * Requests one page of goals and appends it to the parallel lists. start is the number of
	 * items already held, and finish is 40 at every call site; both go as strings in the POST body
	 * along with the session user id. loadingMore is raised before the request and lowered after a
	 * parsed page or a network error, which is what onScroll checks to avoid overlapping requests.
	 */
	private void DownloadBuckets_Volley(final String start, final String finish){
		  
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss:SSS");
		String formattedDate = df.format(c.getTime());
		
		loadingMore = true;
		
	    StringRequest postReq = new StringRequest(Request.Method.POST, 
	    		popular_buckets, 
	    new Response.Listener <String> () { 
	        @Override
	        public void onResponse(String response) 
	        { 
	        	// Send to ArrayList in try/catch for JSONExceptions.
	        	if( response.length() > 10 ){
	        		// Only bodies longer than 10 characters reach this point; shorter ones, such
	        		// as "[]", end paging in the else branch below.
	        		try {
		                // The reply is an array of arrays of objects. Every object becomes one
		                // grid item, and its fields are appended to each list in the same order so
		                // the lists stay aligned by index.
		                jArray = new JSONArray(response);

						for (int i = 0; i < jArray.length(); i++)
						{
						    JSONArray innerJsonArray = jArray.getJSONArray(i);
						    for (int j = 0; j < innerJsonArray.length(); j++)
						    {
						        JSONObject jsonObject = innerJsonArray.getJSONObject(j);

						        bImageList.add(jsonObject.getString("PHOTO"));
								bNameList.add(jsonObject.getString("BUCKET_NAME"));
								bLikedList.add(jsonObject.getString("NUM_LIKED"));
								bAddedList.add(jsonObject.getString("NUM_ADDED"));
								bIDList.add(jsonObject.getString("BUCKETID"));
								bDoneList.add(jsonObject.getString("DONE"));
								bDidUserLikeList.add(jsonObject.getString("DID_I_LIKE_IT"));
								bDidUserAddList.add(jsonObject.getString("DID_I_ADD_IT"));
								bDidUserCompleteList.add(jsonObject.getString("DID_I_COMPLETE_IT"));
								bOrigCreatedList.add(jsonObject.getString("ORIGINALLY_CREATED"));
								itemHaveClickedList.add(false);
						    }
						}
						
						// The grid becomes visible after the first successful parse; later pages
						// leave these settings as they are.
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
						
						
						// The first page creates and attaches the adapter; later pages only notify
						// it. With 40 items per page, the first response leaves 40 ids, fewer than
						// 41, so a new adapter is made; the second response brings the total to 80
						// and just refreshes the existing one.
						if(bIDList.size()<41){
							myadapter = new ImageAdapter(PopularBucketsActivity.this);
				        	listView.setAdapter(myadapter);
						}else{
							myadapter.notifyDataSetChanged();
						}
						
						Calendar c = Calendar.getInstance();
						SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss:SSS");
						String formattedDate = df.format(c.getTime());
						
						// Cleared only after a parsed page, so onScroll can then ask for the next
						// one.
						loadingMore = false;
					} 
					
					catch (JSONException e) { 
		                e.printStackTrace(); 
		            } 
	        	}else{
	        		// Stops all further page requests from onScroll; loadingMore is left
	        		// unchanged.
	        		all_items_downloaded = true;

	        		Toast.makeText(PopularBucketsActivity.this, "No more items in Discover", Toast.LENGTH_SHORT).show();
	        	}
	        } }, new Response.ErrorListener() { 
	                 @Override
	                 public void onErrorResponse(VolleyError error) 
	                 { 
	                	 // On a network failure the spinner is hidden and loadingMore is cleared,
	                	 // so the next scroll near the end tries the same offset again.
	                	 Toast.makeText(PopularBucketsActivity.this, "MAIN DISCOVER VOLLEY_ERROR: No internet connection or network error", Toast.LENGTH_SHORT).show();
	                	 loadingLayout.setVisibility(View.GONE);
	                	 loadingMore = false;
	                } 
	            })
	            
	            {    
					@Override    
	                     protected Map<String, String> getParams()
	                     { 
	        				 // Posting parameters to php url
	        				 Map<String, String>  params = new HashMap<String, String>(); 
	        				 params.put("session_userid", session_userid);
	        				 params.put("start", start);
	        				 params.put("finish", finish);
							return params; 
	                 } 
	        };
	        
	        // Volley does not keep the page in its cache.
	        postReq.setShouldCache(false);
	        
	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(postReq);
	}
	
	/**
	 * Configures the ImageLoader singleton with its defaults plus one option: memory keeps a
	 * single cached size per image rather than one per target view size.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .denyCacheImageMultipleSizesInMemory()
        .build();
	    ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();   
	}
	
	/**
	 * Applies a change made on another screen to this grid without reloading it. A linear search
	 * finds the first tile whose id equals bucketid, and 100000000 marks "not found", in which
	 * case nothing changes. Recognised actions adjust the flag and count at that index; any other
	 * action returns before the adapter is notified.
	 */
	public void notifyHoverLikeAddCompleteDiscoverFragment(String bucketid, String action){
		int posi = 100000000;
		for(int i=0;i<bIDList.size();i++){
			if(bIDList.get(i).equals(bucketid)){
				posi = i;
				break;
			}
		}
		if(posi!=100000000){
			if(action.equals("like")){
				bDidUserLikeList.set(posi, "Yes");
				int presentValue = Integer.parseInt(bLikedList.get(posi));
				bLikedList.set(posi, String.valueOf(presentValue+1));
			}else if(action.equals("add")){
				bDidUserAddList.set(posi, "Yes");
				int presentValue = Integer.parseInt(bAddedList.get(posi));
				bAddedList.set(posi, String.valueOf(presentValue+1));
			}else if(action.equals("complete")){
				// Completing also marks the goal as added and raises both the done and added
				// counts by one, so done "2" and added "5" become "3" and "6".
				bDidUserCompleteList.set(posi, "Yes");
				int presentValue = Integer.parseInt(bDoneList.get(posi));
				bDoneList.set(posi, String.valueOf(presentValue+1));
					
				bDidUserAddList.set(posi, "Yes");
				int presentValue2 = Integer.parseInt(bAddedList.get(posi));
				bAddedList.set(posi, String.valueOf(presentValue2+1));
				
			}else if(action.equals("unlike")){
				bDidUserLikeList.set(posi, "No");
				int presentValue = Integer.parseInt(bLikedList.get(posi));
				bLikedList.set(posi, String.valueOf(presentValue-1));
			}else if(action.equals("remove")){
				bDidUserAddList.set(posi, "No");
				int presentValue = Integer.parseInt(bAddedList.get(posi));
				bAddedList.set(posi, String.valueOf(presentValue-1));
			}else if(action.equals("incomplete")){
				// Only the flag changes here; the done count stays as it is.
				bDidUserCompleteList.set(posi, "No");
			}else{
				return;
			}
			
			Log.i("constraint",posi+"  pos:");
			
			// Redraws the visible tiles from the updated lists. myadapter exists only after the
			// first page has been parsed.
			myadapter.notifyDataSetChanged();
		}
	}
	
/**
 * Lets another component re-enable the more button after a click on this screen has blocked it.
 */
public void notifyDiscoverFragmentonClickOnMoreInHoverViewChangedToEnabled(){
		
		bucketMore_click_available = true;	
	
}
	
	
/**
 * Binds position i of the parallel lists to one grid tile. The item count follows bImageList, so
 * every list must be at least that long. getItem returns null and ids equal positions, so callers
 * cannot fetch item objects through the adapter.
 */
public class ImageAdapter extends BaseAdapter{

	private Context mContext;
	
	 
	public ImageAdapter(Context c) {
	   mContext = c;
	}
	
		public int getCount() {
		   return bImageList.size();
		}
		
		public Object getItem(int arg0) {
		   return null;
		}
		
		public long getItemId(int position) {
		   return position;
		}



		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
	       
	        // New tiles are inflated once and their child views cached in a ViewHolder. Recycled
	        // tiles reuse the holder from their tag, so everything below must reset any state set
	        // for a previous position.
	        if(convertView==null){
	            convertView = getLayoutInflater().inflate(R.layout.discover_item_layout_my, parent, false);
	             
	            holder = new ViewHolder();
	            assert convertView != null;
	            holder.bucketAddedNum = (TextView)convertView.findViewById(R.id.main_discover_listitem_bucketaddednum);
	            holder.bucketLikedNum = (TextView)convertView.findViewById(R.id.main_discover_listitem_bucketlikednum);
				holder.bucketAdd = (ImageButton)convertView.findViewById(R.id.main_discover_listitem_bucketadd);
				holder.bucketMore = (ImageButton)convertView.findViewById(R.id.main_discover_listitem_bucketmore);
				holder.bucketLike = (ImageButton)convertView.findViewById(R.id.main_discover_listitem_bucketlike);
		        holder.bucketImage = (ImageView)convertView.findViewById(R.id.main_discover_listitem_bucketimage);
		        holder.bucketName = (TextView)convertView.findViewById(R.id.main_discover_listitem_bucketname);
		        holder.rl = (LinearLayout)convertView.findViewById(R.id.anim_rl);
		        
		        // Text sizes are fixed in sp here, so they are applied once per inflated view.
		        holder.bucketName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		        holder.bucketAddedNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		        holder.bucketLikedNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		        
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Hidden first because a recycled tile may still show the panel of the position it
	        // displayed before.
	        holder.rl.setVisibility(View.GONE);
	        holder.bucketName.setText(bNameList.get(position));
	        holder.bucketAddedNum.setText(bAddedList.get(position));
	        holder.bucketLikedNum.setText(bLikedList.get(position));
	        
	        // Icons follow the "Yes"/"No" flags; any value other than "Yes" shows the off icon.
	        if(bDidUserAddList.get(position).equals("Yes")){
	        	holder.bucketAdd.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);
	        }
	        else{
	        	holder.bucketAdd.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);
	        }
	        
	        if(bDidUserLikeList.get(position).equals("Yes")){
	        	holder.bucketLike.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);
	        }
	        else{
	        	holder.bucketLike.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);
	        }
	        	        
	        if (itemHaveClickedList.get(position) == true){ // keep the hover panel open for items opened before
	        	holder.rl.setVisibility(View.VISIBLE);
	        	// Landing animations of 1 ms and the near-instant fade show the open state without
	        	// visible motion.
	        	YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketAdd);
				YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketLike);
				YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketMore);
	        	holder.rl.startAnimation(fadeInFast);				
				
				}
	        
	        
	        
					// Listeners are replaced on every bind, so they capture the current position
					// and holder rather than those from the view's earlier use.
					holder.bucketImage.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							
							
							// An added count below 1 is taken to mean the goal is no longer
							// available, and the panel is not toggled.
							if (Integer.valueOf(bAddedList.get(position)) < 1){
								//The goal has been deleted by its creator 
								Toast.makeText(
										PopularBucketsActivity.this, "Oops..this goal has been removed by its creator and is no longer available.",
								Toast.LENGTH_LONG)
								.show();
								
								  
							}else{

			
							// Toggles the panel. Opening plays 450 ms Landing animations on the
							// three buttons plus the 400 ms fade; closing hides the panel at once.
							// The state is stored per position so getView can restore it after
							// scrolling.
							if( itemHaveClickedList.get(position) == false ) { 
								
								itemHaveClickedList.set(position, true);
								
								holder.rl.setVisibility(View.VISIBLE);
								holder.rl.startAnimation(fadeOut);
								
								YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketAdd);
								YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketLike);
								YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketMore);
				 
								holder.rl.startAnimation(fadeIn); }
								else { 
									holder.rl.startAnimation(fadeOut); 
									holder.rl.setVisibility(View.GONE); 
									itemHaveClickedList.set(position, false); }
								
							
						
								}
							
								
						}});
	        
					
					            
	        // Photo paths longer than 10 characters are loaded by ImageLoader under the server's
	        // base path, using the stub, no-image and caching options from onCreate. Shorter
	        // values get the no-image drawable directly, and no request is made.
	        if( bImageList.get(position).length() > 10 ){
	        	imageLoader.displayImage( "http://www.bucketlist.example/BucketList/" + bImageList.get(position), holder.bucketImage, options );
	        }else{
	        	holder.bucketImage.setImageResource(R.drawable.discover_item_noimage);
	        }
	        
	        
	        // Final copies of the holder's views, so the listeners and the request callbacks can
	        // update them.
	        final TextView thisLikeTextView = holder.bucketLikedNum;
	        final ImageButton thisLikeButton = holder.bucketLike;
	        
	        holder.bucketLike.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Without a connection, no change is made. Otherwise the current flag chooses
					// unlike or like, and the current count string is passed as the value to
					// restore on failure.
					if(CheckNetwork.isInternetAvailable(PopularBucketsActivity.this)) { // return true if the internet is present
					    LIST.clear();
						if(bDidUserLikeList.get(position).equals("Yes")){
							Volley_Unlike_Async(thisLikeButton, thisLikeTextView, bIDList.get(position), String.valueOf(position), bLikedList.get(position));
						}else{
							Volley_Like_Async(thisLikeButton, thisLikeTextView, bIDList.get(position), String.valueOf(position), bLikedList.get(position));
						}
					} else {
						Toast.makeText(PopularBucketsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					}
				}
	        	
	        });
	        
	        final TextView thisAddTextView = holder.bucketAddedNum;
	        final ImageButton thisAddButton = holder.bucketAdd;
	        
	        holder.bucketAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					LIST.clear();
					// An already added goal needs confirmation before removal; a goal not yet
					// added is added at once without a dialog. The two dialog branches differ only
					// in their message, which depends on whether the user completed the goal.
					if(bDidUserAddList.get(position).equals("Yes")){
						if(bDidUserCompleteList.get(position).equals("Yes")){
							dialog_removegoal = new Dialog(PopularBucketsActivity.this);
							dialog_removegoal.requestWindowFeature(Window.FEATURE_NO_TITLE);
							   dialog_removegoal.setContentView(R.layout.dialog_remove_incomplete);
							   dialog_removegoal.setCancelable(true);
						
							     TextView tv_title = (TextView)dialog_removegoal.findViewById(R.id.tv_dialog_title);
							     TextView tv_text = (TextView)dialog_removegoal.findViewById(R.id.tv_dialog_text); 
							     Button btn_cancel = (Button)dialog_removegoal.findViewById(R.id.btn_dialog_cancel); 
							     Button btn_change = (Button)dialog_removegoal.findViewById(R.id.btn_dialog_ok); 
					        
							     	tv_title.setTypeface(RobotoRegular);
							     	tv_text.setTypeface(RobotoLight);
							     	btn_cancel.setTypeface(RobotoLight);
							     	btn_change.setTypeface(RobotoBold);
							     	
							     	tv_title.setText("Remove goal");
							     	tv_text.setText("You have already completed this goal. Are you sure you want to remove it from your bucket list?");
							     	btn_cancel.setText("No");
							     	btn_change.setText("Yes");
					        
							    btn_change.setOnClickListener(new View.OnClickListener() {
								    	      
								      @Override    
								   public void onClick(View arg0) { 
								    	  
								    	  // The connectivity check runs on the Yes tap, and the
								    	  // dialog stays open when it fails so the user can retry.
								    	  // The completion flag is passed on so
								    	  // Volley_Remove_Async also lowers the completed counter.
								    	  if(CheckNetwork.isInternetAvailable(PopularBucketsActivity.this)) { // return true if internet present 
											
								    		  
								    		  // - 1
											
												Volley_Remove_Async(thisAddButton, thisAddTextView, bIDList.get(position), String.valueOf(position), bAddedList.get(position), bDidUserCompleteList.get(position));
								    		
												dialog_removegoal.dismiss();
									      }else{
									    	  Toast.makeText(PopularBucketsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
									      }
								       
								   }   
								});
						   
						     	btn_cancel.setOnClickListener(new View.OnClickListener() { 
							      
						     		
					     		@Override    
							   public void onClick(View arg0) { 
							    	 
							       dialog_removegoal.dismiss(); 
							      }
							});
						   
					     	dialog_removegoal.show();
						}
						
					else{
						
						// Same dialog layout and buttons as above, with the message for a goal the
						// user has not completed.
						dialog_removegoal = new Dialog(PopularBucketsActivity.this);
						dialog_removegoal.requestWindowFeature(Window.FEATURE_NO_TITLE);
						   dialog_removegoal.setContentView(R.layout.dialog_remove_incomplete);
						   dialog_removegoal.setCancelable(true);
					
						     TextView tv_title = (TextView)dialog_removegoal.findViewById(R.id.tv_dialog_title);
						     TextView tv_text = (TextView)dialog_removegoal.findViewById(R.id.tv_dialog_text); 
						     Button btn_cancel = (Button)dialog_removegoal.findViewById(R.id.btn_dialog_cancel); 
						     Button btn_change = (Button)dialog_removegoal.findViewById(R.id.btn_dialog_ok); 
				        
						     	tv_title.setTypeface(RobotoRegular);
						     	tv_text.setTypeface(RobotoLight);
						     	btn_cancel.setTypeface(RobotoLight);
						     	btn_change.setTypeface(RobotoBold);
						     	
						     	tv_title.setText("Remove goal");
						     	tv_text.setText("Are you sure you want to remove this goal from your bucket list?");
						     	btn_cancel.setText("No");
						     	btn_change.setText("Yes");
				        
						    btn_change.setOnClickListener(new View.OnClickListener() {
							    	      
							      @Override    
							   public void onClick(View arg0) { 
							    	  
							    	  if(CheckNetwork.isInternetAvailable(PopularBucketsActivity.this)) { // return true if internet present 
										
							    		  
							    		  // - 1
										
											Volley_Remove_Async(thisAddButton, thisAddTextView, bIDList.get(position), String.valueOf(position), bAddedList.get(position), bDidUserCompleteList.get(position));
							    		
											dialog_removegoal.dismiss();
								      }else{
								    	  Toast.makeText(PopularBucketsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
								      }
							       
							   }   
							});
					   
					     	btn_cancel.setOnClickListener(new View.OnClickListener() { 
						      
					     		
				     		@Override    
						   public void onClick(View arg0) { 
						    	 
						       dialog_removegoal.dismiss(); 
						      }
						});
					   
				     	dialog_removegoal.show();
					}
					
					
					}else{
						
						// Adding needs no confirmation; the current added count is passed so a
						// failure can restore it.
						if(CheckNetwork.isInternetAvailable(PopularBucketsActivity.this)) { // return true if internet present 
							 // + 1 
							
								Volley_Add_Async(thisAddButton, thisAddTextView, bIDList.get(position), String.valueOf(position), bAddedList.get(position));
								
							}else{
								Toast.makeText(PopularBucketsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
							} 
						
						
					}
				}
	        	
	        });
	        
	        final LinearLayout thisRL = holder.rl;
	      holder.bucketMore.setOnClickListener(new View.OnClickListener(){ 

				@Override
				public void onClick(View v) {					
				
					// Blocks overlapping more clicks. Every path below re-enables the flag, either
					// directly or through CheckIfBucketStillExists.
					if(bucketMore_click_available==false){
						Toast.makeText(PopularBucketsActivity.this, "Not clickable", Toast.LENGTH_SHORT).show();
					}else{
						bucketMore_click_available = false;
					
					
						// An added count below 1 means the goal is treated as removed, and nothing
						// opens.
						if (Integer.valueOf(bAddedList.get(position)) < 1){
							bucketMore_click_available = true;
						
							Toast.makeText(
									PopularBucketsActivity.this, "Oops..this goal has been removed by its creator and is no longer available.",
							Toast.LENGTH_LONG)
							
							.show();
							
						}  else if
						(Integer.valueOf(bAddedList.get(position)) == 1) {
					
							// With exactly 1 user the local count may be out of date, so the
							// server is asked for the current number before the profile opens. The
							// task re-enables the more button and closes the panel itself.
							new CheckIfBucketStillExists(thisRL).execute(bIDList.get(position), String.valueOf(position));
							
														
					
						}  else { if(CheckNetwork.isInternetAvailable(PopularBucketsActivity.this)) {  // return true if internet is present
							
				// When connected, a count above 1 opens the profile directly with the goal id,
				// then closes the panel and clears its open flag for this position.
				Intent intent = new Intent(PopularBucketsActivity.this, BucketProfileActivity.class); 
				intent.putExtra("bucketid", bIDList.get(position));
				startActivity(intent);
				
				holder.rl.startAnimation(fadeOut);
				holder.rl.setVisibility(View.GONE);
				
				itemHaveClickedList.set(position, false);
				
						}   else {
						Toast.makeText(PopularBucketsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
						}
						// Reached in both the connected and the offline case of this branch.
						bucketMore_click_available = true;
						}
					}

					}
	        	
	        });
	        
	        return convertView;
	    }
		
		
		/**
		 * Cached child views of one tile, stored in the view's tag.
		 */
		class ViewHolder{
			TextView bucketAddedNum;
			TextView bucketLikedNum;
			ImageButton bucketAdd;
			ImageButton bucketMore;
			ImageButton bucketLike;
			ImageView bucketImage;
			TextView bucketName;
			LinearLayout rl;
			View hover;
		}
	
}


	/**
	 * Alternative page loader built on AsyncTask and Apache HttpClient instead of Volley. It takes
	 * start and finish as params[0] and params[1], posts them with the session user id, and parses
	 * the reply into the same parallel lists on the background thread. Unlike
	 * DownloadBuckets_Volley, its onPostExecute always creates a new adapter, and it shows the
	 * start and finish times as toasts.
	 */
	public class gridBackgroundAsyncTask extends AsyncTask<String, Integer, String>{

		int myProgress;

		// The code to be executed in a background thread.
		@Override
	    	protected String doInBackground(String... params) {
	    	// Set on the worker thread; only a non-empty result clears it in onPostExecute.
	    	loadingMore = true;
		    	try{
		    	//http post
		    		HttpClient httpclient = new DefaultHttpClient();
		    		HttpPost httppost = new HttpPost(popular_buckets);	    		
		    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		    		
		    		String start, finish;
					start = params[0];
					finish = params[1];
		    		
		    		nameValuePairs.add(new BasicNameValuePair("session_userid", session_userid));
		    		nameValuePairs.add(new BasicNameValuePair("start", start));
		    		nameValuePairs.add(new BasicNameValuePair("finish", finish));
		    		
		    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    		
		    		HttpResponse response = httpclient.execute(httppost);
		    		HttpEntity entity = response.getEntity();
		    		
		    		is = entity.getContent();
		    	}catch(Exception e){
		    		
		    	}
		    	// Reads the body as ISO-8859-1 line by line and appends a newline to each line, so
		    	// a body that is just the word null arrives as "null\n". Any exception here is
		    	// swallowed, and gridResult keeps its previous value.
		    	try{
		    		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
		    		StringBuilder sb = new StringBuilder();
		    		String line = null;
		    		while ((line = reader.readLine()) != null) {
		    		sb.append(line + "\n");
		    		}
		    		is.close();
		    		gridResult = sb.toString();
		    		}
		    		catch(Exception e){
		    		}
	    		// Empty replies and a literal null reply are normalised to "null", which
	    		// onPostExecute treats as nothing to show.
	    		if( gridResult == null || gridResult.equals("null\n") || gridResult.equals("") || gridResult.isEmpty() ){
	    			gridResult = "null";
	    			
	    		}else{

					try{
						JSONArray jArray = new JSONArray(gridResult);
						
						for (int i = 0; i < jArray.length(); i++)
						{
						    JSONArray innerJsonArray = jArray.getJSONArray(i);
						    for (int j = 0; j < innerJsonArray.length(); j++)
						    {
						        JSONObject jsonObject = innerJsonArray.getJSONObject(j);

						        bImageList.add(jsonObject.getString("PHOTO"));
								bNameList.add(jsonObject.getString("BUCKET_NAME"));
								bLikedList.add(jsonObject.getString("NUM_LIKED"));
								bAddedList.add(jsonObject.getString("NUM_ADDED"));
								bIDList.add(jsonObject.getString("BUCKETID"));
								bDoneList.add(jsonObject.getString("DONE"));
								bDidUserLikeList.add(jsonObject.getString("DID_I_LIKE_IT"));
								bDidUserAddList.add(jsonObject.getString("DID_I_ADD_IT"));
								bDidUserCompleteList.add(jsonObject.getString("DID_I_COMPLETE_IT"));
								bOrigCreatedList.add(jsonObject.getString("ORIGINALLY_CREATED"));
								itemHaveClickedList.add(false);
						    }
						 }
					}catch(JSONException e){
						Log.e("log_tagD", "Error parsing data "+e.toString());
					}
	    		}
	    		
	            
	    	return gridResult;
	    }

	    // This is called when doInBackground() is finished
	    @Override
		protected void onPostExecute(String result) {
	    	// For a "null" or empty result, the loading view stays up and loadingMore stays true.
	    	if(result==null || result.equals("") || result.equals("null")){
	    		
			}else{
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				
				// A fresh adapter replaces any existing one, so the grid redraws from the top.
				myadapter = new ImageAdapter(PopularBucketsActivity.this);
	        	listView.setAdapter(myadapter);
	        	
	        	loadingMore = false;
			}
	    	Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss:SSS");
			String formattedDate = df.format(c.getTime());
			Toast.makeText(PopularBucketsActivity.this, "Finish: "+formattedDate, Toast.LENGTH_SHORT).show();
		}
	    
	    @Override
		protected void onPreExecute() {
	    	
	    	Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss:SSS");
			String formattedDate = df.format(c.getTime());
	    	Toast.makeText(PopularBucketsActivity.this, "Start: "+formattedDate, Toast.LENGTH_SHORT).show();
			// The grid is hidden while the task runs and shown again only when a result is parsed.
			loadingLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Confirms with the server that a goal still has users before its profile opens. It runs with
	 * the goal id and position as strings. It returns a list holding the id, the position and,
	 * only when the server reports success, the current count as a third entry.
	 */
	public class CheckIfBucketStillExists extends AsyncTask<String, Void, List<String>>{
		/**
		 * Panel of the tile that was clicked; it is closed once the profile opens.
		 */
		private final LinearLayout rl;

		public CheckIfBucketStillExists(LinearLayout rl){
			this.rl = rl;
		}

		@Override
		protected void onPostExecute(final List<String> result){
			// The more button becomes usable again whatever the outcome.
			bucketMore_click_available = true;
			// Fewer than 3 entries means no count arrived: the request threw, returned no JSON, or
			// did not report success 1.
			if (result.size() < 3){
				Toast.makeText(PopularBucketsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			}  else if (Integer.valueOf(result.get(2)) < 1){
				//The goal has been deleted by its creator 
				Toast.makeText(
					PopularBucketsActivity.this, "Oops..this goal has been removed by its creator and is no longer available.",
						Toast.LENGTH_LONG)
						.show();
				
			}  else { if(CheckNetwork.isInternetAvailable(PopularBucketsActivity.this)) {  // return true if internet is present

				Intent intent = new Intent(PopularBucketsActivity.this, BucketProfileActivity.class); 
				intent.putExtra("bucketid", result.get(0));
				startActivity(intent);
	
				rl.startAnimation(fadeOut);
				rl.setVisibility(View.GONE);
	
				// result.get(1) is the position the task was started with, so the open flag is
				// cleared for the clicked tile.
				itemHaveClickedList.set(Integer.valueOf(result.get(1)), false);
					}   else {
						Toast.makeText(PopularBucketsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					}
			}
		}

		@Override
		protected void onPreExecute(){
			// The result list is a shared field reused by every run, so it is emptied before each
			// check starts.
			LISTCHECKIFBUCKETEXISTS.clear();
		}

		@Override
		protected List<String> doInBackground(String... params){
			
			try {
				arr_check_num_buckets = new ArrayList<NameValuePair>();
		        arr_check_num_buckets.add(new BasicNameValuePair("bucketid", String.valueOf(params[0])));

				JSONParser jsonParser = new JSONParser();
				// Runs on the background thread; the returned object is read below for success and
				// num.
				JSONObject json= jsonParser.makeHttpRequest(check_num_users_for_bucket, "POST", arr_check_num_buckets);

				// The id and position are added only after the request returns, so a request that
				// throws leaves the list empty.
				LISTCHECKIFBUCKETEXISTS.add(params[0]); // 0 BUCKETID
				LISTCHECKIFBUCKETEXISTS.add(params[1]); // 1 POSITION
	
				try{
					int success = json.getInt(TAG_SUCCESS);
	           	 if (success==1){
	           		    LISTCHECKIFBUCKETEXISTS.add(String.valueOf(json.getInt("num"))); // 2 NUM
	           	 								  }


	            }
				catch(JSONException e) {
	             }

			}  catch(Exception e) {
				e.printStackTrace();
		 	}

			// Returns the shared field itself, which onPostExecute reads straight away.
			return LISTCHECKIFBUCKETEXISTS;
		}

	}

	
	/**
	 * Callback type with one no-argument method; the refnavCallback field is declared with this
	 * type.
	 */
	public interface OnRefreshNavigationDrawerListener {
		public void onRefreshNavigationSelected();
	}	

	/**
	 * Sets the action bar title to "Popular goals" in a custom font, then makes the framework's
	 * own title text view white and larger and enables the home-as-up icon. getActionBar must
	 * return an action bar here, so the activity's theme has to provide one.
	 */
	public void setActionBar(){
		
		 // PopularBucketsActivity Action Bar Title
		SpannableString s = new SpannableString("Popular goals");
	    // This TypefaceSpan is given the activity and a font file name, and covers the whole title
	    // from index 0 to its length.
	    s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(),
	            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		actionBar = getActionBar();
	    actionBar.setTitle(s);
	    
	    // Set ActionBar Title Font Size
	    int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
	    // getIdentifier returns 0 when the platform has no action_bar_title id, and findViewById
	    // can still return null, so both are checked before styling.
	    if (actionBarTitleId > 0) {
	    	
	        TextView title = (TextView) findViewById(actionBarTitleId);
	        if (title != null) {
	        	
	            title.setTextColor(Color.WHITE);
	            // A plain float size is taken in sp, so the title is 26 sp.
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
	    
	    // Each resume sends one screen-view hit to Google Analytics under the name
	    // PopularBucketsActivity, with advertising id collection switched on for the tracker.
	    if (mTracker != null) {
		    mTracker.setScreenName("PopularBucketsActivity");
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		    mTracker.enableAdvertisingIdCollection(true);
		}
	    
	}
	
	
}
