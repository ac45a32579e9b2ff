/*
 * Shows the final confirmation screen for creating a crew around a bucket: the bucket's image and
 * name, the host's own avatar and up to seven avatars of the chosen members. Everything it shows
 * arrives as intent extras, mainly the bucket fields and seven parallel member lists that must
 * line up by index. onCreate fills the views, PopulateMemberPics lays out the member avatars and
 * getMyPicture fetches the host's own profile to fill the host image. Pressing the launch button
 * checks the network and the description length before Create_Crew posts the crew, then the screen
 * opens the crew chat and closes itself and the creating screen.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewLaunchActivity extends Activity{

	/**
	 * View references bound once in onCreate by findViewById; the click listener and the network
	 * callbacks read et_details and iv_host_image later, so onCreate must run before either.
	 */
	ImageView iv_bucket_image;
	TextView tv_bucket_name;
	ImageView iv_host_image;
	TextView tv_hostname;
	TextView tv_members;
	EditText et_details;
	Button btn_launchcrew;
	
    Typeface RobotoLight;
    Typeface RobotoRegular;
    
    ActionBar actionBar;
    private String Bresult = "";
    InputStream is = null;
    
    HttpURLConnection connection;
	
    /**
     * Endpoint that getMyPicture posts the session user id to, returning the host's name and photo
     * fields.
     */
    private String myprofile_load_navdrawer_data = "https://www.crewapp.example/BucketList/myprofile_load_navdrawer_data2.php";
    /**
     * Endpoint that Create_Crew posts the host, bucket, description and member list to; a success
     * reply carries the new crew id as lastid.
     */
    private String create_crew = "https://www.crewapp.example/BucketList/create_crew.php";
    
	/**
	 * User id read from the session in onCreate; sent as "userid" to load the host picture and as
	 * "host" when creating the crew.
	 */
	String session_userid;
	String own_user_id;
	String own_user_firstname;
	String own_user_photo;
	String own_user_fbuserid;
	String own_user_twid;
	String own_user_imagetype;
	String own_user_twphoto;
	JSONArray jArray;
	
	/**
	 * Bucket fields taken from the intent extras; bucketphotourl may be null, which both the image
	 * choice and the create request handle.
	 */
	String bucketid;
	String bucketname;
	String bucketphotourl;
	String userids = "";
	
	SessionManager session;
	DisplayImageOptions options;  
	ImageLoader imageLoader;
	
	/**
	 * Parallel lists of the selected members: entry i of every list describes the same person, and
	 * populateMemberPic reads index i from several of them at once.
	 */
	ArrayList<String> arr_added_userids;
	ArrayList<String> arr_added_user_firstnames;
	ArrayList<String> arr_added_user_photos;
	ArrayList<String> arr_added_user_fbuserids;
	ArrayList<String> arr_added_user_imagetypes;
	ArrayList<String> arr_added_user_twuserids;
	ArrayList<String> arr_added_user_twphotos;
	
	ArrayList<String> arr_users_id;
	ArrayList<String> arr_users_firstname;
	ArrayList<String> arr_users_lastname;
	ArrayList<String> arr_users_distance;
	ArrayList<String> arr_fbuserid;
	ArrayList<String> arr_twuserid;
	ArrayList<String> arr_imagetype;
	ArrayList<String> arr_photo;
	ArrayList<String> arr_twphoto;
	
	/**
	 * Count of selected members, taken from arr_added_userids in onCreate; PopulateMemberPics uses
	 * it to decide how many avatars to add.
	 */
	int numMembers = 0;
	LinearLayout ll_member_pics;
	
	// Get tracker.
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setActionBar and the findViewById calls, since both look
		// up views inside it.
		this.setContentView(R.layout.crewlaunchlayout);

		setActionBar();  

		session = new SessionManager(getApplicationContext());
		session_userid = session.getUserDetails().get("demo_userid");
		
		// Empty lists so the size checks below have something to read when the intent carries no
		// extras; with extras they are replaced by the lists passed in.
		arr_added_userids = new ArrayList<String>();
		arr_added_user_firstnames = new ArrayList<String>();
		arr_added_user_photos = new ArrayList<String>();
		arr_added_user_fbuserids = new ArrayList<String>();
		arr_added_user_imagetypes = new ArrayList<String>();
		arr_added_user_twuserids = new ArrayList<String>();
		arr_added_user_twphotos = new ArrayList<String>();

		// Get the shared global Tracker instance.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		
		Bundle extras = getIntent().getExtras();
		if (extras!= null){
			bucketid = extras.getString("bucketid");
			bucketname = extras.getString("bucketname");
			bucketphotourl = extras.getString("bucketphotourl");
			
			arr_added_userids = extras.getStringArrayList("arr_added_userids");
			arr_added_user_firstnames = extras.getStringArrayList("arr_added_user_firstnames");
			arr_added_user_photos = extras.getStringArrayList("arr_added_user_photos");
			arr_added_user_fbuserids = extras.getStringArrayList("arr_added_user_fbuserids");
			arr_added_user_imagetypes = extras.getStringArrayList("arr_added_user_imagetypes");
			arr_added_user_twuserids = extras.getStringArrayList("arr_added_user_twuserids");
			arr_added_user_twphotos = extras.getStringArrayList("arr_added_user_twphotos");
		}
		// With no extras this is 0, so no member avatars are added and the label reads "You and 0
		// more".
		numMembers = arr_added_userids.size();
		for (int i=0; i<arr_added_userids.size(); i++){
			Log.i("CREWLAUNCH MEMBERS", arr_added_userids.get(i));
		}

		iv_bucket_image = (ImageView) findViewById(R.id.bucket_image);
		tv_bucket_name = (TextView) findViewById(R.id.bucket_profile_bucket_name);
		tv_bucket_name.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf"));
		iv_host_image = (ImageView) findViewById(R.id.bucket_profile_owner_image);
		tv_hostname = (TextView) findViewById(R.id.tv_hostname);
		et_details = (EditText) findViewById(R.id.et_details);
		btn_launchcrew = (Button) findViewById(R.id.btn_launchcrew);
		btn_launchcrew.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf"));
		tv_members = (TextView) findViewById(R.id.tv_bucket_layout_members);
		ll_member_pics = (LinearLayout) findViewById(R.id.ll_member_pics);
		
		tv_hostname.setText("You");
		
		// A black filter with alpha 25 of 255 darkens the bucket image slightly.
		iv_bucket_image.setColorFilter(Color.argb(25, 0, 0, 0));
		tv_bucket_name.setText(bucketname);
		
		// Shared display options for every image on this screen: noimage while loading or for an
		// empty URI, a 500 ms fade-in, disc and memory caching, and RGB_565 bitmaps, which use
		// half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(R.drawable.noimage)
    	.showImageOnLoading(R.drawable.noimage)
    	.displayer(new FadeInBitmapDisplayer(500))
    	.cacheOnDisc(true)
    	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    	.cacheInMemory(true)
    	.bitmapConfig(Bitmap.Config.RGB_565)
        .build();

		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton that must be initialised before displayImage, so
		// it is set up here only on first use.
		if (!imageLoader.isInited()) {
		    initImageLoader();
		}
		
		Log.i("bucketphotourl LLL", bucketphotourl+"");
		if (bucketphotourl != null){
			// A photo URL longer than 36 characters is loaded from the network; a shorter value or
			// null falls back to a local stub picked by the bucket name's length.
			if (bucketphotourl.length()>36){
				// it has photo
				imageLoader.displayImage(bucketphotourl, iv_bucket_image, options);
			}
			else {
				// it does not have photo
				if (bucketname.length()<=12){
					// Stub choice by name length: up to 12 gives stub a, 13 to 21 stub b, 22 to 28
					// stub c, 29 to 36 stub d and anything longer stub e; a 15-character name
					// therefore shows stub b.
					iv_bucket_image.setImageResource(R.drawable.bprofile_stub_a);
				}
				else if (bucketname.length()>12 && bucketname.length()<=21){
					iv_bucket_image.setImageResource(R.drawable.bprofile_stub_b);
				}
				else if (bucketname.length()>21 && bucketname.length()<=28){
					iv_bucket_image.setImageResource(R.drawable.bprofile_stub_c);
				}
				else if (bucketname.length()>28 && bucketname.length()<=36){
					iv_bucket_image.setImageResource(R.drawable.bprofile_stub_d);
				}
				else{
					iv_bucket_image.setImageResource(R.drawable.bprofile_stub_e);
				}
			}
		}
		else{
			// Same length-based stub choice as above, used when no photo URL was passed at all.
			if (bucketname.length()<=12){
				iv_bucket_image.setImageResource(R.drawable.bprofile_stub_a);
			}
			else if (bucketname.length()>12 && bucketname.length()<=21){
				iv_bucket_image.setImageResource(R.drawable.bprofile_stub_b);
			}
			else if (bucketname.length()>21 && bucketname.length()<=28){
				iv_bucket_image.setImageResource(R.drawable.bprofile_stub_c);
			}
			else if (bucketname.length()>28 && bucketname.length()<=36){
				iv_bucket_image.setImageResource(R.drawable.bprofile_stub_d);
			}
			else{
				iv_bucket_image.setImageResource(R.drawable.bprofile_stub_e);
			}
		}
		// The host is counted apart from the list, so three selected members read "Members (You
		// and 3 more)".
		tv_members.setText("Members (You and "+arr_added_userids.size()+" more)");
		
		PopulateMemberPics();
		
		getMyPicture();

		btn_launchcrew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Log.i("CLICK CREW", "CSINALJUK");
        	    if (CheckNetwork.isInternetAvailable(CrewLaunchActivity.this)){
        	    	// The description must be 10 to 300 characters inclusive: 9 characters gets
        	    	// the "at least 10" toast, 301 gets the maximum toast, and only values in
        	    	// range send the request.
        	    	if ( (et_details.getText().toString().length()>9) && (et_details.getText().toString().length()<301) ){
		            	Create_Crew();  
        	    	}
        	    	else{
        	    		if (et_details.getText().toString().length()>300){
        	    			Toast.makeText(CrewLaunchActivity.this, "Max. 300 characters are allowed", Toast.LENGTH_SHORT).show();
        	    		}
        	    		else{
        	    			Toast.makeText(CrewLaunchActivity.this, "Write at least 10 characters. Explain people why they should join.", Toast.LENGTH_LONG).show();	
        	    		}
        	    	}
            	    	
        	    }
        	    else{
        	    	Toast.makeText(CrewLaunchActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();	
        	    }
            }
        });

	}
	
	/**
	 * Builds the action bar: the title in a custom font through TypefaceSpan, white 26sp title
	 * text, and an up arrow that onOptionsItemSelected maps to back.
	 */
	public void setActionBar(){
        
        SpannableString s = new SpannableString("Launch Crew");
	    s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(),
	            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		actionBar = getActionBar();
		actionBar.setTitle(s);
		// Get the ActionBar's Title View
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0)
		{
		    TextView title = (TextView) findViewById(actionBarTitleId);
		    if (title != null)
		    {	
		        // change color
		        title.setTextColor(Color.WHITE);		    	
		    	// change text size
		        title.setTextSize(26);
		    }
		}
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.icon);
	}
	
	/**
	 * Minimal configuration that keeps only one cached size of each image in memory.
	 */
	private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
        .Builder(this)
        .denyCacheImageMultipleSizesInMemory()
        .build();
        ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Builds up to seven circular avatars plus an optional "N more" label and appends them to
	 * ll_member_pics in member order.
	 */
	private void PopulateMemberPics(){
		
		LinearLayout.LayoutParams lp;
		LinearLayout.LayoutParams tvlp; 
		
		// Each avatar is a square one tenth of the screen width; on a 1080-pixel-wide screen that
		// is 108 by 108 pixels.
		int width=getResources().getDisplayMetrics().widthPixels;
		
		CircleImageView image1 = new CircleImageView(this);
		image1.setBorderWidth(1);
		image1.setBorderColor(Color.parseColor("#488586"));//lightblue
		CircleImageView image2 = new CircleImageView(this);
		CircleImageView image3 = new CircleImageView(this);
		CircleImageView image4 = new CircleImageView(this);
		CircleImageView image5 = new CircleImageView(this);
		CircleImageView image6 = new CircleImageView(this);
		CircleImageView image7 = new CircleImageView(this);
		// images
		image2.setBorderWidth(1);
		image2.setBorderColor(Color.parseColor("#488586"));//lightblue    
		image3.setBorderWidth(1);
		image3.setBorderColor(Color.parseColor("#488586"));//lightblue    
		image4.setBorderWidth(1);
		image4.setBorderColor(Color.parseColor("#488586"));//lightblue    
		image5.setBorderWidth(1);
		image5.setBorderColor(Color.parseColor("#488586"));//lightblue    
		image6.setBorderWidth(1);
		image6.setBorderColor(Color.parseColor("#488586"));//lightblue    
		image7.setBorderWidth(1);
		image7.setBorderColor(Color.parseColor("#488586"));//lightblue

		TextView tv_more = new TextView(this);
		tv_more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv_more.setTextColor(Color.parseColor("#488586"));//lightblue
		
		// adjust margin at once 
		lp = new LinearLayout.LayoutParams(width/10, width/10);  
		// Horizontal margins of 2 density-independent units on each side, converted by
		// GetDipsFromPixel; the label below also gets a raw top offset of 7 pixels.
		lp.setMargins(GetDipsFromPixel(2), 0, GetDipsFromPixel(2), 0); 
		tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		tvlp.setMargins(GetDipsFromPixel(2), 7, GetDipsFromPixel(2), 0); 
		
		image1.setLayoutParams(lp);
		image2.setLayoutParams(lp);
		image3.setLayoutParams(lp);
		image4.setLayoutParams(lp);
		image5.setLayoutParams(lp);
		image6.setLayoutParams(lp);
		image7.setLayoutParams(lp);
		
    	image1.setMaxWidth(width/10);
    	image1.setMaxHeight(width/10);
    	image2.setMaxWidth(width/10);
    	image2.setMaxHeight(width/10);
    	image3.setMaxWidth(width/10);
    	image3.setMaxHeight(width/10);
    	image4.setMaxWidth(width/10);
    	image4.setMaxHeight(width/10);
    	image5.setMaxWidth(width/10);
    	image5.setMaxHeight(width/10);
    	image6.setMaxWidth(width/10);
    	image6.setMaxHeight(width/10);
    	image7.setMaxWidth(width/10);
    	image7.setMaxHeight(width/10);

		// Each branch loads the first n members into the first n views and adds them in that
		// order; a count of 0 falls through every branch and adds nothing.
		if (numMembers==1){
			populateMemberPic(0, image1);
			ll_member_pics.addView(image1);
		}
		else if (numMembers==2){
			populateMemberPic(0, image1);
			populateMemberPic(1, image2);
			ll_member_pics.addView(image1);
			ll_member_pics.addView(image2);
		}
		else if (numMembers==3){
			populateMemberPic(0, image1);
			populateMemberPic(1, image2);
			populateMemberPic(2, image3);
			ll_member_pics.addView(image1);
			ll_member_pics.addView(image2);
			ll_member_pics.addView(image3);
		}
		else if (numMembers==4){
			populateMemberPic(0, image1);
			populateMemberPic(1, image2);
			populateMemberPic(2, image3);
			populateMemberPic(3, image4);
			ll_member_pics.addView(image1);
			ll_member_pics.addView(image2);
			ll_member_pics.addView(image3);
			ll_member_pics.addView(image4);
		}
		else if (numMembers==5){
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
		}
		else if (numMembers==6){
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
		}
		else if (numMembers==7){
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
		}
		else if (numMembers>7){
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
			tv_more.setText((numMembers-7)+" more");
			tv_more.setLayoutParams(tvlp);
			ll_member_pics.addView(tv_more);
		}
	}
	
	/**
	 * Multiplies the value by the screen density and rounds to the nearest whole pixel: at density
	 * 3.0, 2 becomes (int)(6.5) = 6 pixels.
	 */
	public int GetDipsFromPixel(float pixels) {
		
		// Get the screen's density scale

		final float scale = getResources().getDisplayMetrics().density;

		// Convert the dps to pixels, based on density scale

		return (int) (pixels * scale + 0.5f);

	}
	
	/**
	 * Loads member i's picture into iv according to that member's image type; i must be a valid
	 * index in every parallel member list. An image type other than the three handled leaves the
	 * view's current image.
	 */
	public void populateMemberPic(int i, ImageView iv){

		if (arr_added_user_imagetypes.get(i).equals("facebook")){
			// Graph profile picture built from the member's Facebook user id.
			imageLoader.displayImage("https://graph.facebook.com/"+arr_added_user_fbuserids.get(i)+"/picture?type=large", iv, options);
		}
		else if (arr_added_user_imagetypes.get(i).equals("twitter")){
			imageLoader.displayImage(arr_added_user_twphotos.get(i), iv, options);
		}
		else if (arr_added_user_imagetypes.get(i).equals("email")){
			if (arr_added_user_photos.get(i).equals("noimage") || arr_added_user_photos.get(i).equals("")){
				// no uploaded photo, show the default picture
				imageLoader.displayImage("drawable://" + R.drawable.noimage, iv, options);
			}
			else{
				imageLoader.displayImage("http://www.crewapp.example/BucketList/"+arr_added_user_photos.get(i), iv, options);
			}
		}
	}
	
	/**
	 * Posts the session user id and, on a reply, stores the host's profile fields and loads their
	 * picture into iv_host_image with the same source rules as populateMemberPic.
	 */
	private void getMyPicture() {
    	
    	CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, myprofile_load_navdrawer_data, null,
			    new Response.Listener<JSONObject>() {
			        @Override
			        public void onResponse(JSONObject response) {
			            Log.d("TAG1", response.toString());
			            try {
			            	// Every field is read before any image is loaded, so a reply missing
			            	// one key lands in the catch and the host image stays as it is.
			            	own_user_firstname = response.getString("name");
			            	own_user_photo = response.getString("photo");
			            	own_user_fbuserid = response.getString("fb_userid");
			            	own_user_imagetype = response.getString("image_type2");
			            	own_user_twid = response.getString("tw_userid");
			            	own_user_twphoto = response.getString("tw_photo");
							
							if (own_user_imagetype.equals("facebook")){
								imageLoader.displayImage("https://graph.facebook.com/"+own_user_fbuserid+"/picture?type=large", iv_host_image, options);
							}
							else if (own_user_imagetype.equals("twitter")){
								imageLoader.displayImage(own_user_twphoto, iv_host_image, options);
							}
							else if (own_user_imagetype.equals("email")){
								if (own_user_photo.equals("noimage") || own_user_photo.equals("")){
									// no uploaded photo, show the default picture
									imageLoader.displayImage("drawable://" + R.drawable.noimage, iv_host_image, options);
								}
								else{
									imageLoader.displayImage("http://www.crewapp.example/BucketList/"+own_user_photo, iv_host_image, options);
								}
							}
			            
			            } catch (JSONException e) {
			                e.printStackTrace();
			            }
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			            
			        }
	        }) {
	            @Override
	            protected Map<String, String> getParams() {
	                Map<String, String> params = new HashMap<String, String>();
					params.put("userid", session_userid);
	                return params;
	            }

	        };
	        // Add the request to the RequestQueue.
	    	jsonObjReq.setShouldCache(false);
	    	AppController.getInstance().addToRequestQueue(jsonObjReq);
	    	
	}
	
	/**
	 * Sends the crew creation request; the reply decides whether the screen moves on to the chat
	 * or stays with an error toast.
	 */
	private void Create_Crew() {
    	
		JSONObject jsonObjectMembers11 = new JSONObject();
		
		for (int i=0; i<arr_added_userids.size(); i++){
			try {
				jsonObjectMembers11.put("params_"+i, arr_added_userids.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("VOLLEY json", ""+jsonObjectMembers11.toString());

		for (int i=0; i<arr_added_userids.size(); i++){
		}

    	CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, create_crew, null,
			    new Response.Listener<JSONObject>() {
			        @Override
			        public void onResponse(JSONObject response) {
			        	String success = "";
			        	String lastid = "";
			            try {
							// success is turned into a string so that "1" can be compared; lastid
							// is read only when success is 1.
							success = response.getInt("success")+"";

							if (success.equals("1")){
								lastid = response.getString("lastid");
							}
							
			            } catch (JSONException e) {
			                e.printStackTrace();
			            }
			            // An empty lastid covers three cases: success not 1, a JSON error, or an
			            // empty id from the server; the user stays here and can tap again.
			            if (lastid.equals("")){
			            	Toast.makeText(CrewLaunchActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			            	return;
			            }
			            
			        	// The chat screen opens with the new crew id passed as "crewid".
			        	Intent back_intent = new Intent(CrewLaunchActivity.this, CrewChatActivity.class);
			        	back_intent.putExtra("crewid", lastid);
			        	startActivity(back_intent);
			        	
			        	// The creating screen that led here is finished too, when an instance
			        	// exists, and then this one, so going back from the chat skips both.
			        	CrewCreateActivity ca = CrewCreateActivity.getActivityInstance();
			        	if (ca != null)
			        		ca.finishActivityAfterLaunch();
			        	finish();
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			            VolleyLog.d("TAGU", "Error: " + error.getMessage());
			            // Network or server errors only show a toast; the description and member
			            // choices remain so the user can retry.
			            Toast.makeText(CrewLaunchActivity.this, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
			        }
	        }) {
	            @Override
	            protected Map<String, String> getParams() {
	        		
	        		// Members go as one JSON object keyed by position, so ids ["12","40"] become
	        		// {"params_0":"12","params_1":"40"} under the "params" field.
	        		JSONObject jsonObjectMembers = new JSONObject();
	        		for (int i=0; i<arr_added_userids.size(); i++){
			    		try {
			    			jsonObjectMembers.put("params_"+i, arr_added_userids.get(i));
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    		}
	        		}

	                Map<String, String> params = new HashMap<String, String>();
	                
					params.put("host", session_userid);
					params.put("bucketid", bucketid);
					// The description is read when the request body is built, which is after the
					// length check in the click listener.
					params.put("description", et_details.getText().toString());
					// A null photo URL is sent as an empty string so the key is always present.
					if (bucketphotourl != null){
						params.put("bucketphotourl", bucketphotourl);
					}
					else{
						params.put("bucketphotourl", "");
					}
					params.put("params", jsonObjectMembers.toString());
	                
	                return params;
	            }

	        };
	        // Add the request to the RequestQueue.
	    	jsonObjReq.setShouldCache(false);
	    	AppController.getInstance().addToRequestQueue(jsonObjReq);
	    	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The action bar's up arrow behaves like the back key.
		case android.R.id.home:
			super.onBackPressed();
			break;

		default:
			break;
		}

		// Returning true marks every menu item as handled, including ones that reach the default
		// branch.
		return true;
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    // The screen name is set again on every resume, then a screen-view hit is sent and
	    // advertising id collection is enabled on the shared tracker.
	    if (mTracker != null) {


	        mTracker.setScreenName("CrewLaunchActivity");
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	        mTracker.enableAdvertisingIdCollection(true);

	    }
	}
}
