/*
 * Shows one crew's chat screen: a list header with the bucket image, crew description, host name
 * and member avatars, the crew's messages below it, and a box for posting a new message. onCreate
 * queues three independent POST requests on the shared Volley queue, for crew data, members and
 * messages. Each response fills activity fields and parallel string lists that the adapters and
 * dialogs later read by index. The crew response sets host_id and bucketid, which the host-only
 * menu items, the leave redirect and the invite search all depend on. Posting, leaving, inviting
 * and editing each send their own request.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in package-private fields so the anonymous listeners and inner adapters
 * can read and change it directly. Volley callbacks and AsyncTask.onPostExecute run on the main
 * thread, so the fields are only changed there. The exception is AddComment.doInBackground, which
 * reads the comment field and builds array_comment on a background thread.
 */
public class CrewChatActivity extends Activity {
    SessionManager session;
    ListView lv;
    MyAdapter myadapter;
    MyAdapterEmpty myadapterempty;
    /**
     * Scratch array shared by every list parser. Each response overwrites it and reads it only
     * inside that same callback, so no parsed value carries over from one request to another.
     */
    JSONArray jArray;
    /**
     * crewid comes from the launching intent and is sent with every crew request. host_id,
     * description, bucketphotourl, bucketname, bucketid and the host_* fields are set only by
     * DownloadCrewData's response and stay null until it arrives.
     */
    String crewid, host_id, description, bucketphotourl, bucketname, bucketid, session_userid;
    String host_firstname, host_lastname, host_fb_userid, host_image_type, host_tw_userid, host_tw_photo;
    String own_user_id, own_user_firstname, own_user_photo, own_user_fbuserid, own_user_imagetype, own_user_twid, own_user_twphoto;
    EditText et_add_comment;
    Button btn_add_comment;
    ActionBar actionBar;
    ImageView iv_bucket_image;
    Typeface RobotoRegular, RobotoLight;
    ProgressBar pb_add_comment;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    Dialog dialog_leavechat, dialog_editdescription, inviteDialog, membersDialog;
    InviteAdapter inviteAdapter;
    GridView inviteGridview;
    TextView invite_titleTextview, tv_members;
    Button btn_createcrew, btn_gocrew;
    MemberDialogAdapter memberadapter;
    LinearLayout ll_member_pics;
    TextView tv_crew_description, tv_hostname;
    ListView ll_members;
    Tracker mTracker;
    List<NameValuePair> array_comment;
    /**
     * Three groups of parallel lists, each kept in step by index. arr_members_* holds one entry
     * per crew member from DownloadMembers. arr_chatmembers_* holds one entry per chat message
     * from GetChatMessages. arr_users_* plus arr_addbuttons_state holds one entry per invite
     * candidate. Every list in a group must be appended together, or the adapters would read
     * mismatched or missing indexes.
     */
    ArrayList<String> arr_added_comments, arr_cars = new ArrayList<>(), arr_members_id, arr_members_firstname, arr_members_lastname, arr_members_photo, arr_members_fbuserid, arr_members_imagetype, arr_members_twuserid, arr_members_twphoto, arr_chatmembers_id, arr_chatmembers_userid, arr_chatmembers_firstname, arr_chatmembers_lastname, arr_chatmembers_photo, arr_chatmembers_fbuserid, arr_chatmembers_imagetype, arr_chatmembers_twuserid, arr_chatmembers_twphoto, arr_users_id, arr_users_firstname, arr_users_lastname, arr_users_added, arr_users_completed, arr_users_distance, arr_users_photo, arr_users_fbuserid, arr_users_imagetype, arr_users_twuserid, arr_users_twphoto, arr_addbuttons_state, arr_chatmembers_message, arr_chatmembers_date;
    private String Bresult = "";
    String bucketphoto;
    HttpURLConnection connection;
    InputStream is = null;
    String userids = "";
    /**
     * Request code passed to startActivityForResult whenever another user's profile is opened,
     * whether from a chat row, an invite cell or the member dialog.
     */
    private static final int YOURPROFILE = 1;
    /**
     * Count of member entries, set by DownloadMembers just before it calls PopulateMemberPics. It
     * is read only to decide how many avatars to draw.
     */
    int numMembers = 0;
    /**
     * Endpoint addresses. The request method with the matching name POSTs form parameters to each
     * one.
     */
    private String myprofile_load_navdrawer_data = "https://www.bucketcrew.example/BucketList/myprofile_load_navdrawer_data2.php";
    private String load_chatscreen = "https://www.bucketcrew.example/BucketList/load_chatscreen.php";
    private String load_chatmembers = "https://www.bucketcrew.example/BucketList/load_chat_members2.php";
    private String load_chatmessages = "https://www.bucketcrew.example/BucketList/load_chatmessages2.php";
    private String add_chatmessage = "https://www.bucketcrew.example/BucketList/add_chatmessage.php";
    private String leave_crew = "https://www.bucketcrew.example/BucketList/leave_crew.php";
    private String invite_member_to_crew = "https://www.bucketcrew.example/BucketList/invite_user.php";
    private String edit_crew_description = "https://www.bucketcrew.example/BucketList/edit_crew_description.php";
    private String populate_grid = "https://www.bucketcrew.example/BucketList/load_suggested_crew_members_test.php";
    private String invite_user = "https://www.bucketcrew.example/BucketList/invite_user.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setActionBar runs, because setActionBar looks up the
        // action bar title view with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crewchatlayout2);
        setActionBar();
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The session's user id, stored under the demo_userid key. It decides own versus other
        // profile on row taps and host-only menu items, and it is sent as the author or actor in
        // the leave, invite and comment requests.
        session_userid = user.get("demo_userid");
        Bundle extras = getIntent().getExtras();
        // When the intent carries no extras, crewid stays null.
        if (extras != null) {
            crewid = extras.getString("crewid");
        }
        AppController application = (AppController) getApplication();
        // The tracker may be null, which is why every analytics call below is guarded by a null
        // check.
        mTracker = application.getDefaultTracker();
        // Every list is allocated here, before any request is queued, because the response
        // callbacks only append to these lists and never create them.
        arr_members_id = new ArrayList<String>();
        arr_members_firstname = new ArrayList<String>();
        arr_members_lastname = new ArrayList<String>();
        arr_members_photo = new ArrayList<String>();
        arr_members_fbuserid = new ArrayList<String>();
        arr_members_imagetype = new ArrayList<String>();
        arr_members_twuserid = new ArrayList<String>();
        arr_members_twphoto = new ArrayList<String>();
        arr_chatmembers_id = new ArrayList<String>();
        arr_chatmembers_userid = new ArrayList<String>();
        arr_chatmembers_firstname = new ArrayList<String>();
        arr_chatmembers_lastname = new ArrayList<String>();
        arr_chatmembers_photo = new ArrayList<String>();
        arr_chatmembers_fbuserid = new ArrayList<String>();
        arr_chatmembers_imagetype = new ArrayList<String>();
        arr_chatmembers_twuserid = new ArrayList<String>();
        arr_chatmembers_twphoto = new ArrayList<String>();
        arr_chatmembers_message = new ArrayList<String>();
        arr_chatmembers_date = new ArrayList<String>();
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
        lv = (ListView) findViewById(R.id.crewchat_lv);
        // The header is inflated without a parent and attached to the list before any adapter is
        // set. On older Android versions, addHeaderView after setAdapter throws, and later
        // setAdapter calls keep the header as the first row.
        View header = getLayoutInflater().inflate(R.layout.crewchat_header, null, false);
        lv.addHeaderView(header);
        iv_bucket_image = (ImageView) header.findViewById(R.id.bucket_image);
        tv_crew_description = (TextView) header.findViewById(R.id.tv_crew_description);
        tv_crew_description.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
        tv_crew_description.setText("KAKA");
        tv_hostname = (TextView) header.findViewById(R.id.tv_hostname);
        tv_members = (TextView) header.findViewById(R.id.tv_bucket_layout_members);
        ll_member_pics = (LinearLayout) header.findViewById(R.id.ll_member_pics);
        // Tapping the avatar strip opens the members dialog over whatever arr_members_* holds at
        // that moment. That list is empty if the members response has not arrived yet.
        ll_member_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMemberDialog();
            }
        });
        // Lays a black tint at alpha 25 of 255, about ten percent, over the bucket image so the
        // header text on top stays readable.
        iv_bucket_image.setColorFilter(Color.argb(25, 0, 0, 0));
        pb_add_comment = (ProgressBar) findViewById(R.id.pb_add_comment);
        // Hidden until a comment is sent. The send click shows it, and AddComment.onPostExecute
        // hides it again on both the success and failure paths.
        pb_add_comment.setVisibility(View.GONE);
        btn_add_comment = (Button) findViewById(R.id.btn_addcomment);
        btn_add_comment.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
        et_add_comment = (EditText) findViewById(R.id.et_addcomment);
        btn_add_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckNetwork.isInternetAvailable(CrewChatActivity.this)) {
                    // The connection is checked first, so an offline user only ever sees the
                    // connection toast. Online, the trimmed-free text length must be 3 to 300
                    // inclusive. For example, "ok" (2 chars) gets the at-least-3 toast, and 301
                    // chars gets the maximum toast.
                    if (et_add_comment.getText().toString().length() > 2 && et_add_comment.getText().toString().length() < 301) {
                        // The button stays disabled until onPostExecute re-enables it. This keeps
                        // a second tap from posting the same text again while the first request is
                        // still running.
                        new AddComment().execute();
                        pb_add_comment.setVisibility(View.VISIBLE);
                        btn_add_comment.setEnabled(false);
                    } else if (et_add_comment.getText().toString().length() > 300) {
                        Toast.makeText(CrewChatActivity.this, "Max. 300 characters are allowed", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CrewChatActivity.this, "Write at least 3 characters", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CrewChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        et_add_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard. onPostExecute triggers this by clearing
                // focus from the field after a successful post.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        // Shared by every avatar and bucket image load. The noimage drawable shows while loading
        // and for empty URIs, images fade in over 500 ms, and results are cached on disk and in
        // memory. RGB_565 uses two bytes per pixel instead of four, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.noimage)
                .showImageOnLoading(R.drawable.noimage)
                .displayer(new FadeInBitmapDisplayer(500))
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // ImageLoader is a process-wide singleton and may already be initialized by another
        // screen. Initializing it a second time is avoided by the isInited check.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            initImageLoader();
        }
        // The three requests run concurrently and their responses can arrive in any order. Each
        // callback updates only its own part of the screen. The exceptions are the invite search
        // and the leave redirect, which need fields set by the crew response.
        DownloadCrewData(crewid);
        DownloadMembers(crewid);
        GetChatMessages(crewid);
    }

    /**
     * Sets the title shown before crew data arrives. DownloadCrewData later replaces it through
     * the setActionBar(String) overload with the bucket name.
     */
    public void setActionBar() {
        SpannableString s = new SpannableString("Launch Crew");
        // The TypefaceSpan covers the whole title, from index 0 to its length, with the
        // exclusive-exclusive flag, so text inserted at either edge would not take the font.
        s.setSpan(new TypefaceSpan(CrewChatActivity.this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the action bar title
        actionBar = getActionBar();
        actionBar.setTitle(s);

        // Looks up the platform's own action bar title view by resource name so its colour and
        // size can be changed. If the identifier does not exist (0) or the view is not found, the
        // styling is skipped and the title keeps the default look.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTextSize(26);
            }
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true); //back button
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.icon);
    }

    /**
     * denyCacheImageMultipleSizesInMemory keeps only one decoded size of each image URI in the
     * memory cache, so the same avatar shown at different sizes does not fill memory with copies.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Builds up to seven circular avatars into the header strip, plus a "N more" label when there
     * are more than seven members. The views are appended to ll_member_pics and nothing is removed
     * first, so each call adds to what is already there.
     */
    private void PopulateMemberPics() {
        int width = getResources().getDisplayMetrics().widthPixels;
        CircleImageView image1 = new CircleImageView(this);
        image1.setBorderWidth(1);
        image1.setBorderColor(Color.parseColor("#488586"));
        CircleImageView image2 = new CircleImageView(this);
        CircleImageView image3 = new CircleImageView(this);
        CircleImageView image4 = new CircleImageView(this);
        CircleImageView image5 = new CircleImageView(this);
        CircleImageView image6 = new CircleImageView(this);
        CircleImageView image7 = new CircleImageView(this);
        image2.setBorderWidth(1);
        image2.setBorderColor(Color.parseColor("#488586"));
        image3.setBorderWidth(1);
        image3.setBorderColor(Color.parseColor("#488586"));
        image4.setBorderWidth(1);
        image4.setBorderColor(Color.parseColor("#488586"));
        image5.setBorderWidth(1);
        image5.setBorderColor(Color.parseColor("#488586"));
        image6.setBorderWidth(1);
        image6.setBorderColor(Color.parseColor("#488586"));
        image7.setBorderWidth(1);
        image7.setBorderColor(Color.parseColor("#488586"));
        TextView tv_more = new TextView(this);
        tv_more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_more.setTextColor(Color.parseColor("#488586"));
        // Each avatar is a square one tenth of the screen width. For example, on a 1080-pixel-wide
        // screen each one is 108 by 108 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 10, width / 10);
        // GetDipsFromPixel(2) turns 2 dp into pixels. At density 3.0 that gives (int)(6 + 0.5) = 6
        // pixels on the left and on the right.
        lp.setMargins(GetDipsFromPixel(2), 0, GetDipsFromPixel(2), 0);
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The label's top margin of 7 is in raw pixels, unlike its side margins, which are
        // converted from dp.
        tvlp.setMargins(GetDipsFromPixel(2), 7, GetDipsFromPixel(2), 0);
        image1.setLayoutParams(lp);
        image2.setLayoutParams(lp);
        image3.setLayoutParams(lp);
        image4.setLayoutParams(lp);
        image5.setLayoutParams(lp);
        image6.setLayoutParams(lp);
        image7.setLayoutParams(lp);
        image1.setMaxWidth(width / 10);
        image1.setMaxHeight(width / 10);
        image2.setMaxWidth(width / 10);
        image2.setMaxHeight(width / 10);
        image3.setMaxWidth(width / 10);
        image3.setMaxHeight(width / 10);
        image4.setMaxWidth(width / 10);
        image4.setMaxHeight(width / 10);
        image5.setMaxWidth(width / 10);
        image5.setMaxHeight(width / 10);
        image6.setMaxWidth(width / 10);
        image6.setMaxHeight(width / 10);
        image7.setMaxWidth(width / 10);
        image7.setMaxHeight(width / 10);
        // For 1 to 7 members, exactly that many avatars are filled from indexes 0 to n-1. With 0
        // members no branch matches and the strip stays empty. Every index used must exist in all
        // the arr_members_* lists.
        if (numMembers == 1) {
            populateMemberPic(0, image1);
            ll_member_pics.addView(image1);
        } else if (numMembers == 2) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
        } else if (numMembers == 3) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            populateMemberPic(2, image3);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
            ll_member_pics.addView(image3);
        } else if (numMembers == 4) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            populateMemberPic(2, image3);
            populateMemberPic(3, image4);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
            ll_member_pics.addView(image3);
            ll_member_pics.addView(image4);
        } else if (numMembers == 5) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            populateMemberPic(2, image3);
            populateMemberPic(3, image4);
            populateMemberPic(4, image5);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
            ll_member_pics.addView(image3);
            ll_member_pics.addView(image4);
            ll_member_pics.addView(image5);
        } else if (numMembers == 6) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            populateMemberPic(2, image3);
            populateMemberPic(3, image4);
            populateMemberPic(4, image5);
            populateMemberPic(5, image6);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
            ll_member_pics.addView(image3);
            ll_member_pics.addView(image4);
            ll_member_pics.addView(image5);
            ll_member_pics.addView(image6);
        } else if (numMembers == 7) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            populateMemberPic(2, image3);
            populateMemberPic(3, image4);
            populateMemberPic(4, image5);
            populateMemberPic(5, image6);
            populateMemberPic(6, image7);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
            ll_member_pics.addView(image3);
            ll_member_pics.addView(image4);
            ll_member_pics.addView(image5);
            ll_member_pics.addView(image6);
            ll_member_pics.addView(image7);
        } else if (numMembers > 7) {
            populateMemberPic(0, image1);
            populateMemberPic(1, image2);
            populateMemberPic(2, image3);
            populateMemberPic(3, image4);
            populateMemberPic(4, image5);
            populateMemberPic(5, image6);
            populateMemberPic(6, image7);
            ll_member_pics.addView(image1);
            ll_member_pics.addView(image2);
            ll_member_pics.addView(image3);
            ll_member_pics.addView(image4);
            ll_member_pics.addView(image5);
            ll_member_pics.addView(image6);
            ll_member_pics.addView(image7);
            // The subtraction is evaluated before the string concatenation, so 10 members gives "3
            // more", not "107 more".
            tv_more.setText(numMembers - 7 + " more");
            tv_more.setLayoutParams(tvlp);
            ll_member_pics.addView(tv_more);
        }
    }

    /**
     * Despite the name, this converts a dp value to pixels by multiplying by the display density.
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 2 dp at density 2.625
     * gives 5.25 + 0.5 = 5.75, which truncates to 5.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Loads member i's picture into iv based on the member's image type. Image types other than
     * facebook, twitter and email load nothing, and i must be a valid index in the arr_members_*
     * lists.
     */
    public void populateMemberPic(int i, ImageView iv) {
        if (arr_members_imagetype.get(i).equals("facebook")) {
            // For facebook members, the avatar URL is built from the stored Facebook user id using
            // the public Graph picture endpoint, asking for the large size.
            imageLoader.displayImage("https://graph.facebook.com/" + arr_members_fbuserid.get(i) + "/picture?type=large", iv, options);
        } else if (arr_members_imagetype.get(i).equals("twitter")) {
            // For twitter members, the stored photo value is used as a complete image URL.
            imageLoader.displayImage(arr_members_twphoto.get(i), iv, options);
        } else if (arr_members_imagetype.get(i).equals("email")) {
            if (arr_members_photo.get(i).equals("noimage") || arr_members_photo.get(i).equals("")) {
                imageLoader.displayImage("drawable://" + R.drawable.noimage, iv, options);
            } else {
                imageLoader.displayImage("http://www.bucketcrew.example/BucketList/" + arr_members_photo.get(i), iv, options);
            }
        }
    }

    /**
     * Fetches the crew's header data, fills the description, host name, title and bucket image
     * from it, and then rebuilds the options menu so the host-only items can appear.
     */
    private void DownloadCrewData(String crewid) {
        Log.i("AAAA", "2");
        Log.i("AAAAB", "" + crewid);
        // Sends a POST with no JSON body. The crewid form parameter comes from getParams, and the
        // reply is parsed as a single JSON object.
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, load_chatscreen, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG1", response.toString());
                try {
                    // getString throws when a key is missing. Fields read before the failing key
                    // keep their new values and later ones keep their old values, but
                    // invalidateOptionsMenu still runs after the catch.
                    host_id = response.getString("HOST");
                    description = response.getString("DESCRIPTION");
                    bucketphotourl = response.getString("BUCKETPHOTO");
                    bucketname = response.getString("BUCKET_NAME");
                    bucketid = response.getString("BUCKETID");
                    host_firstname = response.getString("NAME");
                    host_lastname = response.getString("NAME2");
                    host_fb_userid = response.getString("FB_USERID");
                    host_image_type = response.getString("IMAGE_TYPE");
                    host_tw_userid = response.getString("TW_USERID");
                    host_tw_photo = response.getString("TW_PHOTO");
                    // An empty description is shown as "Not specified". That same text is what the
                    // edit dialog later pre-fills.
                    if (String.valueOf(description) != null && !String.valueOf(description).equals("")) {
                        tv_crew_description.setText(String.valueOf(description));
                    } else {
                        tv_crew_description.setText("Not specified");
                    }
                    if (String.valueOf(host_firstname) == null && String.valueOf(host_lastname) == null) {
                        tv_hostname.setText("Blizzard Boy");
                    } else {
                        tv_hostname.setText(host_firstname + " " + host_lastname);
                    }
                    // A non-empty bucket name gives a title such as "CREW Skydiving". An empty
                    // name gives "CREW CHAT".
                    if (String.valueOf(bucketname) != null && !String.valueOf(bucketname).equals("")) {
                        setActionBar("CREW " + bucketname);
                    } else {
                        setActionBar("CREW CHAT");
                    }
                    // A photo URL longer than 10 characters is loaded into the header. A shorter
                    // non-null value leaves the image unchanged, so it keeps the empty-URI
                    // placeholder state.
                    if (bucketphotourl != null) {
                        if (bucketphotourl.length() > 10) {
                            imageLoader.displayImage(bucketphotourl, iv_bucket_image, options);
                        }
                    } else {
                        // Chooses a stub picture by name length: up to 12 characters gives a, 13
                        // to 21 gives b, 22 to 28 gives c, 29 to 36 gives d, and anything longer
                        // gives e. For example, a 25-character name gets stub c.
                        if (bucketname.length() <= 12) {
                            iv_bucket_image.setImageResource(R.drawable.bprofile_stub_a);
                        } else if (bucketname.length() > 12 && bucketname.length() <= 21) {
                            iv_bucket_image.setImageResource(R.drawable.bprofile_stub_b);
                        } else if (bucketname.length() > 21 && bucketname.length() <= 28) {
                            iv_bucket_image.setImageResource(R.drawable.bprofile_stub_c);
                        } else if (bucketname.length() > 28 && bucketname.length() <= 36) {
                            iv_bucket_image.setImageResource(R.drawable.bprofile_stub_d);
                        } else {
                            iv_bucket_image.setImageResource(R.drawable.bprofile_stub_e);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Makes the platform call onPrepareOptionsMenu again, now with host_id set, so the
                // invite and edit items can be shown or hidden for this user.
                invalidateOptionsMenu();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                // On a network or server error the crew fields stay null, so the host-only menu
                // items are not adjusted and both leave and invite send a null bucketid.
                Toast.makeText(CrewChatActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("crewid", crewid);
                return params;
            }
        };
        // Caching is turned off so every visit refetches the current crew data instead of reusing
        // an earlier response.
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches the crew's members into arr_members_*, updates the members label and draws the
     * avatar strip. The lists are appended to and not cleared, so this is meant to run once per
     * activity.
     */
    private void DownloadMembers(final String crewid) {
        StringRequest postReq = new StringRequest(Request.Method.POST, load_chatmembers,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Replies of 10 characters or fewer are treated as no members. An empty
                        // array "[]" is 2 characters, for example. The count and strip are still
                        // updated after this branch.
                        if (response.length() > 10) {
                            try {
                                // The reply is an array of arrays of member objects, flattened in
                                // order. For example, [[a,b],[c]] adds a, b and then c at indexes
                                // 0, 1 and 2.
                                jArray = new JSONArray(response);
                                JSONArray innerJsonArray;
                                JSONObject jsonObject;
                                for (int i = 0; i < jArray.length(); i++) {
                                    innerJsonArray = jArray.getJSONArray(i);
                                    for (int j = 0; j < innerJsonArray.length(); j++) {
                                        jsonObject = innerJsonArray.getJSONObject(j);
                                        arr_members_id.add(jsonObject.getString("ID"));
                                        arr_members_firstname.add(jsonObject.getString("NAME"));
                                        arr_members_lastname.add(jsonObject.getString("NAME2"));
                                        arr_members_photo.add(jsonObject.getString("PHOTO"));
                                        arr_members_fbuserid.add(jsonObject.getString("FB_USERID"));
                                        // Members carry their image type under IMAGE_TYPE2. The
                                        // invite candidates parser reads IMAGE_TYPE instead.
                                        arr_members_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));
                                        arr_members_twuserid.add(jsonObject.getString("TW_USERID"));
                                        arr_members_twphoto.add(jsonObject.getString("TW_PHOTO"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("response < 10", "igen");
                        }
                        // The label subtracts one for the current user. For example, 4 member
                        // entries give "Members (You and 3 more)".
                        numMembers = arr_members_id.size();
                        tv_members.setText("Members (You and " + (arr_members_id.size() - 1) + " more)");
                        // Runs only after numMembers is set, since PopulateMemberPics reads it to
                        // decide how many avatars to add.
                        PopulateMemberPics();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Errors are only logged. The header then shows no members label update
                        // and no avatars.
                        Log.i("VOLLEY_ERROR",""+error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("crewid", crewid);
                return params;
            }
        };
        postReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Sets the action bar title to name, falling back to "Crew Chat" when name is empty. name must
     * not be null, because length() is called on it. The styling steps match setActionBar().
     */
    public void setActionBar(String name) {
        SpannableString s = new SpannableString("Crew Chat");
        if (name.length() > 0) {
            s = new SpannableString(name);
        } else {
            s = new SpannableString("Crew Chat");
        }
        s.setSpan(new TypefaceSpan(CrewChatActivity.this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set the action bar title
        actionBar = getActionBar();
        actionBar.setTitle(s);

        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTextSize(26);
            }
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true); //back button
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.icon);
    }

    /**
     * Reloads the full message list for the crew. It runs from onCreate and again after every
     * successful post by AddComment.
     */
    private void GetChatMessages(String crewid) {
        // MyAdapter holds these same list objects rather than copies. Clearing them and notifying
        // the adapter empties the visible rows before the new request goes out, so old messages
        // are not shown twice when the reply is appended.
        arr_chatmembers_id.clear();
        arr_chatmembers_userid.clear();
        arr_chatmembers_firstname.clear();
        arr_chatmembers_lastname.clear();
        arr_chatmembers_photo.clear();
        arr_chatmembers_fbuserid.clear();
        arr_chatmembers_imagetype.clear();
        arr_chatmembers_twuserid.clear();
        arr_chatmembers_twphoto.clear();
        arr_chatmembers_message.clear();
        arr_chatmembers_date.clear();
        if (myadapter != null) {
            myadapter.notifyDataSetChanged();
        }
        StringRequest postReq = new StringRequest(Request.Method.POST, load_chatmessages,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Replies of 10 characters or fewer switch the list to MyAdapterEmpty,
                        // which shows a single "no comments" row under the header.
                        if (response.length() > 10) {
                            try {
                                jArray = new JSONArray(response);
                                JSONArray innerJsonArray;
                                JSONObject jsonObject;
                                for (int i = 0; i < jArray.length(); i++) {
                                    innerJsonArray = jArray.getJSONArray(i);
                                    for (int j = 0; j < innerJsonArray.length(); j++) {
                                        jsonObject = innerJsonArray.getJSONObject(j);
                                        // Each message keeps its comment id, author id and name,
                                        // avatar fields, text, and TIMEDIFF. TIMEDIFF is the age
                                        // string that getView turns into a relative time.
                                        arr_chatmembers_id.add(jsonObject.getString("COMMENTID"));
                                        arr_chatmembers_userid.add(jsonObject.getString("ID"));
                                        arr_chatmembers_firstname.add(jsonObject.getString("NAME"));
                                        arr_chatmembers_lastname.add(jsonObject.getString("NAME2"));
                                        arr_chatmembers_photo.add(jsonObject.getString("PHOTO"));
                                        arr_chatmembers_fbuserid.add(jsonObject.getString("FB_USERID"));
                                        arr_chatmembers_imagetype.add(jsonObject.getString("IMAGE_TYPE2"));
                                        arr_chatmembers_twuserid.add(jsonObject.getString("TW_USERID"));
                                        arr_chatmembers_twphoto.add(jsonObject.getString("TW_PHOTO"));
                                        arr_chatmembers_message.add(jsonObject.getString("MESSAGE"));
                                        arr_chatmembers_date.add(jsonObject.getString("TIMEDIFF"));
                                    }
                                }
                                // A new adapter is built over the same activity lists on every
                                // successful load. Setting it rebinds every row, including the
                                // header.
                                myadapter = new MyAdapter(CrewChatActivity.this, arr_chatmembers_id, arr_chatmembers_userid, arr_chatmembers_firstname, arr_chatmembers_lastname, arr_chatmembers_photo, arr_chatmembers_fbuserid, arr_chatmembers_imagetype, arr_chatmembers_twuserid, arr_chatmembers_twphoto, arr_chatmembers_message, arr_chatmembers_date);
                                lv.setAdapter(myadapter);
                                lv.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            myadapterempty = new MyAdapterEmpty(CrewChatActivity.this);
                            lv.setAdapter(myadapterempty);
                            lv.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.i("CHATMESSAGES_ERROR",""+error.toString());
                        // On error the lists stay cleared. Any adapter already attached to the
                        // list therefore shows no message rows until the next successful load.
                        Toast.makeText(CrewChatActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("crewid", crewid);
                return params;
            }
        };
        postReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Binds one chat message per row from the parallel arr_chatmembers_* lists. Each row shows
     * author name, text, relative age and avatar, and tapping a row opens the author's profile.
     */
    public class MyAdapter extends BaseAdapter
    {
        ArrayList<Bitmap> imageId;
        public Activity context;
        public LayoutInflater inflater;
        public String[] title;
        public String[] description;
        /**
         * These fields hide the activity's lists of the same names. The constructor replaces their
         * initial empty lists with the lists passed in, which are the activity's own objects.
         */
        ArrayList<String> arr_chatmembers_id = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_userid = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_firstname = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_lastname = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_photo = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_fbuserid = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_imagetype = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_twuserid = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_twphoto = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_message = new ArrayList<String>();
        ArrayList<String> arr_chatmembers_date = new ArrayList<String>();

        public MyAdapter(Activity context, ArrayList<String> arr_chatmembers_id, ArrayList<String> arr_chatmembers_userid, ArrayList<String> arr_chatmembers_firstname, ArrayList<String> arr_chatmembers_lastname, ArrayList<String> arr_chatmembers_photo, ArrayList<String> arr_chatmembers_fbuserid, ArrayList<String> arr_chatmembers_imagetype, ArrayList<String> arr_chatmembers_twuserid, ArrayList<String> arr_chatmembers_twphoto, ArrayList<String> arr_chatmembers_message, ArrayList<String> arr_chatmembers_date)
        {
            this.context = context;
            this.arr_chatmembers_id = arr_chatmembers_id;
            this.arr_chatmembers_userid = arr_chatmembers_userid;
            this.arr_chatmembers_firstname = arr_chatmembers_firstname;
            this.arr_chatmembers_lastname = arr_chatmembers_lastname;
            this.arr_chatmembers_photo = arr_chatmembers_photo;
            this.arr_chatmembers_fbuserid = arr_chatmembers_fbuserid;
            this.arr_chatmembers_imagetype = arr_chatmembers_imagetype;
            this.arr_chatmembers_twuserid = arr_chatmembers_twuserid;
            this.arr_chatmembers_twphoto = arr_chatmembers_twphoto;
            this.arr_chatmembers_message = arr_chatmembers_message;
            this.arr_chatmembers_date = arr_chatmembers_date;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The row count comes from the comment id list. Every other message list must be at least
         * as long, or getView reads past its end.
         */
        public int getCount()
        {
            return arr_chatmembers_id.size();
        }

        /**
         * getItem returns null and getItemId returns 0, so the list's item-click and item-lookup
         * APIs carry no data. Rows handle their own clicks through holder.row.
         */
        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A view is inflated and its fonts created only when no recycled row is available.
            // Recycled rows reuse the holder stored in their tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.crewchat_item2, null);
                holder.row = (RelativeLayout) convertView.findViewById(R.id.ll_row);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.txtUsername = (TextView) convertView.findViewById(R.id.tv_username);
                holder.txtTip = (TextView) convertView.findViewById(R.id.tv_tip);
                holder.txtDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.txtUsername.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf"));
                holder.txtTip.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
                holder.txtDate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            holder.txtUsername.setText(arr_chatmembers_firstname.get(position) + " " + arr_chatmembers_lastname.get(position));
            // Visibility is set on both branches because rows are recycled. Without the else
            // branch, a row for an empty message could keep the text and visibility of a previous
            // message.
            if (arr_chatmembers_message.get(position).length() > 0) {
                holder.txtTip.setText(arr_chatmembers_message.get(position));
                holder.txtTip.setVisibility(View.VISIBLE);
            } else {
                holder.txtTip.setVisibility(View.GONE);
            }
            // The message age comes as "hours:minutes:seconds"
            String[] timeparts = arr_chatmembers_date.get(position).split(":");
            // The age must have at least three colon-separated integer fields. Fewer fields make
            // the index reads throw, and non-numeric fields make Integer.valueOf throw.
            String hours = timeparts[0];
            String minutes = timeparts[1];
            String seconds = timeparts[2];
            int h = Integer.valueOf(hours);
            int m = Integer.valueOf(minutes);
            int s = Integer.valueOf(seconds);
            // Converts the age to total seconds. For example, "01:05:10" gives 3600 + 300 + 10 =
            // 3910.
            int allseconds = (h*3600)+(m*60)+s;
            String date_to_show = "";
            // Chooses a wording by range. 45 seconds gives "45 seconds ago", 179 gives 179/60 = "2
            // minutes ago", 3910 gives "1 hour ago", 108000 gives "1 day ago", and 180000 gives
            // 180000/86400 = "2 days ago". Integer division truncates toward zero.
            if (allseconds < 30) {
                date_to_show = "just now";
            } else if (allseconds >= 30  && allseconds < 60) {
                date_to_show = String.valueOf(allseconds) + " seconds ago";
            } else if (allseconds >= 60 && allseconds < 120) {
                date_to_show = "1 minute ago";
            } else if (allseconds >= 120 && allseconds < 3600) {
                date_to_show = String.valueOf(allseconds/60) + " minutes ago";
            } else if (allseconds >= 3600 && allseconds < 7200) {
                date_to_show = "1 hour ago";
            } else if (allseconds >= 7200 && allseconds < 86400) {
                date_to_show = String.valueOf(allseconds/3600) + " hours ago";
            } else if (allseconds >= 86400 && allseconds < 172800) {
                date_to_show = "1 day ago";
            } else {
                date_to_show = String.valueOf(allseconds/86400) + " days ago";
            }
            holder.txtDate.setText(date_to_show);
            // The avatar source follows the same rules as populateMemberPic, applied to the
            // message author's fields.
            if (arr_chatmembers_imagetype.get(position).equals("facebook")) {
                imageLoader.displayImage("https://graph.facebook.com/" + arr_chatmembers_fbuserid.get(position) + "/picture?type=large", holder.image, options);
            } else if (arr_chatmembers_imagetype.get(position).equals("twitter")) {
                imageLoader.displayImage(arr_chatmembers_twphoto.get(position), holder.image, options);
            } else if (arr_chatmembers_imagetype.get(position).equals("email")) {
                if (arr_chatmembers_photo.get(position).equals("noimage") || arr_chatmembers_photo.get(position).equals("")) {
                    imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
                } else {
                    imageLoader.displayImage("http://www.bucketcrew.example/BucketList/" + arr_chatmembers_photo.get(position), holder.image, options);
                }
            }
            // A new listener is attached on every bind so it captures this row's position, not the
            // position a recycled view had before.
            holder.row.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (CheckNetwork.isInternetAvailable(CrewChatActivity.this)) {
                        // Tapping your own message opens ProfileActivity. Tapping anyone else's
                        // opens YourProfileActivity with that user's id, and only that case sends
                        // a Comment/Click analytics event.
                        if (session_userid.equals(arr_chatmembers_userid.get(position))) {
                            Intent intent = new Intent(CrewChatActivity.this, ProfileActivity.class);
                            startActivity(intent);
                        } else {
                            Intent gotoYourProfile = new Intent(CrewChatActivity.this, YourProfileActivity.class);
                            gotoYourProfile.putExtra("userid", arr_chatmembers_userid.get(position));
                            startActivityForResult(gotoYourProfile, YOURPROFILE);
                            if (mTracker != null) {
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Comment").setAction("Click").setLabel("CrewChatActivity").build());
                            }
                        }
                    } else {
                        Toast.makeText(CrewChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder
        {
            public TextView txtUsername;
            TextView txtDate;
            public TextView txtTip;
            ImageView image;
            RelativeLayout row;
        }
    }

    /**
     * Adapter with exactly one placeholder row, used when the message reply is too short to hold
     * any messages.
     */
    public class MyAdapterEmpty extends BaseAdapter
    {
        ArrayList<Bitmap> imageId;
        public Activity context;
        public LayoutInflater inflater;

        public MyAdapterEmpty(Activity context)
        {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A single placeholder row
        public int getCount() {
            return 1;
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bucketprofile_tips_empty, null);
                holder.text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            // The text is set on every bind, including for recycled views.
            holder.text.setText("No comments have be added yet");
            return convertView;
        }

        public class ViewHolder
        {
            public TextView text;
        }
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the given view's window. Flag 0 hides it whether it
        // was opened explicitly or implicitly.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_crewchat, menu);
        MenuItem leavecrew_item = menu.findItem(R.id.action_crewchat_leave);
        MenuItem editcrewdescription_item = menu.findItem(R.id.action_crewchat_edit_description);
        MenuItem action_crewchat_invite = menu.findItem(R.id.action_crewchat_invite);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before crew data arrives, host_id is null and the items stay as the menu resource
        // defines them. Afterwards only the host sees invite and edit description. The leave item
        // is never changed here, so every member can leave.
        if (host_id != null) {
            Log.i("PREPARE", "host: " + host_id + ", session_userid: " + session_userid);
            if (!host_id.equals(session_userid)) {
                menu.findItem(R.id.action_crewchat_invite).setVisible(false);
                menu.findItem(R.id.action_crewchat_edit_description).setVisible(false);
            } else {
                menu.findItem(R.id.action_crewchat_invite).setVisible(true);
                menu.findItem(R.id.action_crewchat_edit_description).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The home button acts as back, returning to the previous activity instead of starting
            // a new parent screen.
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_crewchat_leave:
                // A new confirmation dialog is built on each tap. It is stored in a field so the
                // cancel listener can dismiss it.
                dialog_leavechat = new Dialog(CrewChatActivity.this);
                dialog_leavechat.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_leavechat.setContentView(R.layout.dialog_remove_incomplete);
                dialog_leavechat.setCancelable(true);
                TextView tv_title = (TextView) dialog_leavechat.findViewById(R.id.tv_dialog_title);
                TextView tv_text = (TextView) dialog_leavechat.findViewById(R.id.tv_dialog_text);
                ImageView iv_dialog_icon = (ImageView) dialog_leavechat.findViewById(R.id.iv_dialog_icon);
                Button btn_cancel = (Button) dialog_leavechat.findViewById(R.id.btn_dialog_cancel);
                Button btn_logout = (Button) dialog_leavechat.findViewById(R.id.btn_dialog_ok);
                tv_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf"));
                tv_text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
                btn_cancel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
                btn_logout.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.otf"));
                tv_title.setText("Leave crew");
                tv_text.setText("Are your sure you want to leave?");
                btn_cancel.setText("No");
                btn_logout.setText("Yes");
                // Yes calls LeaveCrew but does not dismiss the dialog. The dialog goes away when
                // LeaveCrew's response finishes the activity.
                btn_logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LeaveCrew();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog_leavechat.dismiss();
                    }
                });
                dialog_leavechat.show();
                break;
            case R.id.action_crewchat_edit_description:
                // A new edit dialog is built on each tap. It is stored in a field so both the
                // cancel button and EditDescription's response can dismiss it.
                dialog_editdescription = new Dialog(CrewChatActivity.this);
                dialog_editdescription.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_editdescription.setContentView(R.layout.dialog_edit_crew_description);
                dialog_editdescription.setCancelable(true);
                TextView tv_title_desc = (TextView) dialog_editdescription.findViewById(R.id.tv_dialog_title);
                Button btn_cancel_desc = (Button) dialog_editdescription.findViewById(R.id.btn_dialog_cancel);
                Button btn_logout_desc = (Button) dialog_editdescription.findViewById(R.id.btn_dialog_ok);
                final EditText et_edit_description = (EditText) dialog_editdescription.findViewById(R.id.et_edit_description);
                // Pre-fills with the header text as shown, which is "Not specified" when the crew
                // has no description.
                et_edit_description.setText(tv_crew_description.getText().toString());
                tv_title_desc.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf"));
                et_edit_description.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
                btn_cancel_desc.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
                btn_logout_desc.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.otf"));
                tv_title_desc.setText("Edit crew description");
                btn_cancel_desc.setText("Cancel");
                btn_logout_desc.setText("Save");
                btn_logout_desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (CheckNetwork.isInternetAvailable(CrewChatActivity.this)) {
                            // The new text must be 10 to 300 characters. For example, 9 characters
                            // get the long explanatory toast and 301 get the maximum toast. Only
                            // valid text is sent.
                            if (et_edit_description.getText().toString().length() > 9 && et_edit_description.getText().toString().length() < 301) {
                                // The dialog stays open here. EditDescription dismisses it when a
                                // response arrives, and a network error leaves it open so the text
                                // can be retried.
                                EditDescription(crewid, et_edit_description.getText().toString());
                            } else if (et_edit_description.getText().toString().length() > 300) {
                                Toast.makeText(CrewChatActivity.this, "Max. 300 characters are allowed", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CrewChatActivity.this, "Write at least 10 characters. Explain people why they should join.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CrewChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btn_cancel_desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog_editdescription.dismiss();
                    }
                });
                dialog_editdescription.show();
                break;
            case R.id.action_crewchat_invite:
                InviteUsers();
                break;
            default:
                break;
        }

        // Returns true for every item, including ids not handled above, marking each selection as
        // consumed.
        return true;
    }

    /**
     * Asks the server to remove the session user from this crew. On any response, the user is sent
     * to the bucket's profile screen and this activity closes.
     */
    private void LeaveCrew() {
            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, leave_crew, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("TAG LEAVECREW", response.toString());
                    try {
                        // The success value is only logged. Both outcomes, and a reply without a
                        // success key, go on to the same navigation below.
                        int success = response.getInt("success");
                        Log.d("SUCCESS Leave", success + "");
                        if (success == 1) {
                            Log.d("SUCCESS Leave", "success");
                        } else {
                            Log.d("SUCCESS Leave", "fail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("LEAVECREW", "successful");
                    Intent intent_lch = new Intent(CrewChatActivity.this, BucketProfileActivity.class);
                    // In order to remove the previous activities from the activity stack
                    intent_lch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // bucketid comes from DownloadCrewData. If that response never arrived, the
                    // extra is null. FLAG_ACTIVITY_CLEAR_TOP makes an existing
                    // BucketProfileActivity in the stack come forward, with the activities above
                    // it removed.
                    intent_lch.putExtra("bucketid", bucketid);
                    startActivity(intent_lch);
                    // Finishing removes the chat from the back stack, so back from the bucket
                    // profile does not return to a crew the user has left.
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("TAG", "Error: " + error.getMessage());
                    Toast.makeText(CrewChatActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
                }
            }) {
                // Sends both the acting user and the crew, since the request removes that user
                // from that crew.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", session_userid);
                    params.put("crewid", crewid);
                    return params;
                }
            };
            jsonObjReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void InviteUsers() {
        // Builds a new transparent, animated dialog on each call. The candidate request is queued
        // before the dialog is shown, and the grid stays empty until the response sets its
        // adapter.
        inviteDialog = new Dialog(CrewChatActivity.this);
        inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inviteDialog.setContentView(R.layout.dialog_inviteusers_tocrew);
        inviteDialog.setCancelable(true);
        inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        inviteDialog.getWindow().getAttributes().windowAnimations = R.style.CompleteBucketDialogAnimation;
        invite_titleTextview = (TextView) inviteDialog.findViewById(R.id.tv_getcrews_title);
        invite_titleTextview.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"));
        inviteGridview = (GridView) inviteDialog.findViewById(R.id.inviteusers_gridview);
        makeJsonArrayRequest_getPeople();
        inviteDialog.show();
    }

    /**
     * Grid adapter over the activity's arr_users_* lists and arr_addbuttons_state. Each cell shows
     * a candidate's avatar, first name, distance, bucket status icon and an invite button.
     */
    public class InviteAdapter extends BaseAdapter {

        private Context mContext;

        public InviteAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // The cell count comes from the first-name list. All other candidate lists, including
            // arr_addbuttons_state, are filled in the same loop and have the same length.
            return arr_users_firstname.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate( R.layout.crewcreate_faceitem_layout, parent, false );

                holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_dst);
                holder.btn_add = (Button) convertView.findViewById(R.id.bt_add);
                holder.iv_addcomplete = (ImageView) convertView.findViewById(R.id.iv_addcomplete);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            holder.btn_add.setTypeface(RobotoLight);
            holder.tv_name.setText(arr_users_firstname.get(position));
            // ADDED "Yes" with COMPLETED "No" shows the add icon. COMPLETED "Yes" shows the
            // complete icon whatever ADDED is. Anything else clears and hides the icon, so a
            // recycled cell loses the previous candidate's icon.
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
            // The exact string "40000" is shown as "Unknown". Any other distance value gets " km"
            // appended; for example, "12" becomes "12 km".
            if (arr_users_distance.get(position).equals("40000")) {
                holder.tv_distance.setText("Unknown");
            } else {
                holder.tv_distance.setText(arr_users_distance.get(position) + " km");
            }
            if (arr_users_imagetype.get(position).equals("facebook")) {
                imageLoader.displayImage("https://graph.facebook.com/" + arr_users_fbuserid.get(position) + "/picture?type=large", holder.iv_face, options);
            } else if (arr_users_imagetype.get(position).equals("twitter")) {
                imageLoader.displayImage(arr_users_twphoto.get(position), holder.iv_face, options);
            } else if (arr_users_imagetype.get(position).equals("email")) {
                if (arr_users_photo.get(position).equals("noimage") || arr_users_photo.get(position).equals("")) {
                    imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.iv_face, options);
                } else {
                    imageLoader.displayImage("http://www.bucketcrew.example/BucketList/" + arr_users_photo.get(position), holder.iv_face, options);
                }
            }
            // Button state is read from arr_addbuttons_state on every bind, so a recycled cell
            // shows the state of the candidate it now displays, not its previous one.
            if (arr_addbuttons_state.get(position).equals("Invite")) {
                holder.btn_add.setText("Invite");
                holder.btn_add.setTextColor(Color.parseColor("#FFFFFF"));
                holder.btn_add.setEnabled(true);
                holder.btn_add.setBackgroundResource(R.drawable.btn_follow);
            } else {
                holder.btn_add.setText("Invited");
                holder.btn_add.setEnabled(false);
                holder.btn_add.setTextColor(Color.parseColor("#828282"));
                holder.btn_add.setBackgroundColor(Color.parseColor("#00000000"));
            }
            holder.btn_add.setText(arr_addbuttons_state.get(position).equals("Invite") ? "Invite" : "Invited");
            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state list is updated before the request is sent, so scrolling away and
                    // back keeps the cell showing "Invited". The change is not reverted if the
                    // server rejects the invite or the request fails.
                    arr_addbuttons_state.set(position,"Invited");
                    holder.btn_add.setText("Invited");
                    holder.btn_add.setEnabled(false);
                    holder.btn_add.setTextColor(Color.parseColor("#828282"));
                    holder.btn_add.setBackgroundColor(Color.parseColor("#00000000"));
                    InviteMemberToCrewRequest(crewid, arr_users_id.get(position));
                }
            });
            holder.iv_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a face opens that candidate's profile with the same request code as
                    // other profile taps. No analytics event is sent here.
                    if (CheckNetwork.isInternetAvailable(CrewChatActivity.this)) {
                        Intent gotoYourProfile = new Intent(CrewChatActivity.this, YourProfileActivity.class);
                        gotoYourProfile.putExtra("userid", arr_users_id.get(position));
                        startActivityForResult(gotoYourProfile, YOURPROFILE);
                    } else {
                        Toast.makeText(CrewChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            ImageView iv_face;
            TextView tv_name;
            TextView tv_distance;
            Button btn_add;
            ImageView iv_addcomplete;
        }
    }


    /**
     * Loads invite candidates for the session user and this crew's bucket, skips users who are
     * already crew members, and attaches a fresh InviteAdapter to the grid.
     */
    private void makeJsonArrayRequest_getPeople() {
        // All candidate lists are cleared first, so reopening the invite dialog shows only the
        // latest results with every button reset to "Invite".
        arr_users_id.clear(); arr_users_firstname.clear(); arr_users_lastname.clear(); arr_users_added.clear(); arr_users_completed.clear(); arr_users_distance.clear();
        arr_users_photo.clear(); arr_users_fbuserid.clear(); arr_users_imagetype.clear(); arr_users_twuserid.clear(); arr_users_twphoto.clear(); arr_addbuttons_state.clear();
        StringRequest postReq = new StringRequest(Request.Method.POST, populate_grid,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Replies of 10 characters or fewer set no adapter, so the new dialog's
                        // grid stays empty.
                        if (response.length() > 10) {
                            try {
                                jArray = new JSONArray(response);
                                JSONArray innerJsonArray;
                                JSONObject jsonObject;
                                for (int i = 0; i < jArray.length(); i++) {
                                    innerJsonArray = jArray.getJSONArray(i);
                                    for (int j = 0; j < innerJsonArray.length(); j++) {
                                        jsonObject = innerJsonArray.getJSONObject(j);
                                        // Members are excluded by string-equal ID. This relies on
                                        // DownloadMembers having filled arr_members_id; if it has
                                        // not, current members appear as candidates.
                                        if (!arr_members_id.contains(jsonObject.getString("ID"))) {
                                            arr_users_id.add(jsonObject.getString("ID"));
                                            arr_users_firstname.add(jsonObject.getString("NAME"));
                                            arr_users_lastname.add(jsonObject.getString("NAME2"));
                                            arr_users_added.add(jsonObject.getString("ADDED"));
                                            arr_users_completed.add(jsonObject.getString("COMPLETED"));
                                            arr_users_distance.add(jsonObject.getString("distance"));
                                            arr_users_photo.add(jsonObject.getString("PHOTO"));
                                            arr_users_fbuserid.add(jsonObject.getString("FB_USERID"));
                                            arr_users_imagetype.add(jsonObject.getString("IMAGE_TYPE"));
                                            arr_users_twuserid.add(jsonObject.getString("TW_USERID"));
                                            arr_users_twphoto.add(jsonObject.getString("TW_PHOTO"));
                                            arr_addbuttons_state.add("Invite");
                                        }
                                    }
                                }
                                inviteAdapter = new InviteAdapter(CrewChatActivity.this);
                                inviteGridview.setAdapter(inviteAdapter);
                                inviteGridview.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.i("VOLLEY_ERROR",""+error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("session_userid", session_userid);
                // Candidates are looked up by bucketid, not crewid. bucketid is null until
                // DownloadCrewData has succeeded.
                params.put("bucketid", bucketid);
                return params;
            }
        };
        postReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Sends one invitation for userid to this crew on behalf of the session user. The outcome is
     * only logged, because the button was already switched to "Invited" before the call.
     */
    private void InviteMemberToCrewRequest(String crewid, final String userid) {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, invite_member_to_crew, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG1", response.toString());
                try {
                    int success = response.getInt("success");
                    Log.d("success",success+"");
                    if(success==1){
                        Log.d("SUCCESS CREW", "success");
                    } else {
                        Log.d("SUCCESS ADD", "fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAGU", "Error: " + error.getMessage());
                // Only a network or server error tells the user anything. A success value other
                // than 1 is silent.
                Toast.makeText(CrewChatActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userid);
                params.put("crewid", crewid);
                params.put("session_userid", session_userid);
                return params;
            }
        };
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void getMemberDialog() {
        // Builds a new dialog on each tap, listing all crew members from arr_members_*, not just
        // the seven avatars drawn in the header.
        membersDialog = new Dialog(CrewChatActivity.this);
        membersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        membersDialog.setContentView(R.layout.dialog_crewchat_members);
        membersDialog.setCancelable(true);
        membersDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        membersDialog.getWindow().getAttributes().windowAnimations = R.style.CompleteBucketDialogAnimation;
        ll_members = (ListView) membersDialog.findViewById(R.id.lv_getmembers);
        memberadapter = new MemberDialogAdapter(CrewChatActivity.this);
        ll_members.setAdapter(memberadapter);
        membersDialog.show();
    }

    /**
     * List adapter over the activity's arr_members_* lists. Each row shows the member's full name
     * and avatar, and tapping opens their profile.
     */
    public class MemberDialogAdapter extends BaseAdapter {

        private Context mContext;

        public MemberDialogAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // The row count comes from the first-name list. The member lists are all appended
            // together in DownloadMembers.
            return arr_members_firstname.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate( R.layout.crewchat_members_item, parent, false );
                holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_memberface);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_membername);
                holder.row = (LinearLayout) convertView.findViewById(R.id.lineItem);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            holder.tv_name.setText(arr_members_firstname.get(position) + " " + arr_members_lastname.get(position));
            if (arr_members_imagetype.get(position).equals("facebook")) {
                imageLoader.displayImage("https://graph.facebook.com/" + arr_members_fbuserid.get(position) + "/picture?type=large", holder.iv_face, options);
            } else if (arr_members_imagetype.get(position).equals("twitter")) {
                imageLoader.displayImage(arr_members_twphoto.get(position), holder.iv_face, options);
            } else if (arr_members_imagetype.get(position).equals("email")) {
                if (arr_members_photo.get(position).equals("noimage") || arr_members_photo.get(position).equals("")) {
                    imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.iv_face, options);
                } else {
                    imageLoader.displayImage("http://www.bucketcrew.example/BucketList/" + arr_members_photo.get(position), holder.iv_face, options);
                }
            }
            holder.row.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (CheckNetwork.isInternetAvailable(CrewChatActivity.this)) {
                        // The same own-versus-other rule as chat rows: your own entry opens
                        // ProfileActivity, and anyone else's opens YourProfileActivity and logs a
                        // Comment/Click event.
                        if (session_userid.equals(arr_members_id.get(position))) {
                            Intent intent = new Intent(CrewChatActivity.this, ProfileActivity.class);
                            startActivity(intent);
                        } else {
                            Intent gotoYourProfile = new Intent(CrewChatActivity.this, YourProfileActivity.class);
                            gotoYourProfile.putExtra("userid", arr_members_id.get(position));
                            startActivityForResult(gotoYourProfile, YOURPROFILE);
                            if (mTracker != null) {
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Comment").setAction("Click").setLabel("CrewChatActivity").build());
                            }
                        }
                    } else {
                        Toast.makeText(CrewChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            ImageView iv_face;
            TextView tv_name;
            LinearLayout row;
        }
    }

    /**
     * Saves a new crew description. On any JSON response it closes the edit dialog and shows the
     * submitted text in the header.
     */
    private void EditDescription(String crewid, final String description) {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, edit_crew_description, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG1", response.toString());
                try {
                    int success = response.getInt("success");
                    Log.d("success",success+"");
                    if(success==1){
                        Log.d("SUCCESS EDIT", "success");
                    } else {
                        Log.d("SUCCESS EDIT", "fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These steps run whether success was 1 or not, and even when the success key is
                // missing. Only a network or server error keeps the dialog open with the old
                // header text.
                if (dialog_editdescription != null) {
                    dialog_editdescription.dismiss();
                }
                tv_crew_description.setText(description);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAGU", "Error: " + error.getMessage());
                Toast.makeText(CrewChatActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("crewid", crewid);
                params.put("description", description);
                return params;
            }
        };
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts the typed comment on a background thread. An empty list is the success marker and null
     * means failure; the list's contents are never used.
     */
    public class AddComment extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(Void... arg) {
            try {
                // array_comment is overwritten on each run, holding the comment text, the author
                // id and the crew id as form pairs.
                array_comment = new ArrayList<NameValuePair>();
                array_comment.add(new BasicNameValuePair("comment", et_add_comment.getText().toString()));
                array_comment.add(new BasicNameValuePair("userid", session_userid));
                array_comment.add(new BasicNameValuePair("crewid", crewid));
                JSONParser jsonParser = new JSONParser();
                // Runs the request synchronously, which is why this work is done in doInBackground
                // instead of on the main thread.
                JSONObject json = jsonParser.makeHttpRequest(add_chatmessage, "POST", array_comment);
                try {
                    // If makeHttpRequest returns null, getInt throws a NullPointerException. The
                    // outer catch handles it and the method returns null, the failure marker.
                    int success = json.getInt("success");
                    Log.d("success", success + "");
                    if (success == 1) {
                        Log.d("COMMENT", "success");
                        return new ArrayList<String>();
                    } else {
                        Log.d("COMMENT", "fail");
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Any failure shows a toast and re-enables sending. The typed text is kept so the user
            // can try again.
            if (result == null) {
                Toast.makeText(CrewChatActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
                pb_add_comment.setVisibility(View.GONE);
                btn_add_comment.setEnabled(true);
                return;
            }
            // Reloads every message so the new comment appears with the server's data for it, then
            // clears the input.
            GetChatMessages(crewid);
            et_add_comment.setText("");
            // Moving focus from the field to the button fires the field's focus listener, which
            // hides the keyboard. The lines below hide it explicitly as well.
            et_add_comment.clearFocus();
            btn_add_comment.requestFocus();
            // Setting the soft input state to hidden keeps the keyboard from reopening when the
            // window next gains focus.
            CrewChatActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(et_add_comment.getWindowToken(), 0);
            pb_add_comment.setVisibility(View.GONE);
            btn_add_comment.setEnabled(true);
            // Records a Message/Chat event only after a successful post.
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Message").setAction("Chat").setLabel("CrewChatActivity").build());
            }
        }
    }

    @Override
    public void onResume() {
        // Each time the screen comes to the front, the tracker sets the screen name and sends a
        // screen view hit, with advertising id collection turned on.
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("CrewChatActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.enableAdvertisingIdCollection(true);
        }
    }

}
