/*
 * Shows a paged feed of activity entries from the server in a ListView and offers a Facebook app
 * invite that grants a one-time badge. onCreateView wires up the Facebook SDK, analytics, views
 * and the image loader, then requests the first 40 entries. A scroll listener asks for the next
 * page as the end of the list nears. Thirteen parallel ArrayLists hold one column each, and index
 * i across all of them is one entry. MyAdapter shares these same list objects, so appended entries
 * appear after notifyDataSetChanged. The loadingMore and all_items_downloaded flags gate paging,
 * and updateFragmentFromFollow clears everything and reloads from offset 0.
 */
package com.cysavio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * onCreateView, the invite callback and the click handlers cast getActivity().getApplication() to
 * AppController, so the host application must be an AppController.
 */
public class FragmentMainNewsfeed extends Fragment {

    /**
     * Raw response text last read by RefreshNewsfeed; being static, it is shared by every instance
     * of this fragment.
     */
    static String Bresult="";
    /**
     * Request code sent with the YourProfileActivity launch; results come back through
     * onActivityResult, which passes them on to the Facebook callback manager.
     */
    private static final int YOURPROFILE=1;
    private static final int BUCKETPROFILE=2;

    ListView lv;
    ArrayList<String> result;
    /**
     * Offset and page size for the first request. Later pages also send 40 as "finish", so the
     * server receives it as a count rather than an end index.
     */
    int num_loadstart;
    int num_loadfinish;

    /**
     * Parallel columns of the feed: every parsed entry appends exactly one value to each list,
     * keeping the indexes aligned for MyAdapter.getView.
     */
    ArrayList<String>arr_userid;
    ArrayList<String>arr_event;
    ArrayList<String>arr_subject;
    ArrayList<String>arr_date;
    ArrayList<String>arr_result;
    ArrayList<String>arr_username;
    ArrayList<String>arr_firstname;
    ArrayList<String>arr_lastname;
    ArrayList<String>arr_photo;
    ArrayList<String>arr_fbuserid;
    ArrayList<String>arr_imagetype;
    ArrayList<String>arr_twphoto;
    ArrayList<String>arr_timediff;

    /**
     * Stays null until the first page holding 1 to 40 entries is parsed.
     */
    MyAdapter myadapter;

    DisplayImageOptions options;
    ImageLoader imageLoader;

    InputStream is = null;

    Typeface RobotoLight;
    Typeface RobotoRegular;

    ProgressBar pb;
    TextView tv_following_note2;
    LinearLayout ac_followers_llMain;
    LinearLayout ac_following_nouser;
    LinearLayout users_loading_layout;
    Button btn_followers_invite;
    View loadMoreView;

    /**
     * Holds the most recently parsed response and is overwritten by each request.
     */
    JSONArray jArray;

    SessionManager session;
    String session_userid;
    Context ctx;

    /**
     * Endpoint used by both makeJsonArrayRequest and RefreshNewsfeed; it takes session_userid,
     * start and finish as POST form fields.
     */
    private static String load_newsfeed = "http://www.bucketfeed.example/BucketList/newsfeed.php";
    private String give_pitchman_badge = "http://www.bucketfeed.example/BucketList/give_pitchman_badge.php";

    /**
     * True while a page request is in flight, which stops the scroll listener from starting
     * another one.
     */
    boolean loadingMore=false;
    /**
     * Set once a later response is too short to hold entries; after that no more pages are
     * requested and the footer is removed.
     */
    boolean all_items_downloaded=false;
    boolean newsfeed_updated_from_follow=false;

    CallbackManager mCallbackManager;
    AccessToken FBaccessToken;
    AccessTokenTracker tracker;
    AppInviteDialog appInviteDialog;

    /**
     * Badge flag kept as a string and parsed with Integer.parseInt; a value below 1 means the
     * invite badge has not been given yet.
     */
    String isPitchmanDone;
    int num_badges=0;

    Tracker mTracker;
    String previewImageUrl;
    String appLinkUrl;

    public FragmentMainNewsfeed() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_newsfeed, container, false);

        // The SDK must be initialized before CallbackManager and AppInviteDialog are created
        // below.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();

        // The tracker's callback is empty. startTracking keeps the SDK watching the current access
        // token while this fragment exists.
        tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        tracker.startTracking();

        // Local copies of the badge state. The invite success callback updates both these fields
        // and the application object, so the two stay in step.
        isPitchmanDone= ((AppController) getActivity().getApplication()).getIsPitchmanDone();
        num_badges= ((AppController) getActivity().getApplication()).getNumBadges();

        ctx=getActivity();

        session = new SessionManager(ctx);


        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("demo_userid");

        AppController application = (AppController) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The dialog is bound to the fragment, so its result arrives in this fragment's
        // onActivityResult, which forwards it to mCallbackManager.
        appInviteDialog = new AppInviteDialog(FragmentMainNewsfeed.this);

        appInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {

                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Invite")
                            .setAction("Click")
                            .setLabel("MainNewsfeed")
                            .build());
                }

                // Only the first successful invite awards the badge. With isPitchmanDone "0" and
                // num_badges 2, the flag becomes "1", the count becomes 3 and the server call is
                // made. Later invites skip this block. A non-numeric flag throws
                // NumberFormatException here.
                if (Integer.parseInt(isPitchmanDone)<1){
                    isPitchmanDone="1";
                    num_badges=num_badges+1;
                    ((AppController) getActivity().getApplication()).setNumBadges(num_badges);
                    ((AppController) getActivity().getApplication()).setIsPitchmanDone(isPitchmanDone);

                    Show_Pitchman_Badge();

                }

            }

            @Override
            public void onCancel() {

                // A cancelled invite sends the same analytics event as a completed one.
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Invite")
                            .setAction("Click")
                            .setLabel("MainNewsfeed")
                            .build());
                }

            }

            @Override
            public void onError(FacebookException e) {

            }
        });

        // The load-more footer sits under the rows until all_items_downloaded becomes true, and
        // the scroll logic counts it in totalItemCount.
        lv = (ListView) v.findViewById(R.id.listView);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        loadMoreView = inflater2.inflate(R.layout.loadmore, null, false);
        lv.addFooterView(loadMoreView);

        RobotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.otf");

        RobotoLight = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.otf");

        pb = (ProgressBar) v.findViewById(R.id.users_progressbar);
        tv_following_note2 = (TextView) v.findViewById(R.id.tv_following_note2);
        tv_following_note2.setTypeface(RobotoLight);

        ac_following_nouser = (LinearLayout) v.findViewById(R.id.ac_following_nouser);
        ac_followers_llMain = (LinearLayout) v.findViewById(R.id.ac_followers_llMain);
        users_loading_layout = (LinearLayout) v.findViewById(R.id.users_loading_layout);

        // Until the first response arrives, only the loading layout is visible. onResponse then
        // picks either the list or the empty-state layout.
        ac_followers_llMain.setVisibility(View.GONE);
        users_loading_layout.setVisibility(View.VISIBLE);
        ac_following_nouser.setVisibility(View.GONE);

        appLinkUrl = "https://fb.me/APP_LINK_ID";
        previewImageUrl = "http://www.bucketfeed.example/BucketList/Website/Facebook_ad1.jpg";

        btn_followers_invite = (Button) v.findViewById(R.id.btn_followers_invite);

        btn_followers_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no network the user gets a toast. When AppInviteDialog.canShow() is false,
                // nothing happens and no message is shown.
                if (CheckNetwork.isInternetAvailable(getActivity())) {

                    if (AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(appLinkUrl)
                                .setPreviewImageUrl(previewImageUrl)
                                .build();

                        appInviteDialog.show(content);

                        if (mTracker != null) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Invite")
                                    .setAction("Click")
                                    .setLabel("MainNewsfeed")
                                    .build());
                        }

                    }

                }
                else {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The lists are created once and later cleared in place rather than replaced, so any
        // adapter holding them keeps valid references.
        arr_userid = new ArrayList<String>();
        arr_event = new ArrayList<String>();
        arr_subject = new ArrayList<String>();
        arr_date = new ArrayList<String>();
        arr_result = new ArrayList<String>();
        arr_username = new ArrayList<String>();
        arr_firstname = new ArrayList<String>();
        arr_lastname = new ArrayList<String>();
        arr_photo = new ArrayList<String>();
        arr_fbuserid = new ArrayList<String>();
        arr_imagetype = new ArrayList<String>();
        arr_twphoto = new ArrayList<String>();
        arr_timediff = new ArrayList<String>();
        result = new ArrayList<String>();

        // Empty image URIs show the noimage drawable. A 1000-pixel corner radius rounds avatars
        // fully, and RGB_565 uses two bytes per pixel with no alpha to save memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.noimage).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(1000)).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // ImageLoader is an application-wide singleton, so it is configured only on the first
        // fragment that finds it uninitialized.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            initImageLoader();
        }

        num_loadstart=0;
        num_loadfinish=40;

        // The first page request; its response creates and attaches the adapter.
        makeJsonArrayRequest(String.valueOf(num_loadstart),String.valueOf(num_loadfinish));

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {

                // totalItemCount includes the footer row, so with 40 entries and the footer
                // present it is 41.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // The footer is dropped only when the user has scrolled to the very bottom and the
                // server has nothing more to send.
                if ((lastInScreen == totalItemCount)&& all_items_downloaded==true) {
                    //it is last item
                    lv.removeFooterView(loadMoreView);
                }

                // Prefetches when fewer than 12 rows remain below the screen. With 41 items, first
                // visible 25 and 7 visible, lastInScreen is 32 and 9 rows remain, so a request is
                // made. The totalItemCount != 0 check skips calls while the list is still empty.
                if (((totalItemCount - lastInScreen) < 12) && !loadingMore && totalItemCount!=0) {

                    // Because the flag is set even when everything is downloaded, later scroll
                    // events never reach this branch again.
                    loadingMore=true;

                    if(all_items_downloaded==false){
                        // totalItemCount - 1 leaves out the footer, so the next offset equals the
                        // number of entries already held; for example, 41 gives start 40.
                        makeJsonArrayRequest(String.valueOf(totalItemCount-1),String.valueOf(40));
                    }


                }
            }

        });

        return v;
    }

    /**
     * Posts start and finish to the feed endpoint, appends every returned entry to the shared
     * lists and picks which layout is visible. Volley delivers responses on the main thread, so
     * the lists and views are changed on the UI thread.
     */
    private void makeJsonArrayRequest(final String start, final String finish) {

        loadingMore=true;

        StringRequest postReq = new StringRequest(Request.Method.POST, load_newsfeed,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Any response under 10 characters counts as empty. When nothing has been
                        // loaded yet, the "no users" layout is shown. When entries already exist,
                        // the else branch marks the feed as fully downloaded.
                        if (response.length()<10 && arr_userid.size()==0) {

                            ac_followers_llMain.setVisibility(View.GONE);
                            users_loading_layout.setVisibility(View.GONE);
                            ac_following_nouser.setVisibility(View.VISIBLE);

                        }
                        else {
                            if (response.length()>10) {
                                try {
                                    // The expected shape is an array of arrays of objects. Each
                                    // inner object becomes one entry, appended to every column at
                                    // the same index.
                                    jArray = new JSONArray(response);

                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONArray innerJsonArray = jArray
                                                .getJSONArray(i);

                                        for (int j = 0; j < innerJsonArray.length(); j++) {

                                            JSONObject jsonObject = innerJsonArray
                                                    .getJSONObject(j);

                                            arr_userid.add(jsonObject.getString("USERID"));
                                            arr_event.add(jsonObject.getString("EVENT"));
                                            arr_subject.add(jsonObject.getString("SUBJECT"));
                                            arr_date.add(jsonObject.getString("DATE_ADDED"));
                                            arr_result.add(jsonObject.getString("RESULT"));
                                            arr_firstname.add(jsonObject.getString("NAME"));
                                            arr_lastname.add(jsonObject.getString("NAME2"));
                                            // The displayed name joins NAME and NAME2 with a
                                            // single space.
                                            arr_username.add(jsonObject.getString("NAME")+" "+jsonObject.getString("NAME2"));
                                            arr_photo.add(jsonObject.getString("PHOTO"));
                                            arr_fbuserid.add(jsonObject.getString("FB_USERID"));
                                            arr_imagetype.add(jsonObject.getString("IMAGE_TYPE"));
                                            arr_twphoto.add(jsonObject.getString("TW_PHOTO"));
                                            arr_timediff.add(jsonObject.getString("TIMEDIFF"));
                                        }

                                    }

                                    if (arr_userid.size()<1){
                                        ac_followers_llMain.setVisibility(View.GONE);
                                        users_loading_layout.setVisibility(View.GONE);
                                        ac_following_nouser.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        ac_followers_llMain.setVisibility(View.VISIBLE);
                                        users_loading_layout.setVisibility(View.GONE);
                                        ac_following_nouser.setVisibility(View.GONE);
                                    }

                                    // A size from 1 to 40 means this response was the first page,
                                    // either at startup or after updateFragmentFromFollow cleared
                                    // the lists, so a fresh adapter is attached. A second page of
                                    // 40 brings the total to 80, and only notifyDataSetChanged
                                    // runs.
                                    if (arr_userid.size()>0 && arr_userid.size()<41) {
                                        myadapter = new MyAdapter(ctx, arr_userid,
                                                arr_event, arr_subject,
                                                arr_date, arr_result,
                                                arr_username,arr_photo, arr_fbuserid, arr_imagetype, arr_twphoto, arr_timediff);

                                        lv.setAdapter(myadapter);

                                    }
                                    else {
                                        myadapter.notifyDataSetChanged();
                                    }


                                    // This reset runs only after a successful parse. A
                                    // JSONException skips it, so loadingMore stays true and
                                    // scrolling triggers no further requests.
                                    loadingMore=false;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            else {
                                // loadingMore is not reset on this path, so paging stops until
                                // updateFragmentFromFollow starts a new request.
                                all_items_downloaded=true;
                                lv.removeFooterView(loadMoreView);
                            }
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing loadingMore lets the next scroll event retry the page. Only the loading
                // layout is hidden; the list and empty-state layouts keep their visibility.
                Log.i("VOLLEY_ERROR", error.toString());
                loadingMore=false;
                users_loading_layout.setVisibility(View.GONE);
                Toast.makeText(ctx, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                params.put("start", start);
                params.put("finish", finish);
                return params;
            }

        };

        // Each attempt times out after 5 seconds, using Volley's default retry count and backoff
        // multiplier.
        postReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        postReq.setShouldCache(false);
        // Caching is turned off just above so every page is fetched fresh from the server.
        AppController.getInstance().addToRequestQueue(postReq);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        setUserVisibleHint(true);
    }

    /**
     * Reloads the feed with Apache HttpClient on a worker thread. onPreExecute clears the lists
     * and shows the loading layout, doInBackground fetches and parses into the lists, and
     * onPostExecute attaches a new adapter. params[0] and params[1] are sent as start and finish.
     */
    public class RefreshNewsfeed extends AsyncTask<String, Void, ArrayList<String>> {

        InputStream isRefresh = null;

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ArrayList<String> result) {

            users_loading_layout.setVisibility(View.GONE);
            ac_followers_llMain.setVisibility(View.VISIBLE);

            // result is arr_userid itself, so its size is the number of entries just parsed.
            if (result.size()<1){
                ac_following_nouser.setVisibility(View.VISIBLE);
            }
            else {
                ac_following_nouser.setVisibility(View.GONE);
            }

            myadapter = new MyAdapter(ctx, arr_userid,
                    arr_event, arr_subject,
                    arr_date, arr_result,
                    arr_username,arr_photo, arr_fbuserid, arr_imagetype, arr_twphoto, arr_timediff);

            lv.setAdapter(myadapter);

            loadingMore=false;
        }

        @Override
        protected void onPreExecute() {

            // Clearing happens on the UI thread before the background fetch starts, so the
            // refreshed entries begin at index 0.
            arr_userid.clear();
            arr_event.clear();
            arr_subject.clear();
            arr_date.clear();
            arr_result.clear();
            arr_username.clear();
            arr_photo.clear();
            arr_timediff.clear();

            users_loading_layout.setVisibility(View.VISIBLE);
            ac_followers_llMain.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            loadingMore=true;

            // Making HTTP request
            try {

                // Any failure here is swallowed and leaves isRefresh null. The read step below
                // then throws and is swallowed too, and Bresult keeps the text from the last
                // successful read.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(load_newsfeed);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs
                        .add(new BasicNameValuePair("session_userid",session_userid));
                nameValuePairs.add(new BasicNameValuePair("start", params[0]));
                nameValuePairs.add(new BasicNameValuePair("finish", params[1]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                isRefresh = entity.getContent();

            } catch (Exception e) {
            }

            // Read response to string
            try {

                // The body is decoded as ISO-8859-1, and each line is re-joined with a trailing
                // newline.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(isRefresh, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                isRefresh.close();

                Bresult = sb.toString();

            } catch (Exception e) {
            }

            // Convert string to JSON

            try {

                // Same nested shape as in makeJsonArrayRequest, but the name comes from the
                // USERNAME key, and only eight of the columns are filled.
                jArray = new JSONArray(Bresult);

                for (int i=0; i < jArray.length(); i++) {
                    JSONArray innerJsonArray = jArray.getJSONArray(i);

                    for (int j=0; j < innerJsonArray.length(); j++){

                        JSONObject jsonObject = innerJsonArray.getJSONObject(j);

                        arr_userid.add(jsonObject.getString("USERID"));
                        arr_event.add(jsonObject.getString("EVENT"));
                        arr_subject.add(jsonObject.getString("SUBJECT"));
                        arr_date.add(jsonObject.getString("DATE_ADDED"));
                        arr_result.add(jsonObject.getString("RESULT"));
                        arr_username.add(jsonObject.getString("USERNAME"));
                        arr_photo.add(jsonObject.getString("PHOTO"));
                        arr_timediff.add(jsonObject.getString("TIMEDIFF"));

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns the shared list, which onPostExecute receives as its result.
            return arr_userid;

        }
    }

    /**
     * Binds feed rows to the fragment's own list objects, passed in by reference, so entries
     * appended by the fragment appear after notifyDataSetChanged. Row images go through the
     * fragment's imageLoader, and clicks open profile activities.
     */
    @SuppressWarnings("unused")
    public class MyAdapter extends BaseAdapter {

        /**
         * These initial empty lists are replaced by the constructor arguments.
         */
        ArrayList<String>arr_userid=new ArrayList<String>();
        ArrayList<String>arr_event=new ArrayList<String>();
        ArrayList<String>arr_subject=new ArrayList<String>();
        ArrayList<String>arr_date=new ArrayList<String>();
        ArrayList<String>arr_result=new ArrayList<String>();
        ArrayList<String>arr_username=new ArrayList<String>();
        ArrayList<String>arr_photo=new ArrayList<String>();
        ArrayList<String>arr_fbuserid=new ArrayList<String>();
        ArrayList<String>arr_imagetype=new ArrayList<String>();
        ArrayList<String>arr_twphoto=new ArrayList<String>();
        ArrayList<String>arr_timediff=new ArrayList<String>();

        public Context context;
        public LayoutInflater inflater;

        public MyAdapter(Context context,

                         ArrayList<String> arr_userid,
                         ArrayList<String> arr_event,
                         ArrayList<String> arr_subject,
                         ArrayList<String> arr_date,
                         ArrayList<String> arr_result,
                         ArrayList<String> arr_username,
                         ArrayList<String> arr_photo,
                         ArrayList<String> arr_fbuserid,
                         ArrayList<String> arr_imagetype,
                         ArrayList<String> arr_twphoto,
                         ArrayList<String> arr_timediff ) {

            super();
            this.context = context;

            this.arr_userid=arr_userid;
            this.arr_event=arr_event;
            this.arr_subject=arr_subject;
            this.arr_date=arr_date;
            this.arr_result=arr_result;
            this.arr_username=arr_username;
            this.arr_photo=arr_photo;
            this.arr_fbuserid=arr_fbuserid;
            this.arr_imagetype=arr_imagetype;
            this.arr_twphoto=arr_twphoto;
            this.arr_timediff=arr_timediff;

            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from arr_userid alone; every other column read in getView must
            // be at least as long.
            return arr_userid.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders. getView reads each row directly from the
            // lists by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            ViewHolder holder;

            // View-holder pattern: a new row is inflated and its fonts are set once, and recycled
            // rows get their holder back from the view tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.newsfeed_listitem_new, null);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_user);
                holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.row = (LinearLayout) convertView.findViewById(R.id.lineItem);

                holder.tv_name.setTypeface(RobotoRegular);
                holder.tv_date.setTypeface(RobotoLight);
                holder.tv_text2.setTypeface(RobotoLight);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(arr_username.get(position));

            // The value is treated as a count of seconds: split into hours, minutes and seconds,
            // formatted, split again and recombined. A non-numeric value throws
            // NumberFormatException.
            long milliseconds=Long.valueOf(arr_timediff.get(position));

            // Example: 7384 gives h1 = 2, m1 = 3, s1 = 4, formatted as "2:3:4". That parses back
            // to 7200 + 180 + 4 = 7384, and the display shows "2h".
            long h1 = milliseconds / 3600;
            long m1 = (milliseconds % 3600) / 60;
            long s1 = milliseconds % 60;

            String formatted_num= String.valueOf(h1) + ":" + String.valueOf(m1) + ":" + String.valueOf(s1);

            String[] timeparts = formatted_num.split(":");
            String hours = timeparts[0];
            String minutes = timeparts[1];
            String seconds = timeparts[2];

            int h=Integer.valueOf(hours);
            int m=Integer.valueOf(minutes);
            int s=Integer.valueOf(seconds);

            // For non-negative input that fits in an int, allseconds equals the original value.
            int allseconds=(h*3600) + (m*60) + s;

            String date_to_show="";

            // Show the elapsed time in its largest whole unit
            if (allseconds<60){
                // Example: 45 shows as "45s".
                date_to_show=String.valueOf(allseconds)+"s";
            }
            else if(allseconds>=60 && allseconds<3600){
                // Integer division drops the remainder: 125 gives 125 / 60 = 2, shown as "2m".
                date_to_show=String.valueOf(allseconds/60)+"m";
            }
            else if(allseconds>=3600 && allseconds<86400){
                // Example: 7384 gives 7384 / 3600 = 2, shown as "2h".
                date_to_show=String.valueOf(allseconds/3600)+"h";
            }
            else {
                // Anything of a day or more: 90000 gives 90000 / 86400 = 1, shown as "1d".
                date_to_show=String.valueOf(allseconds/86400)+"d";
            }

            holder.tv_date.setText(date_to_show);
            holder.tv_text.setText(arr_event.get(position)+":");
            holder.tv_text2.setText(arr_result.get(position));

            // The avatar source depends on IMAGE_TYPE. "facebook" builds a Graph picture URL from
            // the Facebook user id, and "twitter" uses the stored photo URL. "email" uses a
            // server-relative path, or the bundled noimage drawable when PHOTO is "noimage" or
            // empty. Any other type loads no image.
            if(arr_imagetype.get(position).equals("facebook")) {
                imageLoader.displayImage("https://graph.facebook.com/"+arr_fbuserid.get(position)+"/picture?type=large", holder.image, options);
            }
            else if(arr_imagetype.get(position).equals("twitter")) {
                imageLoader.displayImage(arr_twphoto.get(position), holder.image, options);
            }
            else if(arr_imagetype.get(position).equals("email")) {

                if (arr_photo.get(position).equals("noimage") || arr_photo.get(position).equals("")){
                    imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
                }
                else {
                    imageLoader.displayImage("http://www.bucketfeed.example/BucketList/"+arr_photo.get(position), holder.image, options);
                }
            }

            // The listener is set again on every bind, so a recycled row always acts on its
            // current position.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (CheckNetwork.isInternetAvailable(getActivity())) {

                        // The four goal-related events open the bucket profile, with SUBJECT as
                        // the bucket id and the poster's user id. A comment event passes only the
                        // bucket id. A follow event opens the followed user's profile, whose id is
                        // in SUBJECT. Any other event text shows an error toast.
                        if(arr_event.get(position).equals("added a goal") || arr_event.get(position).equals("completed a goal") || arr_event.get(position).equals("created a new goal") || arr_event.get(position).equals("uploaded a new photo")){

                            Intent intent = new Intent(getActivity(), BucketProfileActivity.class);
                            intent.putExtra("bucketid", arr_subject.get(position));
                            intent.putExtra("userid", arr_userid.get(position));
                            startActivity(intent);

                            if (mTracker != null) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("NF_Bucket")
                                        .setAction("Click")
                                        .setLabel("MainNewsfeed")
                                        .build());
                            }
                        }
                        else if(arr_event.get(position).equals("wrote a comment")){

                            Intent intent = new Intent(getActivity(), BucketProfileActivity.class);
                            intent.putExtra("bucketid", arr_subject.get(position));
                            startActivity(intent);

                            if (mTracker != null) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("NF_Bucket")
                                        .setAction("Click")
                                        .setLabel("MainNewsfeed")
                                        .build());
                            }

                        }
                        else if(arr_event.get(position).equals("is now following")){

                            Intent gotoYourProfile = new Intent(getActivity(), YourProfileActivity.class);
                            gotoYourProfile.putExtra("userid", arr_subject.get(position));
                            // Started from the fragment, so the result returns to this fragment's
                            // onActivityResult with request code YOURPROFILE.
                            startActivityForResult(gotoYourProfile,YOURPROFILE);

                            if (mTracker != null) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("NF_User")
                                        .setAction("Click")
                                        .setLabel("MainNewsfeed")
                                        .build());
                            }

                        }
                        else {
                            Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so findViewById runs only when the row is first inflated.
         */
        public class ViewHolder {
            TextView tv_text;
            TextView tv_text2;
            TextView tv_name;
            TextView tv_date;
            ImageView image;
            LinearLayout row;
        }

    }

    /**
     * Default configuration, except that only one size of each image URI is kept in the memory
     * cache.
     */
    private void initImageLoader() {

        ImageLoaderConfiguration config=null;

        config = new ImageLoaderConfiguration.Builder(getActivity())
                .denyCacheImageMultipleSizesInMemory().build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Resets paging and reloads the feed from offset 0. The lists are cleared in place and the
     * adapter is notified, so the list empties at once; the reload response then finds them empty
     * and attaches a new adapter.
     */
    public void updateFragmentFromFollow() {

        // The footer is removed only after all_items_downloaded becomes true, so this puts it back
        // exactly when it is missing.
        if(all_items_downloaded) lv.addFooterView(loadMoreView);
        all_items_downloaded=false;
        newsfeed_updated_from_follow=true;

        arr_userid.clear();
        arr_event.clear();
        arr_subject.clear();
        arr_date.clear();
        arr_result.clear();
        arr_username.clear();
        arr_firstname.clear();
        arr_lastname.clear();
        arr_photo.clear();
        arr_fbuserid.clear();
        arr_imagetype.clear();
        arr_twphoto.clear();
        arr_timediff.clear();
        result.clear();

        if (myadapter!=null){
            myadapter.notifyDataSetChanged();
        }
        else {
            // When no adapter exists yet, the one built here is not attached; the reload response
            // attaches its own through setAdapter.
            myadapter = new MyAdapter(ctx, arr_userid,
                    arr_event, arr_subject,
                    arr_date, arr_result,
                    arr_username,arr_photo, arr_fbuserid, arr_imagetype, arr_twphoto, arr_timediff);
        }

        // The same first-page parameters as onCreateView: offset 0 and 40 entries.
        makeJsonArrayRequest(String.valueOf(0),String.valueOf(40));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the callback manager is what delivers AppInviteDialog results to the
        // callback registered in onCreateView.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the session user id to the badge endpoint. The reply is only checked for a "success"
     * field; a missing one prints a stack trace, and network errors go to VolleyLog.
     */
    private void Show_Pitchman_Badge(){

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                give_pitchman_badge, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.getInt("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PITCHMAN", "Error: " + error.getMessage());

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("userid", session_userid);
                return params;
            }

        };

        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume records a screen view under this fragment's name and turns on advertising-id
        // collection for the tracker.
        if (mTracker != null) {
            mTracker.setScreenName("FragmentMainNewsfeed");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.enableAdvertisingIdCollection(true);
        }

        Log.i("RESUME", "FragmentMainNewsfeed");

    }

}
