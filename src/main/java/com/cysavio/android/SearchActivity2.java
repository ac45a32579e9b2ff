/*
 * Searches the server for goals or for users, matching the text typed into the action-bar
 * SearchView, and shows the results in one ListView, with a radio group choosing which kind of
 * search runs. Goal searches go through SearchGoalAsyncTask as a raw HTTP POST. User searches go
 * through a Volley request queued in SearchUsersAsyncTask. Both fill parallel string lists that
 * the two adapters read by row position, so every list in a group must hold the same number of
 * entries. Follow and unfollow tasks change one user's follow flag, update the stored following
 * counter and refresh progress in MainActivity. Other screens reach this activity through the
 * static instance.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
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

public class SearchActivity2 extends Activity{

	/**
	 * Request code passed to startActivityForResult when a row of the users list opens that user's
	 * profile.
	 */
	private static final int YOURPROFILE = 1;

	/**
	 * Set to the newest instance in onCreate and handed out by getActivityInstance, so other
	 * screens can call notifySearchFragmentForChangingFollowButton on it.
	 */
	static SearchActivity2 activitySearchInstance;
	SearchUserItemCustomAdapter searchAdapterUsers;
	TextView hinttext;

	LinearLayout search_pb_layout;
	/**
	 * Server endpoints: search_goal is used by SearchGoalAsyncTask, follow and unfollow by the two
	 * follow tasks, check_num_users_for_bucket by both existence checks, and search_users by
	 * SearchUsersAsyncTask.
	 */
	private String search_goal = "http://www.goalsapp.example/BucketList/search_goal.php";
	private static String add_follow = "http://www.goalsapp.example/BucketList/follow.php";
	private static String unfollow = "http://www.goalsapp.example/BucketList/unfollow.php";
	
	private String check_num_users_for_bucket = "http://www.goalsapp.example/BucketList/check_num_users_for_bucket.php";
	private String search_users = "http://www.goalsapp.example/BucketList/search_users2.php";

	/**
	 * Response stream that the first try block of SearchGoalAsyncTask.doInBackground opens and the
	 * second try block reads and closes; it is kept as a field so the two blocks can share it.
	 */
	InputStream is = null;
	/**
	 * Holds the raw body of the last goal search, built line by line in
	 * SearchGoalAsyncTask.doInBackground and then returned from it.
	 */
	static String Bresult = "";
	static String usersResult = "";
	
	/**
	 * Filled in onCreate: one text per category from the string resource, and one placeholder
	 * image name for each text, so both lists have the same length.
	 */
	ArrayList<String> arr_category_images = new ArrayList<String>();
	ArrayList<String> arr_category_text = new ArrayList<String>();
	
	/**
	 * Goal results as parallel lists: index i in all seven lists describes the same goal. They are
	 * filled together in SearchGoalAsyncTask.onPostExecute and read by SearchItemCustomAdapter and
	 * by the item click listener. The counts stay strings until a click parses them.
	 */
	ArrayList<String> array_goals_name;
	ArrayList<String> array_goals_num_added;
	ArrayList<String> array_goals_num_completed;
	ArrayList<String> array_goals_num_liked;
	ArrayList<String> array_goals_didiaddit;
	ArrayList<String> array_goals_didicompleteit;
	ArrayList<String> array_goals_id;

	/**
	 * User results as parallel lists, with the same index rule. Each entry of
	 * array_users_doifollow is changed in place by the follow tasks and by
	 * notifySearchFragmentForChangingFollowButton, so the buttons can be redrawn without a new
	 * search.
	 */
	ArrayList<String> array_users_id;
	ArrayList<String> array_users_name;
	ArrayList<String> array_users_name2;
	ArrayList<String> array_users_photo;
	ArrayList<String> array_users_fbuserid;
	ArrayList<String> array_users_imagetype;
	ArrayList<String> array_users_twuserid;
	ArrayList<String> array_users_twphoto;
	ArrayList<String> array_users_num_all;
	ArrayList<String> array_users_num_completed;
	ArrayList<String> array_users_doifollow;
	SearchItemCustomAdapter searchAdapter;
	ListView listView;
	ListView listView_categories;

	DisplayImageOptions options;
	ImageLoader imageLoader;
	SearchView searchView;

	/**
	 * Request bodies for the follow, unfollow and bucket-check calls; each doInBackground builds a
	 * new list and assigns it here before posting.
	 */
	List <NameValuePair> arr_check_num_buckets;
	List<NameValuePair> array_goals;
	ArrayList<NameValuePair> params_follow;
	JSONArray jArray;

	Typeface RobotoRegular;
	Typeface RobotoLight;
	

	/**
	 * LIST is cleared on every follow-button click. The follow tasks each declare their own LIST
	 * field, which hides this one inside them.
	 */
	List<String> LISTCHECKIFBUCKETEXISTS = new ArrayList<String>();
	List<String> LIST = new ArrayList<String>();
	
	SessionManager session;
	/**
	 * Read from the session under "demo_userid" in onCreate. It is sent with every search and
	 * follow request, and compared with each row's user id to hide the follow button on the user's
	 * own row.
	 */
	String session_userid;
	ActionBar actionBar;

	Tracker mTracker;

	LinearLayout hintLayout;
	/**
	 * Default shared preferences, assigned in onCreate. The follow tasks read the five counters
	 * named by the SHAREDPREF keys below and write back the following counter.
	 */
	private static SharedPreferences uSharedPreferences;
	private String SHAREDPREF_NUM_ADDED = "num_added";
	private String SHAREDPREF_NUM_COMPLETED = "num_completed";
	private String SHAREDPREF_NUM_LIKED = "num_liked";
	private String SHAREDPREF_NUM_FOLLOWING = "num_following";
	private String SHAREDPREF_NUM_FOLLOWERS = "num_followers";

	//GoalsUsersRadioGroup
	RadioButton goals_filter_rb;
	/**
	 * The checked button decides which search runs, which adapter the results go into and which
	 * parallel lists a row click indexes.
	 */
	RadioButton users_filter_rb;
	RadioGroup search_filter_rgroup;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
        // Opening animation; onBackPressed plays the matching reverse pair.
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale );

		actionBar = getActionBar();
		setActionBar();

		activitySearchInstance = this;

		session = new SessionManager(getApplicationContext());
		// The session user id must be set before any search or follow request, because every
		// request body includes it.
		session_userid = session.getUserDetails().get("demo_userid");
		
		//Google Analytics
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		
		// Loaded once and reused by the adapters' rows, the list header and the search text field.
		RobotoRegular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf");
				

		uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// All result lists are created before the adapters are built and attached, because
		// getCount reads them as soon as a list asks.
		array_goals_name = new ArrayList<String>();
		array_goals_num_added = new ArrayList<String>();
		array_goals_num_completed = new ArrayList<String>();
		array_goals_num_liked = new ArrayList<String>();
		array_goals_didiaddit = new ArrayList<String>();
		array_goals_didicompleteit = new ArrayList<String>();
		array_goals_id = new ArrayList<String>();

		array_users_id = new ArrayList<String>();
		array_users_name = new ArrayList<String>();
		array_users_name2 = new ArrayList<String>();
		array_users_photo = new ArrayList<String>();
		array_users_fbuserid = new ArrayList<String>();
		array_users_imagetype = new ArrayList<String>();
		array_users_twuserid = new ArrayList<String>();
		array_users_twphoto = new ArrayList<String>();
		array_users_num_all = new ArrayList<String>();
		array_users_num_completed = new ArrayList<String>();
		array_users_doifollow = new ArrayList<String>();

		// An empty URI or a failed load both show the noimage drawable. RGB_565 uses two bytes per
		// pixel instead of four, and images are cached in memory and on disc, so rows scrolled
		// back into view load without a new download.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.noimage)
		.showImageOnFail(R.drawable.noimage)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        imageLoader = ImageLoader.getInstance();
		
		//GoalsUsersRadioGroup
		search_filter_rgroup = (RadioGroup)findViewById(R.id.search_filter_rgroup);
		goals_filter_rb = (RadioButton)findViewById(R.id.search_activity_filter_goals_layout_rb);
		users_filter_rb = (RadioButton)findViewById(R.id.search_activity_filter_users_layout_rb);
		hinttext = (TextView) findViewById(R.id.search_activity_hinttext);
		// The same prompt is shown again when the filter changes while the query is shorter than
		// three characters.
		hinttext.setText("Search for goals or users");
		
		listView = (ListView) findViewById(R.id.listview);
		listView_categories = (ListView) findViewById(R.id.listview_categories);
		
		//Categories Header
		View header = getLayoutInflater().inflate(R.layout.search_item_header,null);
		// The header is added to the categories list and that list is then hidden; the results
		// listView has no header, so click positions map straight onto list indexes.
		listView_categories.addHeaderView(header);		
		TextView textView_header = (TextView) header.findViewById(R.id.textView_header);
		textView_header.setTypeface(RobotoRegular);
		listView_categories.setVisibility(View.GONE);
				
		
		searchAdapter = new SearchItemCustomAdapter(this);
		searchAdapterUsers = new SearchUserItemCustomAdapter(this);
		listView.setTextFilterEnabled(true);

		search_pb_layout = (LinearLayout)findViewById(R.id.search_layout_loadinglayout);
		// The loading layout stays hidden until a search starts; every search path hides it again
		// when a response arrives.
		search_pb_layout.setVisibility(View.GONE);
		
		hintLayout = (LinearLayout) findViewById(R.id.search_activity_bg_layout);
		hintLayout.setVisibility(View.VISIBLE);
		
		// A row click is handled only when a network is available. The position arg2 is used
		// directly as an index into the goal lists or the user lists, depending on which filter is
		// checked.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{

				// check if connected to the internet
				if (!CheckNetwork.isInternetAvailable(SearchActivity2.this))
				{
					Toast.makeText(SearchActivity2.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
				}else{
					
					//if checked goals
					if (goals_filter_rb.isChecked()){
					
						// The counts arrive as strings from the JSON; Integer.valueOf throws
						// NumberFormatException if one of them is not a number.
						int added = Integer.valueOf(array_goals_num_added.get(arg2));
						int completed = Integer.valueOf(array_goals_num_completed.get(arg2));
						int sum_all = added+completed;
	
						// A total below one means nobody has the goal added or completed, so it is
						// reported as removed. For example, added "0" and completed "0" give 0, a
						// toast is shown and nothing opens.
						if (sum_all < 1){

							Toast.makeText(SearchActivity2.this,"Oops..this goal has been removed by its creator and is no longer available.",Toast.LENGTH_LONG).show();
	
						}else{

							int added2 = Integer.valueOf(array_goals_num_added.get(arg2));
							int completed2 = Integer.valueOf(array_goals_num_completed.get(arg2));
							int sum_all2 = added2+completed2;

							// When exactly one user holds the goal, the count may have changed
							// since the search ran, so the server is asked again before the goal
							// opens. For example, 1 and 0 go to the server check, while 3 and 2
							// give 5 and open BucketProfileActivity directly.
							if (sum_all2 == 1){
								
								//CHECK IF BUCKET EXISTS
								CheckIfBucketStillExists(array_goals_id.get(arg2));

							}else{

								Intent intent = new Intent(SearchActivity2.this,BucketProfileActivity.class);
								intent.putExtra("bucketid",array_goals_id.get(arg2));
								startActivity(intent);
							}
						}	
						
					}else{//if checked users
						
						// The profile opens through startActivityForResult with the YOURPROFILE
						// request code.
						Intent gotoYourProfile = new Intent(SearchActivity2.this,YourProfileActivity.class);
						gotoYourProfile.putExtra("userid", array_users_id.get(arg2));
						startActivityForResult(gotoYourProfile, YOURPROFILE);
						
					}
				}
			}
		});

		// The goals adapter is attached at start; a user search swaps in searchAdapterUsers once
		// its results arrive.
		listView.setAdapter(searchAdapter);

		arr_category_images = new ArrayList<String>();
		arr_category_text = new ArrayList<String>();
		
		//Get Categories
		String[] categories = getResources().getStringArray(R.array.categories);
		
		
		// Starts at index 1, so the first entry of the categories array is left out. A five-entry
		// array gives four category texts.
		for (int i =1; i< categories.length; i++){
			arr_category_text.add(categories[i]);
		}
		for (int i =0; i< arr_category_text.size(); i++){
			// Adds one placeholder string per category, so the image list matches the text list
			// index for index.
			arr_category_images.add("R.drawable.noimage");
		}

		
		//GoalsUsersRadioGroup
		search_filter_rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing the filter runs the current query again in the new mode. This reads
				// searchView, which is only assigned in onCreateOptionsMenu.
				switch (checkedId) {
		            case (R.id.search_activity_filter_goals_layout_rb) :
		            	
		            	// Three characters is the minimum for a search: "abc" starts one, while
		            	// "ab" only resets the prompt text.
		            	if (searchView.getQuery().toString().length() > 2){
		            		
		            		new SearchGoalAsyncTask().execute(searchView.getQuery().toString());
		   
		            	}else{
		            		
		            		hinttext.setText("Search for goals or users");	
		            		
		            	}
		            	
		                break;
		            default :
		            	
		            	if (searchView.getQuery().toString().length() > 2){
		            		
		            		// The default branch covers the users button, the only other button in
		            		// the group.
		            		SearchUsersAsyncTask(searchView.getQuery().toString());

		            	}else{
		            		
		            		hinttext.setText("Search for goals or users");	
		            	}
		            	break;
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closing animation, the reverse of the pair set in onCreate.
		overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate );
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);

		//search
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// searchView is assigned here and nowhere else; the radio listener and the menu listeners
		// depend on it.
		searchView = (SearchView) menu.findItem(R.id.actionbar_search_action).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		MenuItem searchMenuItem = menu.findItem(R.id.actionbar_search_action);
		// The search item is expanded at once, so the text field is open as soon as the screen
		// appears.
		searchMenuItem.expandActionView();
		
		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{

                // An empty query shows the prompt again and detaches the adapter, so no old rows
                // stay visible.
                if (newText.length() == 0)
                {
                	hintLayout.setVisibility(View.VISIBLE);
                	listView.setAdapter(null);
                }
                else{
                	
                	hintLayout.setVisibility(View.GONE);
                	
					//if goals filter is checked.
					if (goals_filter_rb.isChecked()){
						
						// The goal lists are cleared and the list hidden before any new request.
						// For a one- or two-character query no request follows, so the list stays
						// invisible and the prompt stays hidden until three characters are typed.
						array_goals_name.clear();
						array_goals_num_added.clear();
						array_goals_num_completed.clear();
						array_goals_num_liked.clear();
						array_goals_didiaddit.clear();
						array_goals_didicompleteit.clear();
						array_goals_id.clear();
										
						listView.setVisibility(ListView.INVISIBLE);
		
						//check that the text has at least 3 charachters
						if (newText.length() > 2){
							
							//call AsynTask to perform network operation on separate thread
							new SearchGoalAsyncTask().execute(newText);
		
						}
						
					}else{//if users are checked
						
						// Same clearing for the user lists; SearchUsersAsyncTask clears them again
						// itself.
						array_users_id.clear();
						array_users_name.clear();
						array_users_name2.clear();
						array_users_photo.clear();
						array_users_fbuserid.clear();
						array_users_imagetype.clear();
						array_users_twuserid.clear();
						array_users_twphoto.clear();
						array_users_num_all.clear();
						array_users_num_completed.clear();
						array_users_doifollow.clear();
						listView.setVisibility(ListView.INVISIBLE);
						
						//check that the text has at least 3 charachters
						if (newText.length() > 2){
							
							// Each keystroke past two characters queues its own Volley request,
							// and every response replaces the user lists.
							SearchUsersAsyncTask(newText);

						}
					}
                }
                return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
								
                // Submit follows the same steps as text change, except that only the goal lists
                // are cleared here. The user lists are cleared inside SearchUsersAsyncTask.
                if (query.length() == 0)
                {
                	hintLayout.setVisibility(View.VISIBLE);
                	listView.setAdapter(null);
                }
                else{
                	
                	hintLayout.setVisibility(View.GONE);

						array_goals_name.clear();
						array_goals_num_added.clear();
						array_goals_num_completed.clear();
						array_goals_num_liked.clear();
						array_goals_didiaddit.clear();
						array_goals_didicompleteit.clear();
						array_goals_id.clear();
										

		
						//check that the text has at least 3 charachters
						if (query.length() > 2){
							
							//call AsynTask to perform network operation on separate thread
							if (goals_filter_rb.isChecked()) new SearchGoalAsyncTask().execute(query);
							else SearchUsersAsyncTask(query);
		
						}
						
					
                }
                return true;
			}
		};

		searchView.setOnQueryTextListener(textChangeListener);	
		// Replaces the plain hint with one that carries the search icon; see
		// changeIconInSearchView.
		changeIconInSearchView(searchView);
		// Change text color and typeface
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        // Getting the 'search_plate' LinearLayout.
        View searchPlate = searchView.findViewById(searchPlateId);

        if (searchPlate!=null)
        {
            // Getting the id of 'search_src_text' EditText.
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

            // Getting the 'search_src_text' EditText.
            TextView searchText = (TextView) searchPlate.findViewById(searchTextId);

            if (searchText!=null)
            {
                // Setting text color, hint color and typeface for 'search_src_text'.
                searchText.setTextColor(Color.WHITE);
                searchText.setHintTextColor(Color.LTGRAY);
                searchText.setTypeface(RobotoLight);
            }
        }


		// The menu is shown because the super call is returned.
		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Builds the hint as three spaces plus the search_hint string, sets the Roboto-Light span over
	 * the whole hint and replaces the middle space with the search icon. Then it sets the hint on
	 * the SearchView's text field through reflection, sizing the icon from that field's current
	 * text size.
	 */
	private void changeIconInSearchView(View searchView) {

		View autoComplete = null;
		Class<?> searchAutoCompleteClazz = null;
		// Find SearchAutoComplete
		int queryTextViewId = getResources().getIdentifier(
				"android:id/search_src_text", null, null);
		// The same platform text field that onCreateOptionsMenu restyles; it is the object the
		// reflective calls below run on.
		autoComplete = searchView.findViewById(queryTextViewId);
		// Find SearchAutoComplete's class
		try {
			// SearchAutoComplete is a nested class of the platform SearchView, so it is found by
			// name through reflection.
			searchAutoCompleteClazz = Class
					.forName("android.widget.SearchView$SearchAutoComplete");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// Make Hint
		SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
		stopHint.append(getString(R.string.search_hint));
		stopHint.setSpan(new TypefaceSpan(this, "Roboto-Light.otf"), 0,
				stopHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Set Icon
		Drawable icon = getResources().getDrawable(R.drawable.ic_search_icon);

		Method textSizeMethod = null;
		try {
			textSizeMethod = searchAutoCompleteClazz.getMethod("getTextSize");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// 1.f is kept as the size when the reflective call fails with one of the exceptions caught
		// below.
		Float rawTextSize = 1.f;
		try {
			rawTextSize = (Float) textSizeMethod.invoke(autoComplete);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Size the icon relative to the hint text size.
		int textSizeX = (int) (1.25 * rawTextSize);
		int textSizeY = (int) (1.4 * rawTextSize);

		icon.setBounds(0, 0, textSizeX, textSizeY);

		// The span covers exactly index 1 to 2, the middle of the three leading spaces.
		stopHint.setSpan(new ImageSpan(icon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Method setHintMethod = null;
		try {
			setHintMethod = searchAutoCompleteClazz.getMethod("setHint",
					CharSequence.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// The hint is set through the method looked up by name with a CharSequence parameter,
			// so the spans in stopHint are kept.
			setHintMethod.invoke(autoComplete, stopHint);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// The up button calls the base onBackPressed directly, so the closing animation set in
		// this class's onBackPressed does not play on this path.
		switch (item.getItemId())
		{
		case android.R.id.home:

			super.onBackPressed();

			break;
		default:
			break;
		}
		// Returns true for every item, the home item and all others alike.
		return true;
	}

	
	/**
	 * Styles the action bar: the title "Search" with a custom font span, then a white 26sp title
	 * found by its platform id, plus the up arrow and the app icon.
	 */
	public void setActionBar()
	{
		SpannableString s = new SpannableString("Search");
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		actionBar = getActionBar();

		actionBar.setTitle(s);
		
		// The platform title id is looked up by name. If the id is 0 or the view is not found, the
		// title keeps its default color and size.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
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
	 * Runs a user search as a Volley POST, with the session user id and the query as form fields.
	 * The response is parsed into the user lists, and the users adapter is attached, on the main
	 * thread.
	 */
	private void SearchUsersAsyncTask(final String text) {


			// Clearing before the request means any redraw while the request is in flight sees no
			// rows rather than old ones.
			array_users_id.clear();
			array_users_name.clear();
			array_users_name2.clear();
			array_users_photo.clear();
			array_users_fbuserid.clear();
			array_users_imagetype.clear();
			array_users_twuserid.clear();
			array_users_twphoto.clear();
			array_users_num_all.clear();
			array_users_num_completed.clear();
			array_users_doifollow.clear();
			// The spinner shows and the list hides until the response arrives.
			search_pb_layout.setVisibility(LinearLayout.VISIBLE);
			listView.setVisibility(ListView.INVISIBLE);
			hintLayout.setVisibility(View.GONE);

			StringRequest postReq = new StringRequest(Request.Method.POST, search_users, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							// Cleared again here because responses from successive keystrokes can
							// overlap; each response replaces the lists instead of adding to them.
							array_users_id.clear();
							array_users_name.clear();
							array_users_name2.clear();
							array_users_photo.clear();
							array_users_fbuserid.clear();
							array_users_imagetype.clear();
							array_users_twuserid.clear();
							array_users_twphoto.clear();
							array_users_num_all.clear();
							array_users_num_completed.clear();
							array_users_doifollow.clear();

							// A body of ten characters or fewer is taken as no results without
							// parsing. An empty nested array such as "[[]]" shows "No users have
							// been found."
							if (response.length() > 10){
								try
								{
									//instantiate our json array from the response from php page			
									jArray = new JSONArray(response);

									//loop through our json 
									for (int i = 0; i < jArray.length(); i++)
									{
										JSONArray innerJsonArray = jArray.getJSONArray(i);

										for(int j = 0; j < innerJsonArray.length(); j++) {
											JSONObject jsonObject = innerJsonArray.getJSONObject(j);

											array_users_id.add(jsonObject.getString("ID"));
											array_users_name.add(jsonObject.getString("NAME"));
											array_users_name2.add(jsonObject.getString("NAME2"));
											array_users_photo.add(jsonObject.getString("PHOTO"));
											array_users_doifollow.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
											array_users_num_all.add(jsonObject.getString("NUM_ALL"));
											array_users_num_completed.add(jsonObject.getString("NUM_COMPLETED"));
											array_users_fbuserid.add(jsonObject.getString("FB_USERID"));
											array_users_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));
											array_users_twuserid.add(jsonObject.getString("TW_USERID"));
											array_users_twphoto.add(jsonObject.getString("TW_PHOTO"));	
										}
									}

									// An array that parses but holds no users still reaches this
									// point, and shows the "No users" prompt.
									if (array_users_name.size()>0){

										hintLayout.setVisibility(View.GONE);
										
									}else{
										
										hintLayout.setVisibility(View.VISIBLE);
										hinttext.setText("No users have been found.");
										
									}

									search_pb_layout.setVisibility(LinearLayout.GONE);
									listView.setVisibility(ListView.VISIBLE);
									// The adapter is attached only after all eleven lists are
									// filled, so getView never reads a list shorter than the names
									// list.
									listView.setAdapter(searchAdapterUsers);

								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}

							}else{
								
								search_pb_layout.setVisibility(LinearLayout.GONE);
								hintLayout.setVisibility(View.VISIBLE);
								hinttext.setText("No users have been found.");

							}

						}
					}, 
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// On a network or server error, only a toast is shown.
							Toast.makeText(SearchActivity2.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();

						}
					}
					){
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("session_userid", session_userid);
							params.put("newtext", text);
							return params;
						}
					};
					// Caching is switched off, so a repeated query always asks the server again.
					postReq.setShouldCache(false);

					AppController.getInstance().addToRequestQueue(postReq);
	}
	
	
	public static SearchActivity2 getActivityInstance(){
	    return activitySearchInstance;
	}
	
	/**
	 * Lets another screen report a follow change for userid. It finds the first result row with
	 * that id, sets its flag to "Yes" or "No" and redraws the list. An action other than "follow"
	 * or "unfollow", or an id not in the results, changes nothing.
	 */
	public void notifySearchFragmentForChangingFollowButton(String userid,String action){
		
		//get position
		int posi = 100000000;
		for(int i=0;i<array_users_id.size();i++)
		{
			if(array_users_id.get(i).equals(userid))
			{
				posi = i;
				break;
			}
		}
		
		

		if(posi != 100000000){
			
			if (action.equals("follow")){
				array_users_doifollow.set(posi,"Yes");
			}else if (action.equals("unfollow")){
				array_users_doifollow.set(posi,"No");
			}else{
				return;
			}
			
			// Redraws the rows so the follow button on the changed row matches the new flag.
			searchAdapterUsers.notifyDataSetChanged();
		}
	}
	
	/**
	 * Follows one user from a result row. The parameters are user id, display name and row
	 * position. onPreExecute swaps the button for the spinner, doInBackground posts the follow,
	 * and onPostExecute restyles the button and sets the row flag to "Yes". It then raises the
	 * stored following count by one, recomputes progress and tells MainActivity.
	 */
	public class Follow_Async extends AsyncTask<String, Void,List<String>> {

		private final Button button; 
		private final ProgressBar pb;
		/**
		 * Each task instance owns its own result list, so tasks for different rows do not share
		 * entries.
		 */
		private final List<String> LIST = new ArrayList<String>();

		public Follow_Async(Button button,ProgressBar pb) {
			this.button = button;
			this.pb = pb;
		}

		@Override
		protected void onPostExecute(List <String> result)
		{
			// A null result means the follow request got no JSON back; the button is restored
			// without changing the row flag.
			if (result == null){
				Toast.makeText(SearchActivity2.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
				button.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				return;
			}

			// The name is read from index 0 and the position from index 1, the order in which
			// doInBackground added them.
			String name = result.get(0);
			Integer pos = Integer.valueOf(result.get(1));

			//hide progressbar
			//change button	
			button.setBackgroundResource(R.drawable.btn_followed);
			button.setText("Unfollow");
			button.setTextColor(Color.parseColor("#5A5A5A"));
			Toast.makeText(SearchActivity2.this, "You are now following " + name, Toast.LENGTH_SHORT).show();
			
			//change array result to yes
			array_users_doifollow.set(pos, "Yes");
			
			
			button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			
			
			// The counter starts at 0 when it is missing. commit writes it synchronously, so the
			// read-back a few lines below sees the new value.
			int sp_num_following=uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			SharedPreferences.Editor editor = uSharedPreferences.edit();
			editor.putInt(SHAREDPREF_NUM_FOLLOWING,sp_num_following+1);
			editor.commit();

			//recalculate progress
			int sp_num_added=uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int sp_num_completed=uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
			int sp_num_liked=uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
			int sp_num_following2=uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			int sp_num_followers=uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
			Progress_Calculator pc = new Progress_Calculator();
			int progress_num = pc.count(sp_num_added, sp_num_completed, sp_num_liked, sp_num_following2, sp_num_followers);
			MainActivity.Refresh_Progress2(progress_num,SearchActivity2.this);
			
			MainActivity activityInstanceMain = MainActivity.getActivityInstance();

			//update drawer numbers (for followers)
			if (activityInstanceMain!=null){
				// Updates MainActivity's drawer numbers when that activity still exists.
				activityInstanceMain.onFollowSelected(0);
			}
				
			//Google Analytics
			if (mTracker!=null){
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Follow").setAction("Click").setLabel("SearchActivity").build()); 

			}

		}

		
		@Override
		protected void onPreExecute()
		{
			button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected List <String> doInBackground(String... params)
		{
			try
			{
				// The request body is the session user id and the friend's id from params[0].
				params_follow = new ArrayList<NameValuePair>();
				params_follow.add(new BasicNameValuePair("session_userid",session_userid));
				params_follow.add(new BasicNameValuePair("friend_userid", params[0]));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(add_follow, "POST",params_follow);
				// A null JSON result reaches onPostExecute as null, which restores the button
				// without any change.
				if (json == null) return null;

				// The order matters: onPostExecute reads the name at index 0 and the position at
				// index 1.
				LIST.add(String.valueOf(params[1]));///name
				LIST.add(String.valueOf(params[2]));///position
				
				try
				{
					json.getInt("success");
				}
				catch (JSONException e)
				{
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return LIST;

		}
	}
	
	/**
	 * Unfollows one user from a result row. The parameters are user id and row position. It
	 * mirrors Follow_Async, but sets the row flag to "No" and lowers the stored following count by
	 * one, with no toast and no analytics event.
	 */
	public class Unfollow_Async extends AsyncTask<String, Void,List<String>> {
	
		private final Button button; 
		private final ProgressBar pb; 
		private final List<String> LIST = new ArrayList<String>();
	
		public Unfollow_Async(Button button,ProgressBar pb) {
			this.button = button;
			this.pb = pb;
		}
	
		@Override
		protected void onPostExecute(List <String> result)
		{
			// A null result means the unfollow request got no JSON back; the button is restored as
			// it was.
			if (result == null){
				Toast.makeText(SearchActivity2.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
				button.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				return;
			}
			
			button.setBackgroundResource(R.drawable.btn_follow);
			button.setText("Follow");
			button.setTextColor(Color.parseColor("#FFFFFF"));
			
			//change array result to no..
			array_users_doifollow.set(Integer.valueOf(result.get(1)), "No");

			button.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			
			
			int sp_num_following=uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			SharedPreferences.Editor editor = uSharedPreferences.edit();
			// Lowers the following count by one from its stored value, or from 0 when it is
			// missing.
			editor.putInt(SHAREDPREF_NUM_FOLLOWING,sp_num_following-1);
			editor.commit();
			
			//recalculate progress
			int sp_num_added=uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
			int sp_num_completed=uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
			int sp_num_liked=uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
			int sp_num_following2=uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
			int sp_num_followers=uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
			Progress_Calculator pc = new Progress_Calculator();
			int progress_num = pc.count(sp_num_added, sp_num_completed, sp_num_liked, sp_num_following2, sp_num_followers);
			MainActivity.Refresh_Progress2(progress_num,SearchActivity2.this);
			
			MainActivity activityInstanceMain = MainActivity.getActivityInstance();

			//update drawer numbers (for followers)
			if (activityInstanceMain!=null){
				activityInstanceMain.onFollowSelected(0);
			}
			
		}
	
		
		@Override
		protected void onPreExecute()
		{
			button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			
		}
	
		@Override
		protected List <String> doInBackground(String... params)
		{
			try
			{
				params_follow = new ArrayList<NameValuePair>();
				params_follow.add(new BasicNameValuePair("session_userid",session_userid));
				params_follow.add(new BasicNameValuePair("friend_userid", params[0]));
	
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(unfollow, "POST",params_follow);
				if (json == null) return null;
				
				// Index 0 holds the user id and index 1 the position; onPostExecute only uses
				// index 1.
				LIST.add(String.valueOf(params[0]));///user id
				LIST.add(String.valueOf(params[1]));///position
				
				try
				{
					json.getInt("success");
				}
				catch (JSONException e)
				{
				}
	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	
			return LIST;
	
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// A screen-view hit is sent on every resume, not only the first one.
		if (mTracker!=null){
			mTracker.setScreenName("SearchActivity");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}


	/**
	 * Builds user rows from the parallel user lists by position: full name, goal counts, a photo
	 * chosen by image type and a follow button that starts the follow or unfollow task for that
	 * row.
	 */
	public class SearchUserItemCustomAdapter extends BaseAdapter {

		public LayoutInflater inflater;


		// Constructor
		public SearchUserItemCustomAdapter(Context context)
		{

			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}


		//	Return the size of the array 
		@Override
		public int getCount() {
			
			// The row count comes from the names list; every other user list must have at least
			// this many entries.
			return array_users_name.size();
		}

		public class ViewHolder {

			ImageView image;
			TextView txtName;
			TextView txtAdded;
			TextView txtCompleted;
			Button btn_follow;
			ProgressBar save_follow_progress;
		}
		// Return an item(not neccessary in this example)
		public Object getItem(int position) 
		{
			// Rows are identified only by position; getItem and getItemId carry no data.
			return null;
		}

		//	Return an ID for the item(not neccessary in this example)
		public long getItemId(int position) 
		{
			 return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and keep their view references in the tag; recycled rows reuse
			// them.
			if (convertView == null)
			{	

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.searchlistitem_users_new, null);

				holder.image = (ImageView)convertView.findViewById(R.id.iv_follow);
				holder.txtName = (TextView)convertView.findViewById(R.id.tv_name_follow);
				holder.txtAdded = (TextView)convertView.findViewById(R.id.tv_buckets);
				holder.txtCompleted = (TextView)convertView.findViewById(R.id.tv_done);
				holder.btn_follow = (Button)convertView.findViewById(R.id.btn_follow);
				holder.save_follow_progress = (ProgressBar)convertView.findViewById(R.id.save_follow_progress);
				holder.txtName.setTypeface(RobotoRegular);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			
			// The second name is added only when it is not empty: "Ann" and "Lee" give "Ann Lee",
			// while "Ann" and "" give "Ann".
			if (array_users_name2.get(position).length()>0){
				
					holder.txtName.setText(array_users_name.get(position) +" "+array_users_name2.get(position));
				
			}else{
				holder.txtName.setText(array_users_name.get(position));
			}
			holder.txtAdded.setText(array_users_num_all.get(position));
			holder.txtCompleted.setText(array_users_num_completed.get(position));
			
			//add user image
			//from facebook
			if (array_users_imagetype.get(position).equals("facebook")){

				imageLoader.displayImage("https://graph.facebook.com/"+array_users_fbuserid.get(position)+"/picture?type=large", holder.image, options);
			
			}else if (array_users_imagetype.get(position).equals("twitter")){
				
				imageLoader.displayImage(array_users_twphoto.get(position), holder.image, options);
				
			}
			else if (array_users_imagetype.get(position).equals("email")){
				
				if (array_users_photo.get(position).equals("noimage") ||array_users_photo.get(position).equals("")){
					imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
				}else{

					imageLoader.displayImage("http://www.goalsapp.example/BucketList/"+array_users_photo.get(position), holder.image, options);
				}
			}
	 
			//CHECK IF FOLLOWING
			
			if(array_users_doifollow.get(position).equals("Yes")){
					
				holder.btn_follow.setBackgroundResource(R.drawable.btn_followed);
				holder.btn_follow.setText("Unfollow");
				holder.btn_follow.setTextColor(Color.parseColor("#5A5A5A"));
			}
			else{
				
				holder.btn_follow.setBackgroundResource(R.drawable.btn_follow);
				holder.btn_follow.setText("Follow");
				holder.btn_follow.setTextColor(Color.parseColor("#FFFFFF"));
			}
			
	         // Final copies let the click listener reach this row's own button and spinner.
	         final Button thisButton = holder.btn_follow;
	         final ProgressBar thispb = holder.save_follow_progress;
	         holder.save_follow_progress.setVisibility(View.GONE);
	         holder.btn_follow.setOnClickListener ( new View.OnClickListener () 
	         {
	            public void onClick ( View v )
	            {
	               
	               LIST.clear();

	               // The task is chosen from the row flag at the moment of the click: "Yes"
	               // unfollows and anything else follows.
	               if(array_users_doifollow.get(position).equals("Yes"))
	               	new Unfollow_Async(thisButton, thispb).execute(new String[] { array_users_id.get(position), String.valueOf(position) });
	               else
	            	new Follow_Async(thisButton,thispb).execute(new String[]{array_users_id.get(position),array_users_name.get(position)+" "+array_users_name2.get(position), String.valueOf(position)});
	            	
	            }
	         });
	         

	         //Can't follow yourself!
	         if (array_users_id.get(position).equals(session_userid)){
				 holder.btn_follow.setVisibility(View.INVISIBLE);
	         }else{
				 holder.btn_follow.setVisibility(View.VISIBLE);
	         }
	         
	         
	         
			return convertView;
		}

	}
	
	
	
	/**
	 * Builds goal rows from the parallel goal lists by position: the name, the added, liked and
	 * completed counts, and an icon showing the current user's own state for that goal.
	 */
	public class SearchItemCustomAdapter extends BaseAdapter {

		public LayoutInflater inflater;


		// Constructor
		public SearchItemCustomAdapter(Context context)
		{

			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}


		//	Return the size of the array  array_goals_name
		@Override
		public int getCount() {
			// The row count comes from the goal names list; the other six lists are filled
			// alongside it.
			return array_goals_name.size();
		}

		public class ViewHolder {

			TextView txtName;
			TextView txtLiked;
			TextView txtAdded;
			TextView txtCompleted;
			ImageView iv_completed;
		}
		// Return an item(not neccessary in this example)
		public Object getItem(int position) 
		{
			return null;
		}

		//	Return an ID for the item(not neccessary in this example)
		public long getItemId(int position) 
		{
			 return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null)
			{	

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.serachlistitem_new, null);

				holder.txtName = (TextView) convertView.findViewById(R.id.search_listitem_title);
				holder.txtLiked = (TextView) convertView.findViewById(R.id.search_listitem_no_liked);
				holder.txtAdded = (TextView) convertView.findViewById(R.id.search_listitem_no_added);
				holder.txtCompleted = (TextView) convertView.findViewById(R.id.search_listitem_no_complete);
				holder.iv_completed = (ImageView) convertView.findViewById(R.id.iv_completedornot);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			holder.txtName.setText(array_goals_name.get(position));
			holder.txtAdded.setText(array_goals_num_added.get(position));
			holder.txtLiked.setText(array_goals_num_liked.get(position));
			holder.txtCompleted.setText(array_goals_num_completed.get(position));
			
			//mark that you added or completed this one
			if (array_goals_didiaddit.get(position).equals("1") && array_goals_didicompleteit.get(position).equals("0")){
				holder.iv_completed.setVisibility(View.VISIBLE);
				holder.iv_completed.setImageDrawable(getResources().getDrawable(R.drawable.icon_complete_inbucketlist));
				
			}else if (array_goals_didiaddit.get(position).equals("0") && array_goals_didicompleteit.get(position).equals("1")){
				holder.iv_completed.setVisibility(View.VISIBLE);
				holder.iv_completed.setImageDrawable(getResources().getDrawable(R.drawable.icon_complete_on));
			}else{
				holder.iv_completed.setVisibility(View.GONE);
			}

			
			return convertView;
		}

	}
	
	/**
	 * Runs a goal search. doInBackground posts the query and the user id and returns the raw body,
	 * or null on any failure. onPostExecute parses the body into the goal lists on the main thread
	 * and attaches the goals adapter.
	 */
	private class SearchGoalAsyncTask extends AsyncTask<String, Void,String> {

		@Override
		protected void onPostExecute(String result)
		{
			// A null result covers a non-200 status, an exception in the request and a failure
			// while reading the body.
			if (result == null){
				Toast.makeText(SearchActivity2.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
				search_pb_layout.setVisibility(LinearLayout.GONE);
				return;
			}

			// The lists are cleared here too, so only the rows of the response being handled
			// remain, even when several searches overlap.
			array_goals_name.clear();
			array_goals_num_added.clear();
			array_goals_num_completed.clear();
			array_goals_num_liked.clear();
			array_goals_didiaddit.clear();
			array_goals_didicompleteit.clear();
			array_goals_id.clear();
			try
			{
				//if result exists
				if (result!=null){
				//instantiate our json array from the response from php page			
				jArray = new JSONArray(result);

				//loop through our json 
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONArray innerJsonArray = jArray.getJSONArray(i);

					for(int j = 0; j < innerJsonArray.length(); j++) {
						JSONObject jsonObject = innerJsonArray.getJSONObject(j);

						// Each goal object must have all seven keys; a missing one ends parsing
						// through the JSONException catch below, and the rows added so far stay in
						// the lists.
						array_goals_name.add(jsonObject.getString("BUCKET_NAME"));
						array_goals_num_added.add(jsonObject.getString("NUM_ADDED"));
						array_goals_num_completed.add(jsonObject.getString("DONE"));
						array_goals_num_liked.add(jsonObject.getString("NUM_LIKED"));
						array_goals_didiaddit.add(jsonObject.getString("DID_I_ADD_IT"));
						array_goals_didicompleteit.add(jsonObject.getString("DID_I_COMPLETE_IT"));
						array_goals_id.add(jsonObject.getString("ID"));
						
					}
				}
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

				// Whether parsing finished or not, the prompt and list visibility are set from how
				// many goals were added.
				if (array_goals_name.size()>0){

					hintLayout.setVisibility(View.GONE);
					
				}else{

					hintLayout.setVisibility(View.VISIBLE);
					hinttext.setText("No goals have been found.");
					
				}
				search_pb_layout.setVisibility(LinearLayout.GONE);
				listView.setVisibility(ListView.VISIBLE);
				// The adapter is attached again after every search, so the list shows goal rows
				// even if a user search attached the other adapter.
				listView.setAdapter(searchAdapter);
		
		}

		
		@Override
		protected void onPreExecute()
		{
			// The spinner shows and the list and prompt hide until onPostExecute runs.
			search_pb_layout.setVisibility(LinearLayout.VISIBLE);
			listView.setVisibility(ListView.INVISIBLE);
			hintLayout.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// http post
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(search_goal);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("newtext",params[0]));
				nameValuePairs.add(new BasicNameValuePair("userid",session_userid));
				//php vars
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				// Any status other than 200 is treated as failure, before the body is read.
				if (response.getStatusLine().getStatusCode() != 200) return null;
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			}
			catch (Exception e)
			{
				return null;
			}

			// read the string
			try
			{
				// The reader buffer is 8 characters. Each line gets "\n" added back, so the body
				// keeps its line breaks.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				is.close();
				Bresult = sb.toString();

			}
			catch (Exception e)
			{
				return null;
			}
			
			return Bresult;
		}
	}
	
	
	/**
	 * Checks with the server, through Volley, how many users still hold the goal. A "num" below 1
	 * shows the removed-goal toast, and any other count opens BucketProfileActivity. A "success"
	 * value other than 1 does nothing.
	 */
	private void CheckIfBucketStillExists(final String bucketid){


		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,check_num_users_for_bucket, null,
				new Response.Listener<JSONObject>() { 

			@Override
			public void onResponse(JSONObject response) {
				try {
					// getInt throws JSONException when "success" or "num" is missing; the catch
					// below only prints the trace.
					int success = response.getInt("success");

					if (success == 1){


						if (response.getInt("num")<1){

							Toast.makeText(SearchActivity2.this, "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();

						}else{

							Intent intent = new Intent(SearchActivity2.this,BucketProfileActivity.class);
							intent.putExtra("bucketid",bucketid);
							startActivity(intent);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},          
		new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SearchActivity2.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();

			}
		}
				){


					@Override 
					protected Map<String, String> getParams() { 
						Map<String, String> params = new HashMap<String, String>(); 

						params.put("bucketid", bucketid);

						return params; 
					} 
				};
				// Caching is switched off so the count is always fetched fresh.
				jsonObjReq.setShouldCache(false);
				AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
	
	
	/**
	 * AsyncTask version of the same check. Its result list holds the bucket id at index 0 and,
	 * only when the server reports success 1, the count at index 1.
	 */
	public class CheckIfBucketStillExists extends AsyncTask<String, Void,List<String>> {
		private final List<String> LISTCHECKIFBUCKETEXISTS = new ArrayList<String>();
		
		@Override
		protected void onPostExecute(List <String> resultt)
		{
			
			// The count is read from index 1 as a string and parsed; for example "0" shows the
			// toast and "2" opens the goal.
			if (Integer.valueOf(resultt.get(1))<1){

				Toast.makeText(SearchActivity2.this, "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();

			}else{

				Intent intent = new Intent(SearchActivity2.this,BucketProfileActivity.class);
				intent.putExtra("bucketid",resultt.get(0));
				startActivity(intent);
			}
			
		}
		
	
		
		@Override
		protected void onPreExecute()
		{
			
		}
	
		@Override
		protected List <String> doInBackground(String... params)
		{

			try
			{
				arr_check_num_buckets = new ArrayList<NameValuePair>();
				arr_check_num_buckets.add(new BasicNameValuePair("bucketid",params[0]));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(check_num_users_for_bucket, "POST",arr_check_num_buckets);
				
				// The bucket id is added first, so it stays at index 0 whatever the server
				// returns.
				LISTCHECKIFBUCKETEXISTS.add(params[0]);		
				
				try
				{
					// Checking for SUCCESS TAG
					int success = json.getInt("success");

					if (success == 1)
					{
					    LISTCHECKIFBUCKETEXISTS.add(String.valueOf(json.getInt("num")));
					}
				}catch (JSONException e)
				{
					
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return LISTCHECKIFBUCKETEXISTS;
		}
	}

}
