/*
 * Shows a grid of popular goals that it fetches from the server in pages of 40 with Volley POST
 * requests. Each goal's fields sit in parallel lists indexed by grid position, and ImageAdapter
 * reads those lists to draw each cell. A cell's like and add buttons call the Volley_*_Async
 * methods. These change the lists and the cell at once, then post the change, and Undo_Change
 * restores the old values if the request fails or is refused. On success they adjust the user's
 * counters in default shared preferences and push a recomputed progress value to MainActivity.
 * Scrolling near the end requests the next page, gated by loadingMore and all_items_downloaded.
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
import android.view.MenuItem;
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

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularBucketsActivity2 extends Activity {
	ActionBar actionBar;
	SessionManager session;
	String session_userid;
	InputStream is = null;
	/**
	 * The b*List fields are parallel lists: index i in every one of them describes the same goal,
	 * because DownloadBuckets_Volley appends to all of them in one step. Flag lists hold "Yes" or
	 * "No", and count lists hold decimal strings that are parsed with Integer.valueOf before
	 * arithmetic.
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
	 * For each grid position, records whether the cell's action row is open, so that getView can
	 * restore the row when a recycled view is bound to that position again.
	 */
	ArrayList<Boolean> itemHaveClickedList;
	JSONArray jArray;
	Dialog dialog_removegoal;
	Tracker mTracker;
	/**
	 * Both are assigned in onCreate. uSharedPreferences holds the per-user counters that the add,
	 * remove, like and unlike callbacks rewrite.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences uSharedPreferences;
	JSONParser jsonParser = new JSONParser();
	private String like_bucket = "http://www.bucketserver.example/BucketList/like_bucket.php";
	private String unlike_bucket = "http://www.bucketserver.example/BucketList/unlike_bucket.php";
	private String add_bucket = "http://www.bucketserver.example/BucketList/add_bucket.php";
	private String remove_bucket = "http://www.bucketserver.example/BucketList/remove_bucket.php";
	Typeface RobotoRegular;
	Typeface RobotoLight;
	Typeface RobotoBold;
	private String check_num_users_for_bucket = "http://www.bucketserver.example/BucketList/check_num_users_for_bucket.php";
	List<String> LIST = new ArrayList<String>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<String> LISTCHECKIFBUCKETEXISTS = new ArrayList<String>();
	/**
	 * Cleared while a "more" tap is being handled, so further taps only show a toast. It is set
	 * back either in the click handler or in CheckIfBucketStillExists.onPostExecute.
	 */
	boolean bucketMore_click_available = true;
	/**
	 * True from the moment a page request starts until it is parsed or fails. The scroll listener
	 * sends no new page request while it is set.
	 */
	boolean loadingMore = false;
	DisplayImageOptions options;
	Animation fadeIn;
	Animation fadeOut;
	Animation fadeInFast;
	String kellett;
	View loadMoreView;
	private String USER_SHAREDPREFERENCES = "usp";
	private String SHAREDPREF_NUM_ADDED = "num_added";
	private String SHAREDPREF_NUM_COMPLETED = "num_completed";
	private String SHAREDPREF_NUM_LIKED = "num_liked";
	private String SHAREDPREF_NUM_FOLLOWING = "num_following";
	private String SHAREDPREF_NUM_FOLLOWERS = "num_followers";
	int x_dpi, y_dpi;
	/**
	 * Used only for the first page request, which sends start 0 and finish 40. Later requests send
	 * the current item count as start and 40 as finish.
	 */
	int num_loadstart, num_loadfinish;
	private long maxId;
	List<NameValuePair> arr_check_num_buckets;
	String CheckNewBucketResult;
	String gridResult;
	ArrayList<NameValuePair> buckets_like;
	LinearLayout loadingLayout;
	/**
	 * Set once the server returns a response of 10 characters or fewer; after that the scroll
	 * listener stops asking for pages.
	 */
	boolean all_items_downloaded = false;

	ArrayList<NameValuePair> buckets_add;
	AlertDialog.Builder alertDialogBuilder;

	private static String popular_buckets = "http://www.bucketserver.example/BucketList/popular_buckets.php";
	private static String load_buckets_main = "http://www.bucketserver.example/BucketList/load_buckets_main2.php";
	GridView listView;
	ImageAdapter myadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout supplies the grid and the loading layout that the rest of onCreate looks up.
		setContentView(R.layout.fragment_main_discover_layout);

		setActionBar();
		session = new SessionManager(getApplicationContext());
		// The stored user id is sent with every page, like and add request.
		session_userid = session.getUserDetails().get("demo_userid");
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		mSharedPreferences = getSharedPreferences(
				TwitterConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
		uSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		RobotoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf");
		RobotoBold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.otf");
		uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
		uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
		uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
		uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
		uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
		// Every per-goal list starts empty here, before the first page request, because the
		// response handler appends to them.
		arr_check_num_buckets = new ArrayList<NameValuePair>();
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

		listView = (GridView) findViewById(R.id.discover_gridview);
		listView.setClickable(true);
		loadMoreView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loadmore, null, false);
		// Only the loading layout is visible until the first page has been parsed; the response
		// handler then swaps it for the grid.
		loadingLayout = (LinearLayout) findViewById(R.id.discover_layout_loadinglayout);
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		// First page: items 0 to 40.
		num_loadstart = 0;
		num_loadfinish = 40;
		DownloadBuckets_Volley(String.valueOf(num_loadstart),
				String.valueOf(num_loadfinish));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisible,
					int visibleCount, int totalCount) {
				// Index one past the last visible cell. For example, firstVisible 30 and
				// visibleCount 10 give 40, which equals a totalCount of 40, so the next page
				// starting at 40 is requested.
				int lastInScreen = firstVisible + visibleCount;
				// is the bottom item visible & not loading more already ?
				// Load more !

				if ((lastInScreen == totalCount)
						&& (all_items_downloaded == false)
						&& (loadingMore == false)) {

					DownloadBuckets_Volley(String.valueOf(totalCount),
							String.valueOf(40));

				}
				// Prefetches when fewer than 6 cells remain below the visible ones. For example,
				// totalCount 40 and lastInScreen 36 leave 4. The totalCount != 0 test keeps an
				// empty grid from triggering a request.
				if ((totalCount - lastInScreen) < 6 && loadingMore == false
						&& totalCount != 0) {
					// Set before the call so the scroll events that follow see a request in
					// flight.
					loadingMore = true;
					if (all_items_downloaded == false) {
						DownloadBuckets_Volley(String.valueOf(totalCount),
								String.valueOf(40));
					}
				}

			}
		});
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen width and height in pixels.
		x_dpi = metrics.widthPixels;
		y_dpi = metrics.heightPixels;

		// While an image loads the stub drawable is shown, and the no-image drawable is shown for
		// an empty URI or a failure. Loaded images are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.discover_item_stub)
				.showImageForEmptyUri(R.drawable.discover_item_noimage)
				.showImageOnFail(R.drawable.discover_item_noimage)
				.cacheOnDisc(true).cacheInMemory(true).build();
		// The ImageLoader instance is process-wide, so it is configured only the first time any
		// screen reaches this point.
		if (!imageLoader.isInited()) {
			initImageLoader();
		}
		// fadeIn runs for 400 ms and is used when a tap opens the action row. fadeInFast and
		// fadeOut last 1 ms, so they show or hide the row almost instantly.
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(400);
		fadeInFast = new AlphaAnimation(0.0f, 1.0f);
		fadeInFast.setInterpolator(new AccelerateInterpolator());
		fadeInFast.setDuration(1);
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(1);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeInFast);
		animation.addAnimation(fadeOut);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Adds a goal for the user. The cell, the count list and the flag list change before the
	 * request is sent; num is the count before the tap and position is the index as a string. For
	 * example, num "7" shows "8" at once, and the cell goes back to "7" and "No" if the server
	 * does not answer with success 1.
	 */
	private void Volley_Add_Async(final ImageButton button,
			final TextView tv_add, final String bucketid,
			final String position, final String num) {
		// The button stays disabled until a response arrives, so repeated taps cannot send
		// duplicate requests. It is re-enabled on success or in Undo_Change.
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);
		String newNum = String.valueOf(Integer.valueOf(num) + 1);
		tv_add.setText(newNum);
		bAddedList.set(Integer.valueOf(position), newNum);
		bDidUserAddList.set(Integer.valueOf(position), "Yes");

		// Volley runs this POST off the main thread and delivers onResponse or onErrorResponse on
		// the main thread, which is why both callbacks can touch views.
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				add_bucket, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Starts at 0, so a response without an integer "success" field ends in
						// the undo path, just like a refusal.
						int success = 0;
						try {
							success = response.getInt("success");

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PopularBucketsActivity2.this,
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						if (success != 1) {
							Toast.makeText(PopularBucketsActivity2.this,
									"Something went wrong. Please try again.",
									Toast.LENGTH_SHORT).show();
							Undo_Change(button, R.drawable.abs_bucketprofile_add_icon,
									tv_add, bAddedList, bDidUserAddList, position, num, "No");
							return;
						}

						// Adds one to the user's cached count of added goals. commit writes
						// synchronously, so the reads below already see the new value.
						int sp_num_added = uSharedPreferences.getInt(
								SHAREDPREF_NUM_ADDED, 0);
						SharedPreferences.Editor e = uSharedPreferences.edit();
						e.putInt(SHAREDPREF_NUM_ADDED, sp_num_added + 1);
						e.commit();

						int num_added = uSharedPreferences.getInt(
								SHAREDPREF_NUM_ADDED, 0);
						int num_completed = uSharedPreferences.getInt(
								SHAREDPREF_NUM_COMPLETED, 0);
						int num_liked = uSharedPreferences.getInt(
								SHAREDPREF_NUM_LIKED, 0);
						int num_following = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWING, 0);
						int num_followers = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWERS, 0);

						// The progress value is recomputed from all five counters read after the
						// commit and handed to MainActivity's static refresh together with the
						// application context.
						Progress_Calculator pc = new Progress_Calculator();

						MainActivity.Refresh_Progress2(
								pc.count(
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_ADDED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_COMPLETED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_LIKED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWING, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWERS, 0)),
								getApplicationContext());
						button.setEnabled(true);
						Toast.makeText(PopularBucketsActivity2.this,
								"Goal added", Toast.LENGTH_SHORT).show();
						// The tracker can be null, so the event is sent only when one exists.
						if (mTracker != null) {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("AddBucket").setAction("Click")
									.setLabel("PopularBucketsActivity2")
									.build());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG", "Error: " + error.getMessage());
						Toast.makeText(PopularBucketsActivity2.this,
								"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
						Undo_Change(button, R.drawable.abs_bucketprofile_add_icon,
								tv_add, bAddedList, bDidUserAddList, position, num, "No");
					}
				}) {
			// The form body sent with the POST: the user id and the goal's id.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", session_userid);
				params.put("bucketid", bucketid);
				return params;
			}

		};
		// Turning caching off means every tap reaches the server instead of being answered from
		// Volley's cache.
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);

	}

	/**
	 * Removes a goal from the user's list. It works like Volley_Add_Async with the direction
	 * reversed: the count drops by one at once and the flag becomes "No". didusercompleteit is the
	 * completion flag read at tap time; it decides which cached counters are lowered on success.
	 */
	private void Volley_Remove_Async(final ImageButton button,
			final TextView tv_add, final String bucketid,
			final String position, final String num,
			final String didusercompleteit) {
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);
		String newNum = String.valueOf(Integer.valueOf(num) - 1);
		tv_add.setText(newNum);
		bAddedList.set(Integer.valueOf(position), newNum);
		bDidUserAddList.set(Integer.valueOf(position), "No");

		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				remove_bucket, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int success = 0;
						try {
							success = response.getInt("success");

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PopularBucketsActivity2.this,
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						if (success != 1) {
							Toast.makeText(PopularBucketsActivity2.this,
									"Something went wrong. Please try again.",
									Toast.LENGTH_SHORT).show();
							// Refusal restores the "on" icon, the old count and the flag "Yes".
							Undo_Change(button, R.drawable.abs_bucketprofile_add_icon_on,
									tv_add, bAddedList, bDidUserAddList, position, num, "Yes");
							return;
						}
						int num_added2 = uSharedPreferences.getInt(
								SHAREDPREF_NUM_ADDED, 0);
						int num_completed2 = uSharedPreferences.getInt(
								SHAREDPREF_NUM_COMPLETED, 0);

						// Removing a goal the user had completed lowers both cached counters. For
						// example, added 5 and completed 2 become 4 and 1; otherwise only added
						// drops, 5 to 4.
						if (didusercompleteit.equals("Yes")) {
							int sp_num_added = uSharedPreferences.getInt(
									SHAREDPREF_NUM_ADDED, 0);
							int sp_num_completed = uSharedPreferences.getInt(
									SHAREDPREF_NUM_COMPLETED, 0);

							SharedPreferences.Editor e = uSharedPreferences.edit();
							e.putInt(SHAREDPREF_NUM_ADDED, sp_num_added - 1);
							e.putInt(SHAREDPREF_NUM_COMPLETED,
									sp_num_completed - 1);
							e.commit();
						} else {
							int sp_num_added = uSharedPreferences.getInt(
									SHAREDPREF_NUM_ADDED, 0);

							SharedPreferences.Editor e = uSharedPreferences.edit();
							e.putInt(SHAREDPREF_NUM_ADDED, sp_num_added - 1);
							e.commit();
						}

						int num_added = uSharedPreferences.getInt(
								SHAREDPREF_NUM_ADDED, 0);
						int num_completed = uSharedPreferences.getInt(
								SHAREDPREF_NUM_COMPLETED, 0);
						int num_liked = uSharedPreferences.getInt(
								SHAREDPREF_NUM_LIKED, 0);
						int num_following = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWING, 0);
						int num_followers = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWERS, 0);

						Progress_Calculator pc = new Progress_Calculator();

						MainActivity.Refresh_Progress2(
								pc.count(
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_ADDED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_COMPLETED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_LIKED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWING, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWERS, 0)),
								getApplicationContext());
						// On success no toast or tracker event is sent, unlike add and like.
						button.setEnabled(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG", "Error: " + error.getMessage());
						Toast.makeText(PopularBucketsActivity2.this,
								"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
						Undo_Change(button, R.drawable.abs_bucketprofile_add_icon_on,
								tv_add, bAddedList, bDidUserAddList, position, num, "Yes");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", session_userid);
				params.put("bucketid", bucketid);
				return params;
			}

		};
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);

	}

	/**
	 * Likes a goal. The like count and the "Yes" flag are shown before the request, and they are
	 * rolled back to num and "No" on refusal or a network error. On success the cached liked
	 * counter rises by one and progress is refreshed.
	 */
	private void Volley_Like_Async(final ImageButton button,
			final TextView tv_like, final String bucketid,
			final String position, final String num) {
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);
		String newNum = String.valueOf(Integer.valueOf(num) + 1);
		tv_like.setText(newNum);
		bLikedList.set(Integer.valueOf(position), newNum);
		bDidUserLikeList.set(Integer.valueOf(position), "Yes");

		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				like_bucket, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						int success = 0;
						try {
							success = response.getInt("success");

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PopularBucketsActivity2.this,
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						if (success != 1) {
							Toast.makeText(PopularBucketsActivity2.this,
									"Something went wrong. Please try again.",
									Toast.LENGTH_SHORT).show();
							Undo_Change(button, R.drawable.abs_bucketprofile_like_icon,
									tv_like, bLikedList, bDidUserLikeList, position, num, "No");
							return;
						}

						// The cached liked count goes up by one; the other counters are left
						// unchanged.
						int sp_num_liked = uSharedPreferences.getInt(
								SHAREDPREF_NUM_LIKED, 0);
						SharedPreferences.Editor e = uSharedPreferences.edit();
						e.putInt(SHAREDPREF_NUM_LIKED, sp_num_liked + 1);
						e.commit();

						int num_added = uSharedPreferences.getInt(
								SHAREDPREF_NUM_ADDED, 0);
						int num_completed = uSharedPreferences.getInt(
								SHAREDPREF_NUM_COMPLETED, 0);
						int num_liked = uSharedPreferences.getInt(
								SHAREDPREF_NUM_LIKED, 0);
						int num_following = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWING, 0);
						int num_followers = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWERS, 0);

						Progress_Calculator pc = new Progress_Calculator();

						MainActivity.Refresh_Progress2(
								pc.count(
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_ADDED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_COMPLETED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_LIKED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWING, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWERS, 0)),
								getApplicationContext());
						button.setEnabled(true);
						Toast.makeText(PopularBucketsActivity2.this,
								"Goal liked", Toast.LENGTH_SHORT).show();
						if (mTracker != null) {
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("LikeBucket")
									.setAction("Click")
									.setLabel("PopularBucketsActivity2")
									.build());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PopularBucketsActivity2.this,
								"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
						Undo_Change(button, R.drawable.abs_bucketprofile_like_icon,
								tv_like, bLikedList, bDidUserLikeList, position, num, "No");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", session_userid);
				params.put("bucketid", bucketid);
				return params;
			}

		};
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);

	}

	/**
	 * Unlikes a goal, the reverse of Volley_Like_Async. The count drops by one at once and returns
	 * to num with the flag "Yes" if the request fails.
	 */
	private void Volley_Unlike_Async(final ImageButton button,
			final TextView tv_like, final String bucketid,
			final String position, final String num) {
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);
		String newNum = String.valueOf(Integer.valueOf(num) - 1);
		tv_like.setText(newNum);
		bLikedList.set(Integer.valueOf(position), newNum);
		bDidUserLikeList.set(Integer.valueOf(position), "No");

		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				unlike_bucket, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						int success = 0;
						try {
							success = response.getInt("success");

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PopularBucketsActivity2.this,
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						if (success != 1) {
							Toast.makeText(PopularBucketsActivity2.this,
									"Something went wrong. Please try again.",
									Toast.LENGTH_SHORT).show();
							Undo_Change(button, R.drawable.abs_bucketprofile_like_icon_on,
									tv_like, bLikedList, bDidUserLikeList, position, num, "Yes");
							return;
						}

						int sp_num_liked = uSharedPreferences.getInt(
								SHAREDPREF_NUM_LIKED, 0);
						SharedPreferences.Editor e = uSharedPreferences.edit();
						// The cached liked count goes down by one.
						e.putInt(SHAREDPREF_NUM_LIKED, sp_num_liked - 1);
						e.commit();

						int num_added = uSharedPreferences.getInt(
								SHAREDPREF_NUM_ADDED, 0);
						int num_completed = uSharedPreferences.getInt(
								SHAREDPREF_NUM_COMPLETED, 0);
						int num_liked = uSharedPreferences.getInt(
								SHAREDPREF_NUM_LIKED, 0);
						int num_following = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWING, 0);
						int num_followers = uSharedPreferences.getInt(
								SHAREDPREF_NUM_FOLLOWERS, 0);

						Progress_Calculator pc = new Progress_Calculator();

						MainActivity.Refresh_Progress2(
								pc.count(
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_ADDED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_COMPLETED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_LIKED, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWING, 0),
										uSharedPreferences.getInt(
												SHAREDPREF_NUM_FOLLOWERS, 0)),
								getApplicationContext());
						button.setEnabled(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG", "Error: " + error.getMessage());
						Toast.makeText(PopularBucketsActivity2.this,
								"Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
						Undo_Change(button, R.drawable.abs_bucketprofile_like_icon_on,
								tv_like, bLikedList, bDidUserLikeList, position, num, "Yes");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", session_userid);
				params.put("bucketid", bucketid);
				return params;
			}

		};
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);

	}

	// A request that failed or was refused: the button works again and the
	// row shows what it showed before
	private void Undo_Change(ImageButton button, int icon, TextView tv,
			ArrayList<String> numList, ArrayList<String> flagList,
			String position, String num, String flag) {
		button.setEnabled(true);
		button.setBackgroundResource(icon);
		tv.setText(num);
		// numList and flagList must be the pair that matches the button, for example bLikedList
		// with bDidUserLikeList. Otherwise the wrong column would be restored for that position.
		numList.set(Integer.valueOf(position), num);
		flagList.set(Integer.valueOf(position), flag);
	}

	/**
	 * Requests one page of goals. start and finish are sent as strings in the POST body. The
	 * response is a JSON array of arrays of goal objects, and each object is appended across all
	 * the parallel lists in the same order, so the indices stay aligned.
	 */
	private void DownloadBuckets_Volley(final String start, final String finish) {
		Calendar c2 = Calendar.getInstance();
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss:SSS");
		String formattedDate2 = df2.format(c2.getTime());
		// Set here as well as in the scroll listener, so the first request in onCreate is also
		// counted as in flight.
		loadingMore = true;
		StringRequest postReq = new StringRequest(Request.Method.POST,
				popular_buckets, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// A body of 10 characters or fewer is taken as "no more goals", not
						// parsed.
						if (response.length() > 10) {
							try {
								jArray = new JSONArray(response);

								for (int i = 0; i < jArray.length(); i++) {
									JSONArray innerJsonArray = jArray
											.getJSONArray(i);
									// Each inner array may hold any number of goals; all of them
									// are flattened into one running sequence of positions.
									for (int j = 0; j < innerJsonArray.length(); j++) {
										JSONObject jsonObject = innerJsonArray
												.getJSONObject(j);
										bImageList.add(jsonObject
												.getString("PHOTO"));
										bNameList.add(jsonObject
												.getString("BUCKET_NAME"));
										bLikedList.add(jsonObject
												.getString("NUM_LIKED"));
										bAddedList.add(jsonObject
												.getString("NUM_ADDED"));
										bIDList.add(jsonObject
												.getString("BUCKETID"));
										bDoneList.add(jsonObject
												.getString("DONE"));
										bDidUserLikeList.add(jsonObject
												.getString("DID_I_LIKE_IT"));
										bDidUserAddList.add(jsonObject
												.getString("DID_I_ADD_IT"));
										bDidUserCompleteList
												.add(jsonObject
														.getString("DID_I_COMPLETE_IT"));
										bOrigCreatedList
												.add(jsonObject
														.getString("ORIGINALLY_CREATED"));
										// A new goal starts with its action row closed.
										itemHaveClickedList.add(false);
									}
								}
								loadingLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								// A total under 41 means only the first page of at most 40 goals
								// has arrived, so the adapter is created and attached. For
								// example, 40 goals give a new adapter, and the second page, which
								// makes 80, only notifies it.
								if (bIDList.size() < 41) {
									myadapter = new ImageAdapter(
											PopularBucketsActivity2.this);
									listView.setAdapter(myadapter);
								} else { // NOTIFY THE ADAPTER OF NEW ITEMS ONLY
											// AFTER INITIAL LOAD IS FINISHED
									myadapter.notifyDataSetChanged();
								}
								Calendar c3 = Calendar.getInstance();
								SimpleDateFormat df3 = new SimpleDateFormat(
										"HH:mm:ss:SSS");
								String formattedDate3 = df3.format(c3.getTime());
								// Cleared only after a successful parse. After a JSONException, or
								// after a short "no more" response, loadingMore stays true and
								// onScroll sends nothing further.
								loadingMore = false;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// loadingMore is not cleared here, so together with this flag both
							// scroll conditions stay false from now on.
							all_items_downloaded = true;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PopularBucketsActivity2.this,
								"MAIN DISCOVER VOLLEY_ERROR: "
										+ "No internet connection or network error",
								Toast.LENGTH_SHORT).show();
						// On a network error the spinner is hidden and loadingMore cleared, so the
						// next scroll event can retry. The grid keeps whatever visibility it had;
						// before the first page, that means it stays hidden.
						loadingLayout.setVisibility(View.GONE);
						loadingMore = false;
					}
				}) {
			// The parameter names differ from the like and add requests: the user id is sent as
			// session_userid, together with the page bounds.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_userid", session_userid);
				params.put("start", start);
				params.put("finish", finish);
				return params;
			}

		};
		// Not cached, so scrolling back to the end always fetches fresh data.
		postReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(postReq);

	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).denyCacheImageMultipleSizesInMemory().build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public so that other code can mirror a change made elsewhere to a goal shown here, given by
	 * bucketid. The action strings are like, add, complete, unlike, remove and incomplete; any
	 * other string returns without touching anything. Counts are parsed, changed by one and stored
	 * back as strings, then the adapter redraws.
	 */
	public void notifyHoverLikeAddCompleteDiscoverFragment(String bucketid,
			String action) {
		// 100000000 serves as the "not found" marker; if no id matches, the method does nothing.
		int posi = 100000000;
		// Linear search; only the first position with this id is updated if the id appears twice.
		for (int i = 0; i < bIDList.size(); i++) {
			if (bIDList.get(i).equals(bucketid)) {
				posi = i;
				break;
			}
		}
		if (posi != 100000000) {
			if (action.equals("like")) {
				bDidUserLikeList.set(posi, "Yes");
				int presentValue = Integer.parseInt(bLikedList.get(posi));
				bLikedList.set(posi, String.valueOf(presentValue + 1));
			} else if (action.equals("add")) {
				bDidUserAddList.set(posi, "Yes");
				int presentValue = Integer.parseInt(bAddedList.get(posi));
				bAddedList.set(posi, String.valueOf(presentValue + 1));
			} else if (action.equals("complete")) {
				// Added but not completed: mark it completed and raise the done count. For
				// example, DONE "3" becomes "4".
				if (bDidUserAddList.get(posi).equals("Yes")
						&& bDidUserCompleteList.get(posi).equals("No")) { // GOAL
																			// HAS
																			// BEEN
																			// ADDED
																			// BY
																			// USER
																			// BUT
																			// NOT
																			// COMPLETED
					bDidUserCompleteList.set(posi, "Yes");
					int presentValue = Integer.parseInt(bDoneList.get(posi));
					bDoneList.set(posi, String.valueOf(presentValue + 1));
				} else if (bDidUserAddList.get(posi).equals("No")
						&& bDidUserCompleteList.get(posi).equals("No")) { // GOAL
																			// HAS
																			// NOT
																			// BEEN
																			// ADDED
																			// BY
																			// USER
																			// OR
																			// COMPLETED
					bDidUserAddList.set(posi, "Yes");
					bDidUserCompleteList.set(posi, "Yes");
					int presentValue = Integer.parseInt(bAddedList.get(posi));
					bAddedList.set(posi, String.valueOf(presentValue + 1));
				}
			} else if (action.equals("unlike")) {
				bDidUserLikeList.set(posi, "No");
				int presentValue = Integer.parseInt(bLikedList.get(posi));
				bLikedList.set(posi, String.valueOf(presentValue - 1));
			} else if (action.equals("remove")) {
				bDidUserAddList.set(posi, "No");
				int presentValue = Integer.parseInt(bAddedList.get(posi));
				bAddedList.set(posi, String.valueOf(presentValue - 1));
			} else if (action.equals("incomplete")) {
				// Only the flag changes; the done count is not lowered.
				bDidUserCompleteList.set(posi, "No");
			} else {
				return;
			}
			Log.i("constraint", posi + "  pos:");
			// myadapter exists only after the first page has loaded.
			myadapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home icon, enabled in setActionBar, acts as back. The method returns
		// true for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		}

		return true;
	}

	/**
	 * Binds the parallel lists to grid cells. getCount follows bImageList, getItemId is the
	 * position, and each cell's click handlers close over that position to index the lists.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return bImageList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// Views are inflated and looked up only for a new cell; a recycled cell reuses the
			// holder stored in its tag.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.popular_bucket_item_layout, parent, false);
				
				holder = new ViewHolder();
				assert view != null;
				holder.bucketAddedNum = (TextView) view
						.findViewById(R.id.main_discover_listitem_bucketaddednum);
				holder.bucketLikedNum = (TextView) view
						.findViewById(R.id.main_discover_listitem_bucketlikednum);
				holder.bucketPopNum = (TextView) view
						.findViewById(R.id.popularity_indicator_num);
				holder.popIndicator = (ImageView) view
						.findViewById(R.id.popularity_indicator);
				holder.bucketAdd = (ImageButton) view
						.findViewById(R.id.main_discover_listitem_bucketadd);
				holder.bucketMore = (ImageButton) view
						.findViewById(R.id.main_discover_listitem_bucketmore);
				holder.bucketLike = (ImageButton) view
						.findViewById(R.id.main_discover_listitem_bucketlike);
				holder.bucketImage = (ImageView) view
						.findViewById(R.id.main_discover_listitem_bucketimage);
				holder.bucketName = (TextView) view
						.findViewById(R.id.main_discover_listitem_bucketname);
				holder.rl = (LinearLayout) view.findViewById(R.id.anim_rl);
				holder.popIndicatorBG = view.findViewById(R.id.popularity_indicator_bg);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			    // The rank shown is position + 1, so the order of the lists is the display order.
			    // For example, position 0 shows "1".
			    holder.popIndicator.setVisibility(View.INVISIBLE);
			    holder.bucketPopNum.setText(String.valueOf(position+1));
			// Reset on every bind, because a recycled view may still show another position's open
			// row. The row is reopened below only if this position's flag says so.
			holder.rl.setVisibility(View.GONE);
			holder.bucketName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			holder.bucketAddedNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			holder.bucketLikedNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			holder.bucketName.setText(bNameList.get(position));
			holder.bucketAddedNum.setText(bAddedList.get(position));
			holder.bucketLikedNum.setText(bLikedList.get(position));
			// The icons are re-derived from the flag lists, so a change made by the Volley methods
			// or by notifyHoverLikeAddCompleteDiscoverFragment appears on the next bind.
			if (bDidUserAddList.get(position).equals("Yes")) {
				holder.bucketAdd
						.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);
			} else {
				holder.bucketAdd
						.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);
			}
			if (bDidUserLikeList.get(position).equals("Yes")) {
				holder.bucketLike
						.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);
			} else {
				holder.bucketLike
						.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);
			}
			// A 1 ms Landing effect puts the buttons straight into their final pose without
			// visible motion when an open row is re-bound.
			if (itemHaveClickedList.get(position)) {
				holder.rl.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketAdd);
				YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketLike);
				YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketMore);
				holder.rl.startAnimation(fadeInFast);
			}
			holder.bucketImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// An added count below 1 is taken to mean the goal was deleted, so the row is
					// not toggled.
					if(Integer.valueOf(bAddedList.get(position))<1){ //BUCKET MUST HAVE BEEN DELETED
						Toast.makeText(PopularBucketsActivity2.this, "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();
					} else {
						// The first tap opens the row with a 450 ms landing effect and a fade-in;
						// the next tap hides it. The per-position flag is updated both ways so
						// binding stays in step.
						if (itemHaveClickedList.get(position) == false) {
							itemHaveClickedList.set(position, true);
							holder.rl.setVisibility(View.VISIBLE);
							holder.rl.startAnimation(fadeOut);
							YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketAdd);
							YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketLike);
							YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketMore);
							holder.rl.startAnimation(fadeIn);
						} else {
							holder.rl.startAnimation(fadeOut);
							holder.rl.setVisibility(View.GONE);
							itemHaveClickedList.set(position, false);
						}
					}
				}
			});
			// With no photo, a stub drawable is chosen by name length: up to 12 characters gives
			// a, 13 to 21 gives b, 22 to 28 gives c, 29 to 36 gives d, and longer names give e.
			// For example, a 30-character name gets stub d.
			if (bImageList.get(position).length() <= 0) { // User has not give
															// a custom photo
															// for bucket
				if (bNameList.get(position).length() <= 12) {
					holder.bucketImage.setImageResource(R.drawable.bprofile_stub_a);
				} else if (bNameList.get(position).length() > 12
						&& bNameList.get(position).length() <= 21) {
					holder.bucketImage.setImageResource(R.drawable.bprofile_stub_b);
				} else if (bNameList.get(position).length() > 21
						&& bNameList.get(position).length() <= 28) {
					holder.bucketImage.setImageResource(R.drawable.bprofile_stub_c);
				} else if (bNameList.get(position).length() > 28
						&& bNameList.get(position).length() <= 36) {
					holder.bucketImage.setImageResource(R.drawable.bprofile_stub_d);
				} else {
					holder.bucketImage.setImageResource(R.drawable.bprofile_stub_e);
				}

			} else {
				// The stored photo value is a path relative to the server's base folder; the
				// loader fetches it and applies the cached options built in onCreate.
				imageLoader.displayImage(
						"http://www.bucketserver.example/BucketList/" + bImageList.get(position),
						holder.bucketImage, options);
			}
			// These final references let the listeners update this cell's count and button when
			// the request is sent.
			final TextView thisLikeTextView = holder.bucketLikedNum;
			final ImageButton thisLikeButton = holder.bucketLike;
			holder.bucketLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CheckNetwork.isInternetAvailable(PopularBucketsActivity2.this)) {
						LIST.clear();

						// The current flag decides the direction, and the current count is passed
						// as num so that a failure can restore it.
						if (bDidUserLikeList.get(position).equals("Yes")) { // user
																			// wants
																			// to
																			// unlike
																			// bucket
							Volley_Unlike_Async(
									thisLikeButton,
									thisLikeTextView,
									bIDList.get(position),
									String.valueOf(position),
									bLikedList.get(position));
						} else { // user wants to like bucket
							Volley_Like_Async(
									thisLikeButton,
									thisLikeTextView,
									bIDList.get(position),
									String.valueOf(position),
									bLikedList.get(position));
						}
					} else {
						Toast.makeText(PopularBucketsActivity2.this,
								"Please check your internet connection",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			final TextView thisAddTextView = holder.bucketAddedNum;
			final ImageButton thisAddButton = holder.bucketAdd;
			holder.bucketAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LIST.clear();
					// Removing always asks for confirmation first. The two dialogs share a layout
					// and differ only in the text, which warns when the goal was already
					// completed.
					if (bDidUserAddList.get(position).equals("Yes")) { // user
																		// wants
																		// to
																		// remove
																		// bucket
						if (bDidUserCompleteList.get(position).equals("Yes")) {
							dialog_removegoal = new Dialog(
									PopularBucketsActivity2.this);
							dialog_removegoal
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog_removegoal
									.setContentView(R.layout.dialog_remove_incomplete);
							dialog_removegoal.setCancelable(true);
							TextView tv_title = (TextView) dialog_removegoal
									.findViewById(R.id.tv_dialog_title);
							TextView tv_text = (TextView) dialog_removegoal
									.findViewById(R.id.tv_dialog_text);
							Button btn_cancel = (Button) dialog_removegoal
									.findViewById(R.id.btn_dialog_cancel);
							Button btn_change = (Button) dialog_removegoal
									.findViewById(R.id.btn_dialog_ok);
							tv_title.setTypeface(RobotoRegular);
							tv_text.setTypeface(RobotoLight);
							btn_cancel.setTypeface(RobotoLight);
							btn_change.setTypeface(RobotoBold);
							tv_title.setText("Remove goal");
							tv_text.setText("You have already completed this goal. Are you sure you want to remove it from your bucket list?");
							btn_cancel.setText("No");
							btn_change.setText("Yes");
							btn_change
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The dialog closes only when the request was sent;
											// offline it stays open with a toast.
											if (CheckNetwork
													.isInternetAvailable(PopularBucketsActivity2.this)) {
												// The completion flag is passed through so that a
												// successful remove also lowers the cached completed
												// count.
												Volley_Remove_Async(
														thisAddButton,
														thisAddTextView,
														bIDList.get(position),
														String.valueOf(position),
														bAddedList.get(position),
														bDidUserCompleteList
																.get(position));
												dialog_removegoal.dismiss();
											} else {
												Toast.makeText(
														PopularBucketsActivity2.this,
														"Please check your internet connection",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
							btn_cancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog_removegoal.dismiss();
										}
									});
							dialog_removegoal.show();
						} else {
							dialog_removegoal = new Dialog(
									PopularBucketsActivity2.this);
							dialog_removegoal
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog_removegoal
									.setContentView(R.layout.dialog_remove_incomplete);
							dialog_removegoal.setCancelable(true);
							TextView tv_title = (TextView) dialog_removegoal
									.findViewById(R.id.tv_dialog_title);
							TextView tv_text = (TextView) dialog_removegoal
									.findViewById(R.id.tv_dialog_text);
							Button btn_cancel = (Button) dialog_removegoal
									.findViewById(R.id.btn_dialog_cancel);
							Button btn_change = (Button) dialog_removegoal
									.findViewById(R.id.btn_dialog_ok);
							tv_title.setTypeface(RobotoRegular);
							tv_text.setTypeface(RobotoLight);
							btn_cancel.setTypeface(RobotoLight);
							btn_change.setTypeface(RobotoBold);
							tv_title.setText("Remove goal");
							tv_text.setText("Are you sure you want to remove this goal from your bucket list?");
							btn_cancel.setText("No");
							btn_change.setText("Yes");
							btn_change
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (CheckNetwork
													.isInternetAvailable(PopularBucketsActivity2.this)) {
												Volley_Remove_Async(
														thisAddButton,
														thisAddTextView,
														bIDList.get(position),
														String.valueOf(position),
														bAddedList.get(position),
														bDidUserCompleteList
																.get(position));
												dialog_removegoal.dismiss();
											} else {
												Toast.makeText(
														PopularBucketsActivity2.this,
														"Please check your internet connection",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
							btn_cancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog_removegoal.dismiss();
										}
									});
							dialog_removegoal.show();
						}

					} else { // user wants to add bucket
						// Adding needs no confirmation; it only checks connectivity.
						if (CheckNetwork
								.isInternetAvailable(PopularBucketsActivity2.this)) {
							Volley_Add_Async(thisAddButton, thisAddTextView,
									bIDList.get(position),
									String.valueOf(position),
									bAddedList.get(position));
						} else {
							Toast.makeText(PopularBucketsActivity2.this,
									"Please check your internet connection",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			final LinearLayout thisRL = holder.rl;
			holder.bucketMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops taps made while an earlier "more" tap is still being handled.
					if (bucketMore_click_available == false) {
						Toast.makeText(PopularBucketsActivity2.this,
								"Not clickable", Toast.LENGTH_SHORT).show();
					} else {
						bucketMore_click_available = false;

						// An added count below 1 means removed. Exactly 1 means only one user
						// holds the goal, so its existence is first checked on the server.
						// Otherwise the profile opens directly.
						if(Integer.valueOf(bAddedList.get(position))<1){ //BUCKET MUST HAVE BEEN DELETED
							bucketMore_click_available = true;
							Toast.makeText(PopularBucketsActivity2.this, "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();
						} else if(Integer.valueOf(bAddedList.get(position))==1){ //ONLY ONE USER HAS THIS BUCKET, SO CHECK THAT IT STILL EXISTS
							// bucketMore_click_available stays false until this task's
							// onPostExecute runs. The id and the position go in as the two task
							// parameters.
							new CheckIfBucketStillExists(thisRL).execute(bIDList.get(position), String.valueOf(position));									
						} else {
							if (CheckNetwork
									.isInternetAvailable(PopularBucketsActivity2.this)) {

								Intent intent = new Intent(PopularBucketsActivity2.this,
										BucketProfileActivity.class);
								intent.putExtra("bucketid", bIDList.get(position));
								startActivity(intent);
								// Opening the profile also closes the action row and records it as
								// closed, so it stays closed when the cell is re-bound.
								holder.rl.startAnimation(fadeOut);
								holder.rl.setVisibility(View.GONE);
								itemHaveClickedList.set(position, false);

							} else {
								Toast.makeText(PopularBucketsActivity2.this,
										"Please check your internet connection",
										Toast.LENGTH_SHORT).show();
							}
							bucketMore_click_available = true;
						}
					}
				}
			});

			return view;
		}

		/**
		 * Holds the views found once per inflated cell, stored in the view's tag so that binding
		 * skips findViewById.
		 */
		class ViewHolder {
			LinearLayout rl;
			TextView bucketName, bucketAddedNum, bucketLikedNum, bucketPopNum;
			View hover;
			ImageButton btn_add, btn_like;
			ImageButton bucketAdd, bucketLike, bucketMore;
			ImageView bucketImage, popIndicator;
			View popIndicatorBG;
		}

	}

	/**
	 * Asks the server how many users hold a goal before its profile is opened. Parameters are the
	 * goal id and the grid position as strings. The result list is [id, position, num] when the
	 * server reports success 1; any shorter list means the check failed.
	 */
	public class CheckIfBucketStillExists extends
			AsyncTask<String, Void, List<String>> {
		private final LinearLayout rl;

		public CheckIfBucketStillExists(final LinearLayout rl) {
			this.rl = rl;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Re-enabled in every outcome, so later "more" taps work again.
			bucketMore_click_available = true;
			// A list of 2 means the request returned but without success 1, and an empty list
			// means it threw before id and position were added. Both cases show the generic error.
			if (result.size() < 3) {
				Toast.makeText(PopularBucketsActivity2.this,
						"Something went wrong. Please try again.",
						Toast.LENGTH_SHORT).show();
			} else if (Integer.valueOf(result.get(2)) < 1) {
				Toast.makeText(
						PopularBucketsActivity2.this,
						"Oops..this goal has been removed by its creator and is no longer available.",
						Toast.LENGTH_LONG).show();
			} else {
				if (CheckNetwork.isInternetAvailable(PopularBucketsActivity2.this)) {

					Intent intent = new Intent(
							PopularBucketsActivity2.this,
							BucketProfileActivity.class);
					intent.putExtra("bucketid", result.get(0));
					startActivity(intent);
					rl.startAnimation(fadeOut);
					rl.setVisibility(View.GONE);
					// result.get(1) is the grid position passed in as the second parameter, so
					// this closes the matching cell's row flag.
					itemHaveClickedList.set(
							Integer.valueOf(result.get(1)), false);
				} else {
					Toast.makeText(
							PopularBucketsActivity2.this,
							"Please check your internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, emptying the shared result list left
			// over from the previous check.
			LISTCHECKIFBUCKETEXISTS.clear();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				// The POST body carries only the goal id.
				arr_check_num_buckets = new ArrayList<NameValuePair>();
					arr_check_num_buckets.add(new BasicNameValuePair(
							"bucketid", String.valueOf(params[0])));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(
						check_num_users_for_bucket, "POST",
						arr_check_num_buckets);
				// Id and position are added only after the request returns, so an exception from
				// the request leaves the list empty.
				LISTCHECKIFBUCKETEXISTS.add(params[0]);
				LISTCHECKIFBUCKETEXISTS.add(params[1]);
				int success;
				// A missing "success" or "num" field leaves the list at two entries. If json is
				// null, the NullPointerException reaches the outer catch with the same two
				// entries.
				try {
					success = json.getInt("success");

					if (success == 1) {
						LISTCHECKIFBUCKETEXISTS.add(String.valueOf(json
								.getInt("num")));
					}
				} catch (JSONException e) {
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return LISTCHECKIFBUCKETEXISTS;
		}
	}

	/**
	 * Sets the action bar title, drawn in the custom font through TypefaceSpan, and turns the home
	 * icon into an up button that onOptionsItemSelected handles.
	 */
	public void setActionBar() {
		SpannableString s = new SpannableString("Popular goals");
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		actionBar = getActionBar();
		actionBar.setTitle(s);
		// Opaque white in ARGB.
		int defaultColor = 0xFFFFFFFF;
		Resources systemResources = Resources.getSystem();
		// Looks up the platform's title view by resource name. If the id is 0 or the view is not
		// found, the colour and size are simply not applied.
		int actionBarTitleId = systemResources.getIdentifier("action_bar_title",
		        "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(defaultColor);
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

		// Each resume records a screen view under this activity's name, but only when a tracker
		// exists.
		if (mTracker != null) {
			mTracker.setScreenName(
					"PopularBucketsActivity2");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}
	}
}
