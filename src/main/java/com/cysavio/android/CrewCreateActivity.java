/*
 * Builds a crew for one goal: the goal comes either from the launching intent's extras or from a
 * dropdown that posts the typed text to the server and lists the matching goals. Picking or
 * receiving a goal posts its id to the server, and the users that come back fill a grid. Each
 * user's Add button copies that user into a second set of "added" lists, and Remove takes the user
 * back out. The action-bar action asks the server to confirm the typed goal name and then opens
 * CrewLaunchActivity with the added lists and the goal fields. All of these steps share parallel
 * ArrayLists that are indexed by grid position or by added order, so every list in a set must grow
 * and shrink together.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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

public class CrewCreateActivity extends Activity {

    /**
     * Grid of suggested users, drawn by myadapter from the arr_users_* lists.
     */
    GridView listView;
    Typeface RobotoRegular, RobotoLight;
    /**
     * The current goal, taken from the intent extras or from the picked suggestion; bucketid is
     * posted when users are loaded, and all three are passed on to the launch screen.
     */
    String bucketid, bucketname, bucketphotourl;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    /**
     * Request code used when a grid face opens YourProfileActivity.
     */
    private final static int YOURPROFILE = 1;
    ImageAdapter myadapter;
    AutoCompleteTextView actv_name;
    /**
     * Set only inside the check_goal response, so it describes the most recent check.
     */
    boolean isValidBucket;
    /**
     * Raw text of the latest search response; being a field, it keeps its previous value when a
     * later read fails.
     */
    private String Bresult = "";
    InputStream is = null;
    private String search_goal = "https://www.goals-server.example/BucketList/search_goal.php";
    private String populate_grid = "https://www.goals-server.example/BucketList/load_suggested_crew_members2.php";
    private String check_goal = "https://www.goals-server.example/BucketList/crew_check_bucket.php";
    /**
     * Shared by the search parser and the user-list parser; each parse overwrites it.
     */
    JSONArray jArray;
    /**
     * Goal lists refilled on every search query; index i of each list describes the same
     * suggestion.
     */
    ArrayList<String> array_goals_name, array_goals_id, array_goals_num_added, array_goals_num_completed, array_goals_num_liked;

    /**
     * Per-user data for the grid: index i of every list is grid position i, and
     * arr_addbuttons_state holds "Add" or "Remove" for that row's button.
     */
    ArrayList<String> arr_users_id, arr_users_firstname, arr_users_lastname, arr_users_added, arr_users_completed,
            arr_users_distance, arr_users_photo, arr_users_fbuserid, arr_users_imagetype, arr_addbuttons_state, arr_users_twuserid, arr_users_twphoto;

    /**
     * Users picked for the crew, kept in the order they were added; index i of every list is the
     * same user, and all seven lists are passed to the launch screen.
     */
    ArrayList<String> arr_added_userids, arr_added_user_firstnames, arr_added_user_photos, arr_added_user_fbuserids, arr_added_user_imagetypes, arr_added_user_twuserids, arr_added_user_twphotos;

    SimpleCursorAdapter suggestionAdapter;
    ActionBar actionBar;
    /**
     * CursorAdapter requires the "_id" column; the click handler reads the other columns by index:
     * 1 name, 2 goal id, 3 added count, 4 done count.
     */
    String[] columnNames = {"_id", "name", "bid", "added", "done"};
    /**
     * Replaced by a new cursor on every query rather than emptied.
     */
    MatrixCursor suggestionCursor = new MatrixCursor(columnNames);

    HttpURLConnection connection;
    Location locationB;
    float lat;
    float lng;
    private String locationprovider;
    private LocationManager locationManager;
    String session_userid;
    /**
     * Static handle to the most recently created instance, returned by getActivityInstance.
     */
    static CrewCreateActivity activityCreateCrewInstance;

    SessionManager session;

    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.crewcreatelayout);
        // Sets the styled title and the up/home buttons before any other setup.
        setActionBar();

        session = new SessionManager(getApplicationContext());

        // The signed-in user's id is posted as session_userid with every user-list request.
        HashMap<String, String> user = session.getUserDetails();

        // user id stored in the session
        session_userid = user.get("demo_userid");

        Bundle extras = getIntent().getExtras();
        // A launch with extras fixes the goal; when bucketname is present, the name field is
        // locked further below and users load at once.
        if (extras != null) {
            bucketid = extras.getString("bucketid");
            bucketname = extras.getString("bucketname");
            bucketphotourl = extras.getString("bucketphotourl");


        }


        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        // Lets getActivityInstance hand this activity to callers that have no reference to it.
        activityCreateCrewInstance = this;

        isValidBucket = false;

        // The lists must exist before the adapter is attached, because getCount reads
        // arr_users_firstname.size() as soon as the grid lays out.
        array_goals_name = new ArrayList<String>();
        array_goals_num_added = new ArrayList<String>();
        array_goals_num_completed = new ArrayList<String>();
        array_goals_num_liked = new ArrayList<String>();

        array_goals_id = new ArrayList<String>();
        arr_users_id = new ArrayList<String>();
        arr_users_firstname = new ArrayList<String>();
        arr_users_lastname = new ArrayList<String>();
        arr_users_added = new ArrayList<String>();
        arr_users_completed = new ArrayList<String>();
        arr_users_distance = new ArrayList<String>();
        arr_users_photo = new ArrayList<String>();
        arr_users_fbuserid = new ArrayList<String>();
        arr_users_imagetype = new ArrayList<String>();

        arr_users_twuserid = new ArrayList<String>();
        arr_users_twphoto = new ArrayList<String>();

        arr_addbuttons_state = new ArrayList<String>();

        arr_added_userids = new ArrayList<String>();
        arr_added_user_firstnames = new ArrayList<String>();
        arr_added_user_photos = new ArrayList<String>();
        arr_added_user_fbuserids = new ArrayList<String>();
        arr_added_user_imagetypes = new ArrayList<String>();

        arr_added_user_twuserids = new ArrayList<String>();
        arr_added_user_twphotos = new ArrayList<String>();


        myadapter = new ImageAdapter(this);

        RobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf");
        RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf");

        // Images show the noimage drawable while loading and for an empty URI, fade in over 500
        // ms, are cached in memory and on disk, and are decoded as RGB_565, which takes 2 bytes
        // per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage).showImageOnLoading(R.drawable.noimage).displayer(new FadeInBitmapDisplayer(500)).cacheOnDisc(true).
                imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton, so it is configured only on the first screen
        // that finds it uninitialised.
        if (!imageLoader.isInited())
            initImageLoader();

        listView = (GridView) findViewById(R.id.crewcreate_gridview);
        listView.setClickable(true);
        listView.setAdapter(myadapter);

        actv_name = (AutoCompleteTextView) findViewById(R.id.actv_crew_bname);
        // Filtering starts only after 3 typed characters; runQuery checks the same length again.
        actv_name.setThreshold(3);

        // the cursor columns shown in the autocompletetextview
        String[] from = {("name"), ("bid")};
        int[] to = {android.R.id.text1};   //the views the columns are bound to

        actv_name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));

        // Starts with no cursor; every cursor it shows comes from the FilterQueryProvider below.
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_dropdown_item_1line, null, from, to, 0);
        // Column 1 ("name") is the text written into the field when a dropdown row is picked.
        suggestionAdapter.setStringConversionColumn(1);


        // The adapter's Filter calls runQuery on a worker thread, so the blocking HTTP post here
        // does not stall the UI; returning null gives the dropdown no rows.
        FilterQueryProvider provider = new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {

                if (constraint != null) {

                    // Tests the field's current text, not the constraint, against the 3-character
                    // minimum.
                    if (actv_name.getText().toString().length() < 3) {
                        return null;
                    } else {
                        // The goal lists are emptied before the new results are added, so they
                        // only ever hold the latest query's rows.
                        array_goals_name.clear();
                        array_goals_id.clear();
                        array_goals_num_added.clear();
                        array_goals_num_completed.clear();
                        try {
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(search_goal);


                            // The typed constraint is posted as the form field "newtext".
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                            nameValuePairs.add(new BasicNameValuePair("newtext", constraint.toString()));
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                            HttpResponse response = httpclient.execute(httppost);
                            HttpEntity entity = response.getEntity();
                            is = entity.getContent();
                        } catch (Exception e) {
                            Log.e("error", "Error in http connection " + e.toString());
                        }

                        //convert response to string
                        try {

                            // Reads the whole body line by line as ISO-8859-1 and joins the lines
                            // with "\n" into Bresult.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line = null;

                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }

                            is.close();
                            Bresult = sb.toString();

                        } catch (Exception e) {
                            Log.e("error", "Error converting result " + e.toString());

                        }

                        // A new cursor per query leaves the cursor the adapter currently shows
                        // untouched while this thread builds the next one.
                        suggestionCursor = new MatrixCursor(columnNames);

                        try {
                            if (Bresult != null) {
                                // Bodies of 5 characters or fewer, such as "[]" or "[[]]", are
                                // treated as no matches and yield an empty cursor.
                                if (Bresult.length() > 5) {

                                    // Expected shape: an array of arrays of goal objects, each
                                    // object becoming one dropdown row.
                                    jArray = new JSONArray(Bresult);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONArray innerJsonArray = jArray.getJSONArray(i);
                                        for (int j = 0; j < innerJsonArray.length(); j++) {
                                            JSONObject jsonObject = innerJsonArray.getJSONObject(j);
                                            array_goals_name.add(jsonObject.getString("BUCKET_NAME"));
                                            array_goals_id.add(jsonObject.getString("ID"));
                                            array_goals_num_added.add(jsonObject.getString("NUM_ADDED"));
                                            array_goals_num_completed.add(jsonObject.getString("DONE"));

                                            // The values are added in columnNames order; _id is j,
                                            // so it restarts at 0 in each inner array.
                                            suggestionCursor.newRow().add(j).add(jsonObject.getString("BUCKET_NAME")).add(jsonObject.getString("ID")).add(jsonObject.getString("NUM_ADDED")).add(jsonObject.getString("DONE"));

                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The adapter's filter swaps this cursor in on the UI thread once runQuery
                        // returns.
                        return suggestionCursor;
                    }


                } else {
                    return null;
                }

            }
        };


        suggestionAdapter.setFilterQueryProvider(provider);


        actv_name.setAdapter(suggestionAdapter);

        // With a goal given by the intent, the field shows its name and is made uneditable with no
        // dropdown, and the grid loads for that goal straight away.
        if (bucketname != null) {
            actv_name.setText(bucketname);
            actv_name.setEnabled(false);
            actv_name.setCursorVisible(false);
            actv_name.setKeyListener(null);
            actv_name.setAdapter(null);
            makeJsonArrayRequest_getPeople();
        }
        // Picking a suggestion makes it the current goal and reloads the grid for it.
        actv_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (CheckNetwork.isInternetAvailable(CrewCreateActivity.this)) {

                    // the goal of the row shown, not the lists that a newer query may be refilling on its thread
                    Cursor goal = suggestionAdapter.getCursor();
                    // Position indexes the cursor the dropdown is showing; an out-of-range
                    // position does nothing.
                    if (goal != null && goal.moveToPosition(position)) {
                        int num_added = Integer.valueOf(goal.getString(3));
                        int num_completed = Integer.valueOf(goal.getString(4));

                        int sum = num_added + num_completed;

                        // A goal that nobody has added or completed counts as removed. For
                        // example, 0 added and 0 done gives sum 0 and shows the toast, while 2
                        // added and 1 done gives 3 and loads users.
                        if (sum < 1) {
                            Toast.makeText(CrewCreateActivity.this, "Oops..this goal has been removed by its creator and is no longer available.", Toast.LENGTH_LONG).show();
                        } else {
                            num_added = Integer.valueOf(goal.getString(3));
                            num_completed = Integer.valueOf(goal.getString(4));
                            sum = num_added + num_completed;

                            // Column 2 is the goal id and column 1 its name; bucketname is
                            // compared later with the typed text when the crew is confirmed.
                            bucketid = goal.getString(2);
                            bucketname = goal.getString(1);
                            Log.i("bucketidbucketid", bucketid);
                            // Reloading also clears the added lists, so members picked for the
                            // previous goal are dropped.
                            makeJsonArrayRequest_getPeople();

                        }


                    }
                } else {
                    Toast.makeText(CrewCreateActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }


            }
        });


        // The soft keyboard is closed whenever the goal field loses focus.
        actv_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

    }


    /**
     * Returns the instance stored by the last onCreate, or null if none has run.
     */
    public static CrewCreateActivity getActivityInstance() {
        return activityCreateCrewInstance;
    }

    /**
     * Reads the outer activity's lists directly; the row count comes from arr_users_firstname, so
     * every arr_users_* list and arr_addbuttons_state must be at least that long.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {

            mContext = c;
        }

        //---returns the number of users---
        public int getCount() {

            return arr_users_firstname.size();
        }

        public Object getItem(int position) {

            // Always null; the click listeners work from position instead.
            return null;
        }

        //---returns the ID of an item---
        public long getItemId(int position) {

            return position;
        }

        /**
         * New rows are inflated once and keep their ViewHolder in the view tag; recycled rows
         * reuse the holder and are fully rebound below.
         */
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder = null;


            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.crewcreate_faceitem_layout, parent, false);

                holder = new ViewHolder();
                assert view != null;

                holder.iv_face = (ImageView) view.findViewById(R.id.iv_face);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_distance = (TextView) view.findViewById(R.id.tv_dst);

                holder.btn_add = (Button) view.findViewById(R.id.bt_add);

                holder.iv_addcomplete = (ImageView) view.findViewById(R.id.iv_addcomplete);

                holder.btn_add.setTypeface(RobotoLight);
                holder.tv_distance.setTypeface(RobotoLight);


                holder.tv_name.setTypeface(RobotoRegular);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }

            holder.tv_name.setText(arr_users_firstname.get(position));

            //to set the add/complete multi-use image icon
            if (arr_users_added.get(position).equals("Yes") && arr_users_completed.get(position).equals("No")) {
                holder.iv_addcomplete.setImageResource(R.drawable.icon_add_on);
                holder.iv_addcomplete.setVisibility(View.VISIBLE);

            } else if (arr_users_completed.get(position).equals("Yes")) {
                holder.iv_addcomplete.setImageResource(R.drawable.icon_complete_on);
                holder.iv_addcomplete.setVisibility(View.VISIBLE);

            } else {
                holder.iv_addcomplete.setImageBitmap(null);
                holder.iv_addcomplete.setVisibility(View.GONE);

            }

            // A distance string of exactly "40000" is shown as "Unknown"; any other value is shown
            // with " km" after it, e.g. "12" becomes "12 km".
            if (arr_users_distance.get(position).equals("40000")) {
                holder.tv_distance.setText("Unknown");
            } else {
                holder.tv_distance.setText(arr_users_distance.get(position) + " km");
            }

            // The photo source depends on the user's image type: "facebook" builds a Graph picture
            // URL from the Facebook user id, "twitter" uses the stored Twitter photo URL, and
            // "email" uses a server path, or the local noimage drawable when the photo is
            // "noimage" or empty; any other type leaves the image view as it was.
            if(arr_users_imagetype.get(position).equals("facebook")) {
                imageLoader.displayImage("https://graph.facebook.com/" + arr_users_fbuserid.get(position) + "/picture?type=large", holder.iv_face, options);
            }else if(arr_users_imagetype.get(position).equals("twitter")){
                imageLoader.displayImage(arr_users_twphoto.get(position), holder.iv_face, options);
            } else if(arr_users_imagetype.get(position).equals("email")){
                if (arr_users_photo.get(position).equals("noimage") || arr_users_photo.get(position).equals("")) {
                    imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.iv_face, options);
                } else {
                    imageLoader.displayImage("http://www.goals-server.example/BucketList/" + arr_users_photo.get(position), holder.iv_face, options);
                }
            }

            // Any state other than "Add" is shown as "Remove".
            holder.btn_add.setText((arr_addbuttons_state.get(position).equals("Add") ? "Add" : "Remove"));

            final ViewHolder finalHolder = holder;
            // A new listener is set on each bind so that it captures this row's position.
            holder.btn_add.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {

                    Log.i("CLICK", "" + arr_users_id.get(position));
                    Log.i("CLICK STATE", "" + arr_addbuttons_state.get(position));

                    // Add appends this user's fields to every added list in the same order and
                    // flips the row to "Remove", keeping the added lists aligned by index.
                    if (arr_addbuttons_state.get(position).equals("Add")) {
                        arr_added_userids.add(arr_users_id.get(position));
                        arr_added_user_firstnames.add(arr_users_firstname.get(position));
                        arr_added_user_photos.add(arr_users_photo.get(position));
                        arr_added_user_fbuserids.add(arr_users_fbuserid.get(position));
                        arr_added_user_imagetypes.add(arr_users_imagetype.get(position));

                        arr_added_user_twuserids.add(arr_users_twuserid.get(position));
                        arr_added_user_twphotos.add(arr_users_twphoto.get(position));

                        arr_addbuttons_state.set(position, "Remove");
                        finalHolder.btn_add.setText("Remove");
                    } else if (arr_addbuttons_state.get(position).equals("Remove")) {
                        // Remove finds the user's index among the added ids and drops that index
                        // from every added list. For example, with added ids [7, 12, 30], removing
                        // 12 gives posi 1, and each list loses its element 1.
                        int posi = 0;
                        for (int i = 0; i < arr_added_userids.size(); i++) {
                            if (arr_added_userids.get(i).equals(arr_users_id.get(position))) {
                                posi = i;
                                break;
                            }
                        }

                        arr_added_userids.remove(posi);
                        arr_added_user_firstnames.remove(posi);
                        arr_added_user_photos.remove(posi);
                        arr_added_user_fbuserids.remove(posi);
                        arr_added_user_imagetypes.remove(posi);

                        arr_added_user_twuserids.remove(posi);
                        arr_added_user_twphotos.remove(posi);

                        arr_addbuttons_state.set(position, "Add");
                        finalHolder.btn_add.setText("Add");

                    }


                }
            });
            // Tapping a face opens that user's profile, but only when the network is reachable.
            holder.iv_face.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (CheckNetwork.isInternetAvailable(CrewCreateActivity.this)) {
                        Intent gotoYourProfile = new Intent(CrewCreateActivity.this, YourProfileActivity.class);
                        gotoYourProfile.putExtra("userid", arr_users_id.get(position));
                        startActivityForResult(gotoYourProfile, YOURPROFILE);
                    } else {
                        Toast.makeText(CrewCreateActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            return view;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        class ViewHolder {

            ImageView iv_face, iv_addcomplete;
            TextView tv_name, tv_distance;
            Button btn_add;

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_newcrew, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.


        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button behaves like the back key.
                super.onBackPressed();
                break;
            case R.id.action_newcrew:
                // A crew needs at least one added member before the goal is checked with the
                // server.
                if (arr_added_userids.size() == 0) {
                    Toast.makeText(CrewCreateActivity.this, "Please add at least one member to the crew. Don't be a lone ranger! :) ", Toast.LENGTH_SHORT).show();


                } else {
                    checkValidBucketRequest();

                }
                break;
        }

        return true;
    }

    /**
     * Sets the action-bar title in a custom typeface and enables the home/up affordance.
     */
    public void setActionBar() {

        SpannableString s = new SpannableString("Create Crew");
        s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getActionBar();
        actionBar.setTitle(s);

        // Looks up the platform's action-bar title view by resource name; the id is 0 when it
        // doesn't exist, and then the colour and size are left alone (setTextSize takes sp).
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
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Empties every user and added list and refreshes the grid before posting, so the grid shows
     * nothing until the new users arrive and no stale row can be clicked.
     */
    private void makeJsonArrayRequest_getPeople() {

        arr_users_id.clear();
        arr_users_firstname.clear();
        arr_users_lastname.clear();
        arr_users_added.clear();
        arr_users_completed.clear();
        arr_users_distance.clear();
        arr_users_photo.clear();
        arr_users_fbuserid.clear();
        arr_users_imagetype.clear();

        arr_users_twuserid.clear();
        arr_users_twphoto.clear();

        arr_addbuttons_state.clear();

        arr_added_userids.clear();
        arr_added_user_firstnames.clear();
        arr_added_user_photos.clear();
        arr_added_user_fbuserids.clear();
        arr_added_user_imagetypes.clear();

        arr_added_user_twuserids.clear();
        arr_added_user_twphotos.clear();
        myadapter.notifyDataSetChanged();

        // Volley calls onResponse on the main thread, so the lists and adapter are updated there.
        StringRequest postReq = new StringRequest(Request.Method.POST, populate_grid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Responses of 10 characters or fewer, such as "[]", leave the grid empty.
                        if (response.length() > 10) {


                            try {

                                // Expected shape: an array of arrays of user objects; each object
                                // adds one entry to every arr_users_* list.
                                jArray = new JSONArray(response);
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONArray innerJsonArray = jArray.getJSONArray(i);
                                    for (int j = 0; j < innerJsonArray.length(); j++) {
                                        JSONObject jsonObject = innerJsonArray.getJSONObject(j);

                                        arr_users_id.add(jsonObject.getString("ID"));
                                        arr_users_firstname.add(jsonObject.getString("NAME"));
                                        arr_users_lastname.add(jsonObject.getString("NAME2"));
                                        arr_users_added.add(jsonObject.getString("ADDED"));
                                        arr_users_completed.add(jsonObject.getString("COMPLETED"));
                                        arr_users_distance.add(jsonObject.getString("distance"));
                                        arr_users_photo.add(jsonObject.getString("PHOTO"));
                                        arr_users_fbuserid.add(jsonObject.getString("FB_USERID"));
                                        arr_users_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));

                                        arr_users_twuserid.add(jsonObject.getString("TW_USERID"));
                                        arr_users_twphoto.add(jsonObject.getString("TW_PHOTO"));

                                        // Every loaded user starts with an "Add" button, since the
                                        // added lists were emptied before the request.
                                        arr_addbuttons_state.add("Add");

                                    }
                                }

                                // The grid is refreshed only after all lists for every user have
                                // been filled, so getView never sees lists of different lengths.
                                myadapter.notifyDataSetChanged();
                                Log.i("VOLLEYY TEST arr_users_id size", "" + arr_users_id.size());
                                Log.i("VOLLEYY TEST arr_users_firstname size", "" + arr_users_firstname.size());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {

                            Log.i("VOLLEYY TEST FOLLOWERS NEM", "response length<10");
                            myadapter.notifyDataSetChanged();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the grid stays empty.
                Log.i("VOLLEY_ERROR", error.toString());

            }
        }) {

            // Volley calls getParams when it builds the request body, so the values used are those
            // at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                params.put("bucketid", bucketid);

                return params;
            }

        };

        // Responses are not cached, so each goal change asks the server again.
        postReq.setShouldCache(false);

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(postReq);
    }


    /**
     * Keeps at most one decoded size per image URI in the memory cache.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);
    }


    /**
     * Finishes this screen; made public so it can be called through the static instance.
     */
    public void finishActivityAfterLaunch() {
        this.finish();
    }

    /**
     * Posts the typed goal name to the server; the crew launches only when the server reports
     * success and the typed name still equals the picked bucketname.
     */
    private void checkValidBucketRequest() {

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, check_goal, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG1", response.toString());

                        int num = 0;
                        // Any value other than "Yes" counts as invalid, including a response with
                        // no "success" key, which throws JSONException and leaves "Nox".
                        String str_res = "Nox";
                        try {
                            num = response.getInt("success");
                            Log.d("success", num + "");
                            if (num == 1) {
                                Log.d("SUCCESS CREW", "success");
                                str_res = "Yes";


                            } else {
                                Log.d("SUCCESS ADD", "fail");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();


                        }

                        Log.i("VALID", str_res);

                        // the typed name must be the goal picked, whose id the crew is launched with
                        if (str_res.equals("Yes") && actv_name.getText().toString().equals(bucketname)) {
                            // For example, if a goal was picked from the dropdown and its name was
                            // then edited, the names differ and the toast below is shown even when
                            // the server accepts the new name.
                            isValidBucket = true;
                        } else {
                            isValidBucket = false;
                        }


                        if (isValidBucket) {
                            Intent intent = new Intent(CrewCreateActivity.this, CrewLaunchActivity.class);
                            // If CrewLaunchActivity is already in the back stack, the activities
                            // above it are cleared and that instance receives the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // The added lists travel as parallel string lists, so the receiver
                            // must read them by matching index.
                            intent.putStringArrayListExtra("arr_added_userids", arr_added_userids);
                            intent.putStringArrayListExtra("arr_added_user_firstnames", arr_added_user_firstnames);
                            intent.putStringArrayListExtra("arr_added_user_photos", arr_added_user_photos);
                            intent.putStringArrayListExtra("arr_added_user_fbuserids", arr_added_user_fbuserids);
                            intent.putStringArrayListExtra("arr_added_user_imagetypes", arr_added_user_imagetypes);

                            intent.putStringArrayListExtra("arr_added_user_twuserids", arr_added_user_twuserids);
                            intent.putStringArrayListExtra("arr_added_user_twphotos", arr_added_user_twphotos);

                            intent.putExtra("bucketid", bucketid);
                            intent.putExtra("bucketname", bucketname);
                            intent.putExtra("bucketphotourl", bucketphotourl);
                            // Launched for a result with request code 106.
                            startActivityForResult(intent, 106);
                        } else {
                            Toast.makeText(CrewCreateActivity.this, "Please select a goal from the drop-down list", Toast.LENGTH_LONG).show();

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the user gets no feedback when the check fails.
                VolleyLog.d("TAGU", "Error: " + error.getMessage());


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.i("ACTVNAME", actv_name.getText().toString());
                // The name is read from the field when the body is built, not when the menu action
                // was tapped.
                params.put("bucketname", actv_name.getText().toString());

                return params;
            }

        };

        // Never cached, so every confirmation is checked by the server.
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }


    @Override
    public void onResume() {
        super.onResume();

        // On every resume, a screen view is sent under this screen's name and advertising-id
        // collection is turned on.
        if (mTracker != null) {

            mTracker.setScreenName("CrewCreateActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.enableAdvertisingIdCollection(true);
        }


    }


}
