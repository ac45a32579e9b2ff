/*
 * Shows the signed-in user a paged grid of goals loaded from a server and lets them like, unlike,
 * add or remove each goal. DownloadBuckets_Volley posts a start offset, a page size and an
 * optional category, then parses the nested JSON reply into ten parallel string lists plus
 * itemHaveClickedList, all indexed by grid position. ImageAdapter binds each cell straight from
 * those lists, and its click handlers call the Volley_* methods. Those methods change the lists
 * and the cell at once, post to the server, and on success adjust the counters kept in default
 * SharedPreferences and pass a recomputed value to MainActivity.Refresh_Progress2; on error they
 * put the old values back. A scroll listener asks for 40 more rows near the bottom, guarded by the
 * loadingMore and all_items_downloaded flags. Other screens keep the lists in step through the
 * public notify/update methods.
 */
package com.cysavio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * Grid screen for discovering goals. The hosting activity must implement
 * OnRefreshNavigationDrawerListener, because onAttach casts it and throws if it does not.
 */
public class FragmentMainDiscover extends Fragment
{
    /**
     * Analytics tracker taken from AppController in onCreateView; every use checks it for null
     * first.
     */
    Tracker mTracker;
    SessionManager session;
    /**
     * User id read from the session map under "demo_userid"; it is sent with every request, as
     * "userid" for like/add calls and "session_userid" for list loads.
     */
    String session_userid;

    /**
     * Parallel lists: index i in every list describes the same goal, so rows must always be added,
     * cleared and changed together. Counts stay as strings and are parsed with Integer.valueOf or
     * Integer.parseInt when needed.
     */
    ArrayList<String> bImageList,bNameList, bLikedList, bAddedList, bIDList, bDoneList;

    /**
     * Per-user flags holding "Yes" or "No" for the same positions as the lists above;
     * bOrigCreatedList holds the ORIGINALLY_CREATED value of each row.
     */
    ArrayList<String> bDidUserLikeList, bDidUserAddList, bDidUserCompleteList, bOrigCreatedList;

    /**
     * One entry per row: true while that cell's overlay of buttons is open. getView reads it again
     * on every bind, so the open state survives view recycling.
     */
    ArrayList<Boolean> itemHaveClickedList;

    ArrayList<NameValuePair> buckets_add, buckets_like;

    /**
     * Endpoint used only by gridBackgroundAsyncTask; DownloadBuckets_Volley posts to
     * load_buckets_main_category instead.
     */
    private static String load_buckets_main = "http://www.goals.example/BucketList/load_buckets_main2.php";

    private static String load_buckets_main_category = "http://www.goals.example/BucketList/load_buckets_main3.php";

    /**
     * fadeIn lasts 400 ms; fadeInFast and fadeOut last 1 ms, so they show or hide the overlay
     * almost at once.
     */
    Animation fadeIn, fadeInFast, fadeOut;

    /**
     * Null until the first page arrives, when the DownloadBuckets_Volley callback creates it and
     * attaches it to the grid.
     */
    ImageAdapter myadapter;

    /**
     * gridResult holds the raw body read by gridBackgroundAsyncTask, or "null" when that body was
     * empty.
     */
    String gridResult,CheckNewBucketResult;

    /**
     * Screen width and height in pixels, taken from the display metrics in onCreateView.
     */
    int x_dpi, y_dpi;

    /**
     * Image options built in onCreateView: a stub while loading, a no-image drawable for an empty
     * URI or a failed load, cached in memory and on disk.
     */
    DisplayImageOptions options;

    SharedPreferences sharedPreferences;

    View loadMoreView;

    /**
     * One field shared by both remove-confirmation dialogs; the Yes/No listeners dismiss whichever
     * dialog was opened last through it.
     */
    Dialog dialog_removegoal;


    AlertDialog.Builder alertDialogBuilder;

    /**
     * Outer array of the last page parsed by DownloadBuckets_Volley; each page overwrites it.
     */
    JSONArray jArray;

    String kellett;

    /**
     * The grid of goals, despite the field name.
     */
    GridView listView;

    /**
     * Spinner area, shown until the first response or error arrives and then hidden for good.
     */
    LinearLayout loadingLayout;

    /**
     * Start offset and page size for a fresh load: 0 and 40. Pages loaded on scroll pass
     * totalItemCount and 40 directly.
     */
    int num_loadfinish, num_loadstart;

    private long maxId;

    /**
     * Current category filter; an empty string means no filter. DownloadBuckets_Volley stores its
     * argument here so that scroll-triggered pages reuse the same filter.
     */
    String category_scroll = "";

    Typeface RobotoBold, RobotoLight, RobotoRegular;

    /**
     * Response stream opened by gridBackgroundAsyncTask and read back in the same call.
     */
    InputStream is = null;
    JSONParser jsonParser = new JSONParser();
    /**
     * Static handle to the private preferences named TwitterConst.PREFERENCE_NAME, reset on each
     * onCreateView.
     */
    private static SharedPreferences mSharedPreferences;

    private String like_bucket = "https://www.goals.example/BucketList/like_bucket.php";
    private String unlike_bucket = "https://www.goals.example/BucketList/unlike_bucket.php";
    private String add_bucket = "https://www.goals.example/BucketList/add_bucket2.php";
    private String remove_bucket = "https://www.goals.example/BucketList/remove_bucket.php";
    /**
     * Returns the current number of users holding a goal; CheckIfBucketStillExists calls it before
     * opening a goal whose added count is 1.
     */
    private String check_num_users_for_bucket = "http://www.goals.example/BucketList/check_num_users_for_bucket.php";

    /**
     * Request parameters for CheckIfBucketStillExists, rebuilt on each run.
     */
    List<NameValuePair> arr_check_num_buckets;

    List<String> LIST = new ArrayList<String>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Result list shared with CheckIfBucketStillExists: [bucketid, position] plus a third entry
     * with the server count, added only when the server reports success.
     */
    List<String> LISTCHECKIFBUCKETEXISTS = new ArrayList<String>();

    /**
     * Guard on the "more" button so one tap opens at most one profile. Failure paths set it back
     * to true; after a profile opens it stays false until
     * notifyDiscoverFragmentonClickOnMoreInHoverViewChangedToEnabled runs.
     */
    boolean bucketMore_click_available = true;

    /**
     * Default preferences that hold the user's counters under the SHAREDPREF_* keys below; the
     * like/add callbacks change these counters.
     */
    private static SharedPreferences uSharedPreferences;

    //SharedPrefs
    private String USER_SHAREDPREFERENCES = "usp";
    private String SHAREDPREF_NUM_ADDED = "num_added";
    private String SHAREDPREF_NUM_COMPLETED = "num_completed";
    private String SHAREDPREF_NUM_LIKED = "num_liked";
    private String SHAREDPREF_NUM_FOLLOWING = "num_following";
    private String SHAREDPREF_NUM_FOLLOWERS = "num_followers";

    /**
     * True while a page request is in flight; the scroll listener will not start another while it
     * is set.
     */
    boolean loadingMore=false;

    /**
     * DownloadBuckets_Volley copies its cleared argument here: false wipes the lists before
     * loading, true appends to them.
     */
    boolean lists_cleared=false;

    /**
     * Set when the server returns a body of 10 characters or fewer; every DownloadBuckets_Volley
     * call resets it to false.
     */
    boolean all_items_downloaded=false;

    /**
     * Callback the host activity must provide; onAttach stores the activity as refnavCallback.
     */
    public static interface OnRefreshNavigationDrawerListener
    {
        public void onRefreshNavigationSelected();
    }

    OnRefreshNavigationDrawerListener refnavCallback;

    /**
     * Builds the empty lists, shows the spinner and requests the first 40 goals before the scroll
     * listener and image loader are set up. This works because the Volley reply is delivered later
     * on the main thread, after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main_discover_layout, container, false);
        // Debug log marking that this screen was built.
        Log.i("HOLVAGYOK_______________", "MAIN DISCOVER______________________________");
        session = new SessionManager(getActivity());
        session_userid = session.getUserDetails().get("demo_userid");

        AppController application = (AppController) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Both preference handles are static, so each new instance replaces them.
        mSharedPreferences = getActivity().getSharedPreferences(TwitterConst.PREFERENCE_NAME, Context.MODE_PRIVATE);

        uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        RobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.otf");
        RobotoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.otf");
        RobotoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.otf");

        int user_sp_num_added =  uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
        int user_sp_num_completed =  uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
        int user_sp_num_liked =  uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
        int user_sp_num_following =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
        int user_sp_num_followers =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);

        // Fresh lists on every view creation, so no row survives from an earlier view of this
        // fragment.
        arr_check_num_buckets = new ArrayList<NameValuePair>();

        bImageList = new ArrayList<String>();
        bNameList = new ArrayList<String>();
        bLikedList = new ArrayList<String>();
        bAddedList = new ArrayList<String>();
        bIDList = new ArrayList<String>();
        bDoneList= new ArrayList<String>();
        bDidUserLikeList = new ArrayList<String>();
        bDidUserAddList = new ArrayList<String>();
        bDidUserCompleteList = new ArrayList<String>();
        bOrigCreatedList = new ArrayList<String>();

        itemHaveClickedList = new ArrayList<Boolean>();
        // Clicks are handled by listeners inside each cell, not by an item-click listener on the
        // grid.
        listView = (GridView) view.findViewById(R.id.discover_gridview);
        listView.setClickable(true);

        loadMoreView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.loadmore, null, false);

        // Spinner visible and grid hidden until the first reply; both outcomes of
        // DownloadBuckets_Volley swap them back.
        loadingLayout=(LinearLayout)view.findViewById(R.id.discover_layout_loadinglayout);
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        num_loadstart=0;
        num_loadfinish=40;

        // cleared=false makes this first load replace the lists rather than append to them.
        DownloadBuckets_Volley(String.valueOf(num_loadstart),String.valueOf(num_loadfinish),category_scroll, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // n is one past the last visible index. Example: first 20, 20 visible, 40 total
                // gives n=40, which equals the total, so the bottom has been reached.
                int n = firstVisibleItem + visibleItemCount;
                // Loads the next page, starting at the current row count, once the last row is on
                // screen and no request is running.
                if(n==totalItemCount && !all_items_downloaded && !loadingMore)
                {
                    DownloadBuckets_Volley(String.valueOf(totalItemCount),String.valueOf(40), category_scroll,true);
                }

                // Pre-fetch when fewer than 12 rows remain below the visible ones. Example: 40
                // rows with rows 20–31 visible gives n=32, and 40-32=8<12. The check on
                // totalItemCount!=0 keeps it from firing on the empty grid before the first page
                // arrives. Once all_items_downloaded is true, this sets loadingMore and sends no
                // request, which stops further scroll-triggered loads until DownloadBuckets_Volley
                // runs again.
                if(totalItemCount-n<12 && !loadingMore && totalItemCount!=0) {
                    loadingMore = true;
                    if(!all_items_downloaded) {
                        DownloadBuckets_Volley(String.valueOf(totalItemCount), String.valueOf(40), category_scroll, true);
                    }
                }

            }
        });

        // widthPixels and heightPixels are physical pixels, not dots per inch.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        x_dpi = metrics.widthPixels;
        y_dpi = metrics.heightPixels;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.discover_item_stub)
                .showImageForEmptyUri(R.drawable.discover_item_noimage)
                .showImageOnFail(R.drawable.discover_item_noimage)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();

        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // screen reaches here.
        if(!imageLoader.isInited()){
            initImageLoader();
        }
        // An accelerating 0-to-1 alpha fade over 400 ms, used when the overlay opens on a tap.
        fadeIn = new AlphaAnimation(0.00f, 1.00f);
        fadeIn.setInterpolator(new AccelerateInterpolator());

        fadeIn.setDuration(400);


        // The same fade over 1 ms, used when a rebound cell must show its overlay without a
        // visible animation.
        fadeInFast = new AlphaAnimation(0.00f, 1.00f);
        fadeInFast.setInterpolator(new AccelerateInterpolator());

        fadeInFast.setDuration(1);


        // A 1 ms fade-out, started just before the overlay is hidden or faded in again.
        fadeOut = new AlphaAnimation(1.00f, 0.00f);
        fadeOut.setInterpolator(new AccelerateInterpolator());

        fadeOut.setDuration(1);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeInFast);
        animation.addAnimation(fadeOut);

        return view;
    }

    /**
     * After the state is saved, the fragment is marked visible to the user again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    /**
     * Adds the goal for the user with an optimistic update: the button turns on, the count goes up
     * and the lists change before the server answers. position is a list index as a string, and
     * num is the count shown before the tap. Example: num "5" shows "6" and sets the row to "Yes";
     * an error puts back "5" and "No". The button stays disabled until either callback runs, so a
     * second tap cannot send a second request.
     */
    private void Volley_Add_Async(final ImageButton button, final TextView tv_add, final String bucketid, final String position, final String num)
    {

        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);

        // Throws NumberFormatException if num is not numeric; the value comes from bAddedList,
        // which holds the server's NUM_ADDED string.
        final String newNum=String.valueOf(Integer.valueOf(num)+1);
        tv_add.setText(newNum);
        bAddedList.set(Integer.valueOf(position),newNum);
        bDidUserAddList.set(Integer.valueOf(position), "Yes");

        // The body is supplied by getParams below; the success and error listeners run on the main
        // thread.
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                add_bucket, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try {

                            int result = response.getInt("success");

                        } catch (JSONException e) { e.printStackTrace();  }


                        // Raises the stored added counter by one; commit writes synchronously, so
                        // the read-back below sees the new value.
                        int sp_num_added=uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
                        SharedPreferences.Editor e = uSharedPreferences.edit();
                        e.putInt(SHAREDPREF_NUM_ADDED, sp_num_added+1);
                        e.commit();

                        // All five counters are read fresh and passed to
                        // Progress_Calculator.count; MainActivity.Refresh_Progress2 receives the
                        // result together with the application context.
                        int sp_num_added_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
                        int sp_num_completed_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
                        int sp_num_liked_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
                        int sp_num_following_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
                        int sp_num_followers_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);

                        Progress_Calculator pc = new Progress_Calculator();

                        MainActivity.Refresh_Progress2(pc.count(sp_num_added_k, sp_num_completed_k, sp_num_liked_k, sp_num_following_k, sp_num_followers_k),AppController.getInstance());

                        // Result handling
                        button.setEnabled(true);

                        // Message
                        Toast.makeText(AppController.getInstance(), "Goal added", Toast.LENGTH_SHORT).show();

                        if (mTracker != null){
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("AddBucket")
                                    .setAction("Click")
                                    .setLabel("MainDiscover")
                                    .build());
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    // Undoes every optimistic change made above and tells the user to try again.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        button.setEnabled(true);
                        button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);
                        tv_add.setText(num);
                        bAddedList.set(Integer.valueOf(position),num);
                        bDidUserAddList.set(Integer.valueOf(position), "No");
                        Toast.makeText(AppController.getInstance(), "Cannot update this goal at this time. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {

            // Form fields for the POST: the session user and the goal id.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Posting params to bucket url

                params.put("userid", session_userid);
                params.put("bucketid", bucketid);
                return params;
            }

        };

        // Keeps Volley's response cache out of the way, so every tap reaches the server.
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Mirror of Volley_Add_Async: the button turns off and the count drops by one at once, and an
     * error restores both. didusercompleteit decides whether the completed counter drops too on
     * success. Example: stored added 3 and completed 1 with "Yes" become 2 and 0; with "No" they
     * become 2 and 1.
     */
    private void Volley_Remove_Async(final ImageButton button, final TextView tv_add, final String bucketid, final String position, final String num, final String didusercompleteit)
    {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);

        final String newNum=String.valueOf(Integer.valueOf(num)-1);
        tv_add.setText(newNum);
        bAddedList.set(Integer.valueOf(position),newNum);
        bDidUserAddList.set(Integer.valueOf(position), "No");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                remove_bucket, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try {

                            int result = response.getInt("success");

                        } catch (JSONException e) { e.printStackTrace();  }


                        int sp_num_added =  uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
                        int sp_num_completed =  uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);

                        // didusercompleteit is the row's DID_I_COMPLETE_IT value as it was when
                        // the remove dialog was confirmed.
                        if(didusercompleteit.equals("Yes"))
                        {
                            int sp_num_added2=uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);
                            int sp_num_completed2=uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);

                            SharedPreferences.Editor e = uSharedPreferences.edit();
                            e.putInt(SHAREDPREF_NUM_ADDED, sp_num_added2-1);
                            e.putInt(SHAREDPREF_NUM_COMPLETED, sp_num_completed2-1);
                            e.commit();
                        }
                        else
                        {
                            int sp_num_added2=uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED,0);

                            SharedPreferences.Editor e = uSharedPreferences.edit();
                            e.putInt(SHAREDPREF_NUM_ADDED, sp_num_added2-1);
                            e.commit();
                        }

                        int sp_num_added_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
                        int sp_num_completed_k = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
                        int sp_num_liked_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
                        int sp_num_following_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
                        int sp_num_followers_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);

                        Progress_Calculator pc = new Progress_Calculator();

                        MainActivity.Refresh_Progress2(pc.count(sp_num_added_k, sp_num_completed_k, sp_num_liked_k, sp_num_following_k, sp_num_followers_k),AppController.getInstance());

                        // Result handling
                        button.setEnabled(true);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        button.setEnabled(true);
                        button.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);
                        tv_add.setText(num);
                        bAddedList.set(Integer.valueOf(position),num);
                        bDidUserAddList.set(Integer.valueOf(position), "Yes");
                        Toast.makeText(AppController.getInstance(), "Cannot update this goal at this time. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Posting params to bucket url

                params.put("userid", session_userid);
                params.put("bucketid", bucketid);

                return params;
            }

        };

        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Likes the goal with the same optimistic pattern: the icon turns on and the count rises by
     * one, and an error reverts both and the list flags. On success the stored liked counter goes
     * up by one, the progress is refreshed, a toast is shown and an analytics event is sent.
     */
    private void Volley_Like_Async(final ImageButton button, final TextView tv_like, final String bucketid, final String position, final String num)
    {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);

        final String newNum=String.valueOf(Integer.valueOf(num)+1);
        tv_like.setText(newNum);
        bLikedList.set(Integer.valueOf(position),newNum);
        bDidUserLikeList.set(Integer.valueOf(position), "Yes");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                like_bucket, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try {

                            int result = response.getInt("success");

                        } catch (JSONException e) { e.printStackTrace();  }

                        // Raises the stored liked counter by one and commits before the counters
                        // are read back.
                        int sp_num_liked=uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
                        SharedPreferences.Editor e = uSharedPreferences.edit();
                        e.putInt(SHAREDPREF_NUM_LIKED, sp_num_liked+1);
                        e.commit();

                        int sp_num_added_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
                        int sp_num_completed_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
                        int sp_num_liked_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
                        int sp_num_following_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
                        int sp_num_followers_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);

                        Progress_Calculator pc = new Progress_Calculator();

                        MainActivity.Refresh_Progress2(pc.count(sp_num_added_k, sp_num_completed_k, sp_num_liked_k, sp_num_following_k, sp_num_followers_k),AppController.getInstance());

                        button.setEnabled(true);

                        // Message
                        Toast.makeText(AppController.getInstance(), "Goal liked", Toast.LENGTH_SHORT).show();

                        if (mTracker != null){
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LikeBucket")
                                    .setAction("Click")
                                    .setLabel("MainDiscover")
                                    .build());
                        }


                    }
                },
                new Response.ErrorListener() {
                    // Restores the unliked icon, the old count and the "No" flag.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        button.setEnabled(true);
                        button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);
                        tv_like.setText(num);
                        bLikedList.set(Integer.valueOf(position),num);
                        bDidUserLikeList.set(Integer.valueOf(position), "No");
                        Toast.makeText(AppController.getInstance(), "Cannot update this goal at this time. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Posting params to bucket url

                params.put("userid", session_userid);
                params.put("bucketid", bucketid);

                return params;
            }

        };

        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Unlikes the goal: the count drops by one at once, and on success the stored liked counter is
     * lowered. Unlike the like path, it shows no toast and sends no analytics event.
     */
    private void Volley_Unlike_Async(final ImageButton button, final TextView tv_like, final String bucketid, final String position, final String num)
    {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);

        final String newNum=String.valueOf(Integer.valueOf(num)-1);
        tv_like.setText(newNum);
        bLikedList.set(Integer.valueOf(position),newNum);
        bDidUserLikeList.set(Integer.valueOf(position), "No");

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                unlike_bucket, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {

                        try {

                            int result = response.getInt("success");

                        } catch (JSONException e) { e.printStackTrace();  }

                        // Lowers the stored liked counter by one; nothing here stops the value
                        // from going below zero.
                        int sp_num_liked=uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
                        SharedPreferences.Editor e = uSharedPreferences.edit();
                        e.putInt(SHAREDPREF_NUM_LIKED, sp_num_liked-1);
                        e.commit();

                        int sp_num_added_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
                        int sp_num_completed_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED,0);
                        int sp_num_liked_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED,0);
                        int sp_num_following_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING,0);
                        int sp_num_followers_k =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS,0);

                        Progress_Calculator pc = new Progress_Calculator();

                        MainActivity.Refresh_Progress2(pc.count(sp_num_added_k, sp_num_completed_k, sp_num_liked_k, sp_num_following_k, sp_num_followers_k),AppController.getInstance());

                        // Result handling
                        button.setEnabled(true);
                    }
                },
                new Response.ErrorListener()
                {
                    // Restores the liked icon, the old count and the "Yes" flag.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        button.setEnabled(true);
                        button.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);
                        tv_like.setText(num);
                        bLikedList.set(Integer.valueOf(position),num);
                        bDidUserLikeList.set(Integer.valueOf(position), "Yes");
                        Toast.makeText(AppController.getInstance(), "Cannot update this goal at this time. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Posting params to bucket url

                params.put("userid", session_userid);
                params.put("bucketid", bucketid);

                return params;
            }

        };

        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads one page of goals. With cleared=false the lists are wiped first and the adapter is
     * notified, so the grid never reads an index the lists no longer have; with cleared=true new
     * rows are appended. category becomes the filter for later scroll loads, and loadingMore stays
     * true until the reply or error arrives.
     */
    public void DownloadBuckets_Volley(final String start, final String finish, final String category, boolean cleared)
    {
        all_items_downloaded=false;
        loadingMore=true;
        category_scroll=category;
        lists_cleared=cleared;

        if(!lists_cleared)
        {
            bImageList.clear();
            bNameList.clear();
            bLikedList.clear();
            bAddedList.clear();
            bIDList.clear();
            bDoneList.clear();
            bDidUserLikeList.clear();
            bDidUserAddList.clear();
            bDidUserCompleteList.clear();
            bOrigCreatedList.clear();

            itemHaveClickedList.clear();

            // myadapter is still null on the very first load.
            if(myadapter!=null) {
                myadapter.notifyDataSetChanged();
            }
        }

        StringRequest postReq = new StringRequest(Request.Method.POST, load_buckets_main_category, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A body of 10 characters or fewer counts as no more data and ends paging.
                if(response.length()>10) {



                    try {
                        // The reply is an array of arrays; each inner object is one goal, and each
                        // is appended to all ten lists in the same order.
                        jArray = new JSONArray(response);

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONArray innerJsonArray = jArray.getJSONArray(i);
                            for (int j = 0; j < innerJsonArray.length(); j++) {
                                JSONObject jsonObject = innerJsonArray.getJSONObject(j);

                                final String nPhoto, nBucketName, fLikedUsers, fAddedUsers, nBucketid, fdone, fdiduserlikeit, fdiduseraddit, fdidusercompleteit, foriginallycreated;

                                // getString throws JSONException when a key is missing. Control
                                // then jumps to the catch below, rows already appended from this
                                // page stay, and loadingMore is not reset.
                                nPhoto = jsonObject.getString("PHOTO");
                                nBucketName = jsonObject.getString("BUCKET_NAME");
                                fLikedUsers = jsonObject.getString("NUM_LIKED");
                                fAddedUsers = jsonObject.getString("NUM_ADDED");
                                nBucketid = jsonObject.getString("BUCKETID");
                                fdone = jsonObject.getString("DONE");
                                fdiduserlikeit = jsonObject.getString("DID_I_LIKE_IT");
                                fdiduseraddit = jsonObject.getString("DID_I_ADD_IT");
                                fdidusercompleteit =jsonObject.getString("DID_I_COMPLETE_IT");
                                foriginallycreated =jsonObject.getString("ORIGINALLY_CREATED");

                                bImageList.add(nPhoto);
                                bNameList.add(nBucketName);
                                bLikedList.add(fLikedUsers);
                                bAddedList.add(fAddedUsers);
                                bIDList.add(nBucketid);
                                bDoneList.add(fdone);
                                bDidUserLikeList.add(fdiduserlikeit);
                                bDidUserAddList.add(fdiduseraddit);
                                bDidUserCompleteList.add(fdidusercompleteit);
                                bOrigCreatedList.add(foriginallycreated);

                                // Keeps itemHaveClickedList the same length as the other lists,
                                // with every new row closed.
                                itemHaveClickedList.add(false);
                            }

                        }


                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // A page holds at most 40 rows, so a total of 40 or fewer means this is
                        // the first page and a new adapter is attached. Example: the first page
                        // gives 40, so a new adapter; the second page brings the total to 80, so
                        // the existing adapter is only notified.
                        if(bIDList.size()<41) {
                            myadapter = new ImageAdapter(getActivity());
                            listView.setAdapter(myadapter);
                        }
                        else
                        {
                            myadapter.notifyDataSetChanged();
                        }

                        // Lets the scroll listener ask for the next page again.
                        loadingMore=false;
                        lists_cleared=true;
                    }
                    catch (JSONException e) { e.printStackTrace(); }

                }
                else
                {
                    // No more rows: stop paging and reveal the grid, even if it is empty.
                    all_items_downloaded=true;
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    loadingMore=false;
                }
            }
        }, new Response.ErrorListener() {
            // all_items_downloaded stays false, so a later scroll retries the same page.
            @Override
            public void onErrorResponse(VolleyError error) {

                    Toast.makeText(AppController.getInstance(), "Cannot retrieve goals at this time. Please try again later", Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    loadingMore=false;

            }
        }){

            @Override
            protected Map<String, String> getParams() {

                // start and finish are sent exactly as passed; the category field is left out when
                // no filter is set.
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                params.put("start", start);
                params.put("finish", finish);

                if(!category.equals("")) {
                    params.put("category", category);
                }

                return params;
            }
        };
        // 5000 ms timeout, one retry, backoff multiplier 1.0.
        postReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        postReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Binds grid cells straight from the fragment's parallel lists; it holds no copy of its own,
     * so every change to those lists must be followed by notifyDataSetChanged.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * The row count follows bImageList, which always grows and shrinks together with the other
         * lists.
         */
        public int getCount() {
            return bImageList.size();
        }

        /**
         * Callers get null from getItem; cells read the lists by position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles views through ViewHolder and rebinds every value and listener on each call,
         * because a recycled view may have shown another position. Each listener captures the
         * final position, and that position is what it passes to the lists and the Volley_* calls.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            final ViewHolder holder;


            // Inflates and caches the child views only for a new view; a recycled view brings its
            // holder in its tag.
            if(view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.discover_item_layout_my, parent, false);
                holder = new ViewHolder();
                assert view != null;

                holder.bucketAddedNum = (TextView)view.findViewById(R.id.main_discover_listitem_bucketaddednum);
                holder.bucketLikedNum = (TextView)view.findViewById(R.id.main_discover_listitem_bucketlikednum);
                holder.bucketAdd= (ImageButton)view.findViewById(R.id.main_discover_listitem_bucketadd);
                holder.bucketMore = (ImageButton)view.findViewById(R.id.main_discover_listitem_bucketmore);
                holder.bucketLike = (ImageButton)view.findViewById(R.id.main_discover_listitem_bucketlike);
                holder.bucketImage= (ImageView)view.findViewById(R.id.main_discover_listitem_bucketimage);
                holder.bucketName = (TextView)view.findViewById(R.id.main_discover_listitem_bucketname);

                holder.rl = (LinearLayout)view.findViewById(R.id.anim_rl);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // Hides the overlay first so a recycled view does not carry another row's open
            // overlay; the saved flag below opens it again if needed.
            holder.rl.setVisibility(View.GONE);
            holder.bucketName.setText(bNameList.get(position));
            holder.bucketAddedNum.setText(bAddedList.get(position));
            holder.bucketLikedNum.setText(bLikedList.get(position));

            // Only the exact string "Yes" turns an icon on; any other value shows it off.
            if(bDidUserAddList.get(position).equals("Yes"))
            {
                holder.bucketAdd.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon_on);
            }
            else
            {
                holder.bucketAdd.setBackgroundResource(R.drawable.abs_bucketprofile_add_icon);
            }

            if(bDidUserLikeList.get(position).equals("Yes"))
            {
                holder.bucketLike.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon_on);
            }
            else
            {
                holder.bucketLike.setBackgroundResource(R.drawable.abs_bucketprofile_like_icon);
            }

            // Re-opens a saved overlay with 1 ms animations, so rebinding during a scroll shows it
            // at once without replaying the 450 ms landing.
            if(itemHaveClickedList.get(position))
            {
                holder.rl.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketAdd);
                YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketLike);
                YoYo.with(Techniques.Landing).duration(1).playOn(holder.bucketMore);
                holder.rl.startAnimation(fadeInFast);
            }

            // A tap on the image toggles the button overlay. A count below 1 means the goal is
            // shown as removed, and nothing opens.
            holder.bucketImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(Integer.valueOf(bAddedList.get(position))<1)
                    {
                        Toast.makeText(getActivity(), "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();
                    }
                    else {

                        // First tap: mark the row open, run a 450 ms landing on the three buttons,
                        // and fade the overlay in. The second startAnimation replaces the 1 ms
                        // fadeOut, so the fade-in takes 400 ms.
                        if (itemHaveClickedList.get(position) == false) {
                            itemHaveClickedList.set(position, true);

                            holder.rl.setVisibility(View.VISIBLE);

                            holder.rl.startAnimation(fadeOut);

                            YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketAdd);
                            YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketLike);
                            YoYo.with(Techniques.Landing).duration(450).playOn(holder.bucketMore);



                            holder.rl.startAnimation(fadeIn);
                        } else {

                            // Second tap: hide the overlay and clear the flag so rebinding keeps
                            // it closed.
                            holder.rl.startAnimation(fadeOut);
                            holder.rl.setVisibility(View.GONE);
                            itemHaveClickedList.set(position, false);
                        }

                    }
                }
            });

            // A photo path longer than 10 characters is treated as a path under the server folder;
            // anything shorter uses a stub chosen by name length.
            if(bImageList.get(position).length()>10)
            {
                imageLoader.displayImage("http://www.goals.example/BucketList/"+bImageList.get(position), holder.bucketImage, options);
            }
            else
            {
                //Set the stub image depending on how long the title is
                if( bNameList.get(position).length()<=12)

                {
                    holder.bucketImage.setImageResource(R.drawable.bprofile_stub_a);

                } else

                if( bNameList.get(position).length()>12 &&  bNameList.get(position).length()<=21)
                {
                    holder.bucketImage.setImageResource(R.drawable.bprofile_stub_b);

                }
                else
                if( bNameList.get(position).length()>21 &&  bNameList.get(position).length()<=28)

                {
                    holder.bucketImage.setImageResource(R.drawable.bprofile_stub_c);

                }
                else

                if( bNameList.get(position).length()>28 &&  bNameList.get(position).length()<=36)

                {
                    holder.bucketImage.setImageResource(R.drawable.bprofile_stub_d);

                }

                else

                {
                    holder.bucketImage.setImageResource(R.drawable.bprofile_stub_e);

                }

            }

            // Final copies of this cell's like views for the listener; the Volley callbacks update
            // these exact views.
            final TextView thisLikeTextView=holder.bucketLikedNum;
            final ImageButton thisLikeButton=holder.bucketLike;
            holder.bucketLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // Checks connectivity before any optimistic change, so an offline tap leaves
                    // the row untouched.
                    if(CheckNetwork.isInternetAvailable(getActivity()))
                    {
                        LIST.clear();

                        // The current flag picks the request, and the current count string becomes
                        // the base for the new count.
                        if (bDidUserLikeList.get(position).equals("Yes")) {

                            // unlike this item
                            Volley_Unlike_Async(thisLikeButton, thisLikeTextView, bIDList.get(position), String.valueOf(position), bLikedList.get(position));

                        } else {

                            // like this item
                            Volley_Like_Async(thisLikeButton, thisLikeTextView, bIDList.get(position), String.valueOf(position), bLikedList.get(position));

                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }




                }
            });

            // Final copies of this cell's add views, used by the dialog buttons and the add
            // request.
            final TextView thisAddTextView=holder.bucketAddedNum;
            final ImageButton thisAddButton=holder.bucketAdd;
            holder.bucketAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    LIST.clear();

                    // Removing always asks for confirmation, and the text differs for a goal
                    // already completed. Adding goes straight to the server.
                    if (bDidUserAddList.get(position).equals("Yes"))
                    {

                        if ((bDidUserCompleteList.get(position).equals("Yes")))
                        {

                            //Here i should pop up a window asking if sure that you want to remove it from your bucketlist, even if you already completed it

                            dialog_removegoal = new Dialog(getActivity());
                            // Both confirmation branches reuse the dialog_remove_incomplete layout
                            // and change only its text.
                            dialog_removegoal.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_removegoal.setContentView(R.layout.dialog_remove_incomplete);
                            dialog_removegoal.setCancelable(true);

                            TextView tv_title = (TextView) dialog_removegoal.findViewById(R.id.tv_dialog_title);
                            TextView tv_text = (TextView) dialog_removegoal.findViewById(R.id.tv_dialog_text);
                            Button btn_cancel = (Button) dialog_removegoal.findViewById(R.id.btn_dialog_cancel);
                            Button btn_change = (Button) dialog_removegoal.findViewById(R.id.btn_dialog_ok);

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


                                    // Offline, the dialog stays open so the user can retry; it is
                                    // dismissed only after the request is queued.
                                    if(CheckNetwork.isInternetAvailable(getActivity())) {

                                        // remove this item
                                        Volley_Remove_Async(thisAddButton, thisAddTextView, bIDList.get(position), String.valueOf(position), bAddedList.get(position), bDidUserCompleteList.get(position));

                                        dialog_removegoal.dismiss();
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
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
                        else
                        {
                            //Here i should pop up a window asking if sure that you want to remove it from your bucketlist

                            dialog_removegoal = new Dialog(getActivity());
                            dialog_removegoal.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_removegoal.setContentView(R.layout.dialog_remove_incomplete);
                            dialog_removegoal.setCancelable(true);

                            TextView tv_title = (TextView) dialog_removegoal.findViewById(R.id.tv_dialog_title);
                            TextView tv_text = (TextView) dialog_removegoal.findViewById(R.id.tv_dialog_text);
                            Button btn_cancel = (Button) dialog_removegoal.findViewById(R.id.btn_dialog_cancel);
                            Button btn_change = (Button) dialog_removegoal.findViewById(R.id.btn_dialog_ok);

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


                                    // Same as the completed-goal branch: queue the remove with the
                                    // row's current complete flag, then close the dialog.
                                    if(CheckNetwork.isInternetAvailable(getActivity())) {

                                        // remove this item
                                        Volley_Remove_Async(thisAddButton, thisAddTextView, bIDList.get(position), String.valueOf(position), bAddedList.get(position), bDidUserCompleteList.get(position));

                                        dialog_removegoal.dismiss();
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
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


                    } else {

                        // Adding asks for no confirmation, only a connection.
                        if(CheckNetwork.isInternetAvailable(getActivity())) {

                        // add this item
                            Volley_Add_Async(thisAddButton, thisAddTextView, bIDList.get(position), String.valueOf(position), bAddedList.get(position));

                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // The overlay is handed to CheckIfBucketStillExists so it can be closed after the
            // profile opens.
            final LinearLayout thisRL=holder.rl;
            holder.bucketMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Only one "more" tap is handled at a time; the flag is cleared before any
                    // branch runs.
                    if(bucketMore_click_available) {
                        bucketMore_click_available=false;
                        // Below 1: reported as removed, with no network call, and the guard is
                        // released at once.
                        if(Integer.valueOf(bAddedList.get(position))<1)
                        {
                            Toast.makeText(getActivity(), "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();
                            bucketMore_click_available=true;
                        }
                        else
                        if(Integer.valueOf(bAddedList.get(position)) == 1)
                        {
                            //run asynctask to check if the bucket still exists
                            new CheckIfBucketStillExists(thisRL).execute(bIDList.get(position), String.valueOf(position));
                        }
                        else
                        {
                            // More than 1: opens the profile at once with the goal id and closes
                            // the overlay. The guard stays false here and is released only through
                            // notifyDiscoverFragmentonClickOnMoreInHoverViewChangedToEnabled.
                            if (CheckNetwork.isInternetAvailable(getActivity())) {

                                Intent intent = new Intent(getActivity(), BucketProfileActivity.class);
                                intent.putExtra("bucketid", bIDList.get(position));
                                startActivity(intent);

                                holder.rl.startAnimation(fadeOut);
                                holder.rl.setVisibility(View.GONE);
                                itemHaveClickedList.set(position, false);
                            } else {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                bucketMore_click_available=true;
                            }

                        }
                    }
                    else
                    {
                        // Taps while the guard is set only show a toast.
                        Toast.makeText(getActivity(), "Please wait", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            return view;
        }

        /**
         * Child views of one cell, cached in the cell's tag so findViewById runs only when a view
         * is inflated.
         */
        class ViewHolder
        {
            TextView bucketAddedNum;
            TextView bucketLikedNum;
            ImageButton bucketLike;
            ImageButton bucketAdd;
            ImageButton bucketMore;
            ImageView bucketImage;
            TextView bucketName;
            LinearLayout rl;
            View hover;
        }
    }

    /**
     * Default ImageLoader configuration, built from the activity context.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
    }
    /**
     * Fails fast with ClassCastException when the host activity does not implement
     * OnRefreshNavigationDrawerListener.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            refnavCallback = (OnRefreshNavigationDrawerListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnRefreshNavigationDrawerListener");
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Sends an analytics screen view each time the screen resumes, when a tracker is available.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (mTracker != null){
            mTracker.setScreenName("FragmentMainDiscover");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.enableAdvertisingIdCollection(true);
        }

        Log.i("RESUME","FragmentMainDiscover");
    }

    /**
     * Applies a change made on another screen to the cached row with this bucketid, with no
     * network call. The first matching id wins, and 100000000 marks "not found". An unknown action
     * returns before the adapter is notified; a known one ends in notifyDataSetChanged on
     * myadapter. Example: action "like" on a row with count "7" sets the flag to "Yes" and the
     * count to "8".
     */
    public void notifyHoverLikeAddCompleteDiscoverFragment(String bucketid, String action)
    {
        int posi=100000000;

        // Linear search; it stops at the first match.
        for(int i=0; i<bIDList.size(); i++) {


            if (bIDList.get(i).equals(bucketid)) {

                posi = i;
                break;
            }

        }

        if(posi!=100000000)
        {
            // like and unlike adjust only the like flag and the liked count.
            if(action.equals("like"))
            {
                bDidUserLikeList.set(posi,"Yes");
                int presentValue=Integer.parseInt(bLikedList.get(posi));
                bLikedList.set(posi,String.valueOf(presentValue+1));

            }
            else if(action.equals("add"))
            {

                bDidUserAddList.set(posi,"Yes");

                int presentValue =Integer.parseInt(bAddedList.get(posi));
                bAddedList.set(posi,String.valueOf(presentValue + 1));

            }
            else if(action.equals("complete"))
            {

                // Added but not completed: mark it completed and bump the done count.
                // Neither added nor completed: mark both and bump the added count.

                if (bDidUserAddList.get(posi).equals("Yes") && bDidUserCompleteList.get(posi).equals("No"))
                {
                    bDidUserCompleteList.set(posi,"Yes");

                    int presentValue =Integer.parseInt(bDoneList.get(posi));

                    bDoneList.set(posi,String.valueOf(presentValue + 1));
                }
                else
                if (bDidUserAddList.get(posi).equals("No") && bDidUserCompleteList.get(posi).equals("No"))
                {
                    bDidUserAddList.set(posi,"Yes");
                    bDidUserCompleteList.set(posi,"Yes");

                    int presentValue =Integer.parseInt(bAddedList.get(posi));

                    bAddedList.set(posi,String.valueOf(presentValue + 1));
                }

            }
            else if(action.equals("unlike"))
            {
                bDidUserLikeList.set(posi,"No");
                int presentValue=Integer.parseInt(bLikedList.get(posi));
                bLikedList.set(posi,String.valueOf(presentValue-1));

            }
            else if(action.equals("remove"))
            {
                bDidUserAddList.set(posi,"No");

                int presentValue =Integer.parseInt(bAddedList.get(posi));
                bAddedList.set(posi,String.valueOf(presentValue - 1));

            }
            else if(action.equals("incomplete"))
            {
                bDidUserCompleteList.set(posi,"No");

            }
            else
            {
                return;
            }

            myadapter.notifyDataSetChanged();
        }

    }

    /**
     * Releases the "more" guard so another goal can be opened.
     */
    public void notifyDiscoverFragmentonClickOnMoreInHoverViewChangedToEnabled()
    {
        bucketMore_click_available=true;
    }


    /**
     * Throws away all rows and reloads from offset 0 with the current category filter. The adapter
     * is notified right after clearing, so the grid never reads indexes past the emptied lists. An
     * adapter made here is not attached; the first page's callback creates and attaches its own.
     */
    public void updateFragmentWhenNewBucketIsCreated()
    {
        all_items_downloaded=false;


                bImageList.clear();
                bNameList.clear();
                bLikedList.clear();
                bAddedList.clear();
                bIDList.clear();
                bDoneList.clear();
                bDidUserLikeList.clear();
                bDidUserAddList.clear();
                bDidUserCompleteList.clear();
                bOrigCreatedList.clear();

            itemHaveClickedList.clear();


        if(myadapter!=null)
        {
            myadapter.notifyDataSetChanged();
        }
        else
        {
            myadapter = new ImageAdapter(getActivity());
        }

        num_loadstart=0;
        num_loadfinish=40;

        // cleared=false clears the already-empty lists again and marks this as a first page.
        DownloadBuckets_Volley(String.valueOf(num_loadstart),String.valueOf(num_loadfinish),category_scroll,false);
    }

    /**
     * Loads one page of goals with a blocking HttpClient POST. doInBackground takes start and
     * finish as params[0] and params[1], parses the reply into the same parallel lists, and
     * returns the body or "null". onPostExecute attaches a new adapter only for a non-empty result
     * other than "null".
     */
    public class gridBackgroundAsyncTask extends AsyncTask<String, Integer, String>
    {
        int myProgress;

        @Override
        protected void onPostExecute(String result)
        {
            // Only a body that was read successfully and not replaced by "null" gets a new adapter
            // attached.
            if(result!=null) {
                if (!result.equals("") && !result.equals("null")) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    myadapter = new ImageAdapter(getActivity());
                    listView.setAdapter(myadapter);
                    loadingMore = false;
                }
            }
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
            String formattedDate = sdf.format(c.getTime());

        }

        /**
         * Shows the spinner and hides the grid before the background request starts.
         */
        @Override
        protected void onPreExecute()
        {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
            String formattedDate = sdf.format(c.getTime());

            loadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Blocks scroll-triggered loads while this request runs.
            loadingMore=true;

            try
            {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(load_buckets_main);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                        String start=params[0];
                        String finish=params[1];

                        nameValuePairs.add(new BasicNameValuePair("session_userid", session_userid));

                        nameValuePairs.add(new BasicNameValuePair("start", start));

                        nameValuePairs.add(new BasicNameValuePair("finish", finish));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // A failure here is only logged, which leaves is without a fresh stream and
                    // makes the read below throw and log.
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
            }
            catch(Exception e)
            {
                Log.e("log_tag3", "Error in http connection "+e.toString());
            }
            try
            {
                // Decodes as ISO-8859-1 with an 8-character buffer and appends "\n" after every
                // line, so a body of "null" becomes "null\n", the value tested below.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();

                gridResult=sb.toString();
            }
            catch(Exception e)
            {
                Log.e("log_tag4", "Error converting result " + e.toString());
            }
            // An empty body or "null\n" skips parsing and is turned into "null" for onPostExecute.
            if (gridResult != null && !gridResult.equals("null\n") && !gridResult.equals("") && !gridResult.isEmpty())
            {

                try
                {
                    // Same nested layout as in DownloadBuckets_Volley: an array of arrays of goal
                    // objects, each appended to all ten lists.
                    final JSONArray jArray1 = new JSONArray(gridResult);

                    for(int i = 0; i < jArray1.length(); i++)
                    {

                        JSONArray innerJsonArray = jArray1.getJSONArray(i);

                        for(int j = 0; j < innerJsonArray.length(); j++)
                        {

                            JSONObject jsonObject = innerJsonArray.getJSONObject(j);

                            final String nPhoto, nBucketName, fLikedUsers, fAddedUsers, nBucketid, fdone, fdiduserlikeit, fdiduseraddit, fdidusercompleteit, foriginallycreated;

                            nPhoto = jsonObject.getString("PHOTO");
                            nBucketName = jsonObject.getString("BUCKET_NAME");
                            fLikedUsers = jsonObject.getString("NUM_LIKED");
                            fAddedUsers = jsonObject.getString("NUM_ADDED");
                            nBucketid = jsonObject.getString("BUCKETID");
                            fdone = jsonObject.getString("DONE");
                            fdiduserlikeit = jsonObject.getString("DID_I_LIKE_IT");
                            fdiduseraddit = jsonObject.getString("DID_I_ADD_IT");
                            fdidusercompleteit =jsonObject.getString("DID_I_COMPLETE_IT");
                            foriginallycreated =jsonObject.getString("ORIGINALLY_CREATED");

                            bImageList.add(nPhoto);
                            bNameList.add(nBucketName);
                            bLikedList.add(fLikedUsers);
                            bAddedList.add(fAddedUsers);
                            bIDList.add(nBucketid);
                            bDoneList.add(fdone);
                            bDidUserLikeList.add(fdiduserlikeit);
                            bDidUserAddList.add(fdiduseraddit);
                            bDidUserCompleteList.add(fdidusercompleteit);
                            bOrigCreatedList.add(foriginallycreated);

                            itemHaveClickedList.add(false);

                        }

                    }

                }
                catch(JSONException e)
                {
                    Log.e("log_tagD", "Error parsing data " + e.toString());
                }
            }
            else
            {
                // The "null" marker makes onPostExecute leave the grid and the spinner as they
                // are.
                gridResult="null";
            }

            return gridResult;
        }
    }

    /**
     * Asks the server how many users still hold a goal before opening its profile. params[0] is
     * the bucketid and params[1] the row position as a string. The returned list has a third
     * entry, the count, only when the server answered with success 1.
     */
    public class CheckIfBucketStillExists extends AsyncTask<String, Void, List<String>> {

        private final LinearLayout rl;

        public CheckIfBucketStillExists(LinearLayout rl)
        {
            this.rl = rl;
        }

        @Override
        protected void onPostExecute(List<String> result)
        {
            // The fragment may have been detached while the request ran; startActivity and Toast
            // need the activity.
            if (getActivity() == null)
            {
                return;
            }

            // Fewer than 3 entries means no count came back, because the request, the JSON or the
            // success flag failed. The guard is released so the user can tap again.
            if (result.size()<3)
            {
                Toast.makeText(getActivity(), "Cannot retrieve this goal at this time. Please try again later", Toast.LENGTH_SHORT).show();
                bucketMore_click_available=true;
            }
            else
            if (Integer.valueOf(result.get(2))<1)
            {
                Toast.makeText(getActivity(), "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();
                bucketMore_click_available=true;
            }
            else
            if(CheckNetwork.isInternetAvailable(getActivity()))
            {


                Intent i = new Intent(getActivity(), BucketProfileActivity.class);
                i.putExtra("bucketid", result.get(0));
                startActivity(i);

                rl.startAnimation(fadeOut);
                rl.setVisibility(View.GONE);
                itemHaveClickedList.set(Integer.valueOf(result.get(1)), false);
            }
            else
            {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                bucketMore_click_available=true;
        }

        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before the background work, so the shared result list starts
            // empty.
            LISTCHECKIFBUCKETEXISTS.clear();
        }
        @Override
        protected List<String> doInBackground(String... params)
        {

            try {

                arr_check_num_buckets = new ArrayList<NameValuePair>();

                // building parameters
                arr_check_num_buckets.add(new BasicNameValuePair("bucketid", String
                        .valueOf(params[0])));

                // A local parser for this request; the field of the same name is not used here.
                JSONParser jsonParser = new JSONParser();
                // getting JSON Object
                JSONObject json = jsonParser.makeHttpRequest(
                        check_num_users_for_bucket, "POST", arr_check_num_buckets);

                // Id and position are added before the reply is checked, so a failed reply still
                // yields exactly two entries and takes the size<3 branch. If makeHttpRequest
                // throws first, the list stays empty, and the same branch applies.
                LISTCHECKIFBUCKETEXISTS.add(params[0]);
                LISTCHECKIFBUCKETEXISTS.add(params[1]);

                try {


                    // A null json makes getInt throw NullPointerException, which the outer catch
                    // handles; only success==1 adds the count.
                    int success = json.getInt("success");
                    if(success==1) {
                        int numLeft=json.getInt("num");

                        LISTCHECKIFBUCKETEXISTS.add(String.valueOf(numLeft));

                    }

                } catch (JSONException e) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Returns the shared field itself, so onPostExecute reads the same list that
            // onPreExecute cleared.
            return LISTCHECKIFBUCKETEXISTS;

        }
    }
}
