/*
 * Shows a paged list of users fetched from the server, each row with a follow or unfollow button,
 * and keeps the stored following count and the host's progress display in step with those actions.
 * makeJsonArrayRequest posts the session user id with a start offset and a page size of 40, and
 * appends each returned user to a set of parallel lists. The scroll listener calls it again near
 * the end of the list until a short response marks the end. MyAdapter reads the very same list
 * objects, so a page append or a flag change only needs notifyDataSetChanged. Follow_Async and
 * Unfollow_Async post to the server off the main thread, then flip the row's flag, adjust the
 * stored following count, refresh progress through MainActivity and notify the host activity,
 * which onAttach requires to implement OnFollowSelectedListener.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.android.volley.RetryPolicy;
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

/**
 * A support-library fragment whose state lives in the parallel arr_users_* lists, which
 * makeJsonArrayRequest, the adapter, the follow tasks and
 * notifyFollowFragmentAboutFollowUnfollowFragment all share by index.
 */
public class FragmentMainFollow extends Fragment  {
	
	// YOURPROFILE
	private static final int YOURPROFILE 						= 1;
	/**
	 * Request code passed to startActivityForResult when a row opens YourProfileActivity.
	 */
	private static final int BACK_FROM_YOURPROFILE 				= 100;
	
	
	//SharedPreferences
	private static SharedPreferences mSharedPreferences;
	/**
	 * Default shared preferences holding the five user counters read by the follow tasks; set in
	 * onCreateView before any task can run.
	 */
	private static SharedPreferences uSharedPreferences;
	
	private TextView txtResponse;
	private String jsonResponse;
	
	MyAdapter myadapter;
	ListView lv;
	InputStream is = null;
    JSONArray jArray;
    Context ctx;
	String id;
	String photo;
	String username;
	String bucketid;
	String bucketname;
	String list;
	Integer added;
	Integer completed;
	static String Bresult = "";
	SessionManager session;
	String session_userid;
	SharedPreferences sharedPreferences;
	Typeface RobotoRegular;
	Typeface RobotoLight;
	ActionBar actionBar;
	Tracker mTracker;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	ProgressBar pb;
	LinearLayout loading_ll;
	TextView tv_noone;
	Dialog dialog_loading_complete_bucket;
	ArrayList<String> result;
	/**
	 * Server endpoints: the paged user list, and the follow and unfollow actions posted by the two
	 * AsyncTasks.
	 */
	private static String list_all_users = "http://www.bucketapp.example/BucketList/list_all_users3.php";
	private static String add_follow = "http://www.bucketapp.example/BucketList/follow.php";
	private static String unfollow = "http://www.bucketapp.example/BucketList/unfollow.php";
	
	private static String TAG = MainActivity.class.getSimpleName();
	
	// Preference keys
	private String USER_SHAREDPREFERENCES 						= "usp";
	/**
	 * Keys into uSharedPreferences for the counters that feed Progress_Calculator.count; only the
	 * following counter is written in this class.
	 */
	private String SHAREDPREF_NUM_ADDED 						= "num_added";
	private String SHAREDPREF_NUM_COMPLETED 					= "num_completed";
	private String SHAREDPREF_NUM_LIKED 						= "num_liked";
	private String SHAREDPREF_NUM_FOLLOWING 					= "num_following";
	private String SHAREDPREF_NUM_FOLLOWERS 					= "num_followers"; 
	
	AlertDialog.Builder alertDialogBuilder;
	
	List<String> LIST = new ArrayList<String>();
	/**
	 * Form parameters for the follow or unfollow POST, rebuilt at the start of each task's
	 * doInBackground.
	 */
	ArrayList<NameValuePair> params_follow;
	
	/**
	 * Parallel lists: index i in every list describes the same user, because makeJsonArrayRequest
	 * appends one value to each list per user. getView and the follow tasks index them by row
	 * position, so the lists must stay the same length.
	 */
	ArrayList<String> arr_users_id;
	ArrayList<String> arr_users_username;
	ArrayList<String> arr_users_firstname;
	ArrayList<String> arr_users_lastname;
	ArrayList<String> arr_users_photo;
	ArrayList<String> arr_users_followed;
	ArrayList<String> arr_users_numadded;
	ArrayList<String> arr_users_numcompleted;
	ArrayList<String> arr_users_fbuserid;
	ArrayList<String> arr_users_imagetype;
	ArrayList<String> arr_users_twuserid;
	ArrayList<String> arr_users_twphoto;
	ArrayList<String> arr_users_recentbucket;
	
	/**
	 * Footer row shown under the list while more pages may exist; it is removed once the server
	 * sends a short response.
	 */
	View loadMoreView;
	/**
	 * Set true when a page request starts and false when it is parsed or fails, so that scroll
	 * events do not start overlapping page requests.
	 */
	boolean loadingMore = false;
	/**
	 * Becomes true once the server returns a response of 10 characters or fewer; after that no
	 * further page requests are made.
	 */
	boolean all_items_downloaded = false;
	
	LinearLayout llMain;
	
	/**
	 * Bounds of the first page only; later pages compute their start from the list size in the
	 * scroll listener.
	 */
	int num_loadstart;
	int num_loadfinish;
	
	//onAttach
	OnFollowSelectedListener mCallback;
	
	/**
	 * Binds one user per row from the list objects it is given, which are the fragment's own
	 * arr_users_* lists, so appending to those lists and calling notifyDataSetChanged shows new
	 * rows without building a new adapter.
	 */
	public class MyAdapter extends BaseAdapter{
        public Context context; 
        ArrayList<String> arr_id = new ArrayList<String>();
        ArrayList<String> arr_name = new ArrayList<String>();
        ArrayList<String> arr_firstname = new ArrayList<String>();
        ArrayList<String> arr_lastname = new ArrayList<String>();
        ArrayList<String> arr_photo = new ArrayList<String>();
        ArrayList<String> arr_numadded = new ArrayList<String>();
        ArrayList<String> arr_numcompleted = new ArrayList<String>();
        ArrayList<String> arr_follow = new ArrayList<String>();
        ArrayList<String> arr_fbuserid = new ArrayList<String>();
        ArrayList<String> arr_imagetype = new ArrayList<String>();
        ArrayList<String> arr_twuserid = new ArrayList<String>();
        ArrayList<String> arr_twphoto = new ArrayList<String>();
 
        public String[] title;
        public String[] description;
        ArrayList<Bitmap> imageId;
        public LayoutInflater inflater;   
        
        /**
         * Keeps references to the caller's lists, not copies; arr_name receives the usernames and
         * arr_follow receives arr_users_followed.
         */
        public MyAdapter(Context context, 
                ArrayList<String> arr_id,
                ArrayList<String> arr_name,
                ArrayList<String> arr_firstname,
                ArrayList<String> arr_lastname,
                ArrayList<String> arr_photo,
                ArrayList<String> arr_follow,
                ArrayList<String> arr_numadded,
                ArrayList<String> arr_numcompleted,
                ArrayList<String> arr_fbuserid,
                ArrayList<String> arr_imagetype,
                ArrayList<String> arr_twuserid,
                ArrayList<String> arr_twphoto
                ) {
            this.context = context;
            this.arr_id = arr_id;
            this.arr_name = arr_name;
            this.arr_firstname = arr_firstname;
            this.arr_lastname = arr_lastname;
            this.arr_photo = arr_photo;
            this.arr_numadded = arr_numadded;
            this.arr_numcompleted = arr_numcompleted;
            this.arr_follow = arr_follow;
            this.arr_fbuserid = arr_fbuserid;
            this.arr_imagetype = arr_imagetype;
            this.arr_twuserid = arr_twuserid;
            this.arr_twphoto = arr_twphoto;
            
            inflater = (LayoutInflater)context.
                       getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The row count follows the id list; the footer view is added by the ListView on top of
         * this.
         */
        @Override
        public int getCount() {
            return arr_id.size();
        }

        /**
         * Rows are addressed by position into the parallel lists, so no item object or stable id
         * is supplied.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Caches the row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder{
			ImageView image;
			TextView txtName;
			TextView txtAdded;
			Button btn_follow;
			TextView txtCompleted;
			TextView tv_recent_bucket;
			ProgressBar save_follow_progress;
			LinearLayout row;
			}

        /**
         * Fills one row from index position of the lists and wires its follow button and row click
         * to that same position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	
        	// New rows are inflated and their fonts set once; recycled rows reuse the holder
        	// stored in their tag.
        	if (convertView == null) {
        		holder = new ViewHolder();
        		convertView = inflater.inflate(R.layout.users_list_item_recent_bucket3, null);
        		
        		holder.image    = (ImageView) convertView.findViewById(R.id.iv_follow);
    			holder.txtName  = (TextView) convertView.findViewById(R.id.tv_name_follow);
    			holder.txtAdded = (TextView) convertView.findViewById(R.id.tv_buckets);
    			holder.txtCompleted = (TextView) convertView.findViewById(R.id.tv_done);
    			holder.tv_recent_bucket = (TextView) convertView.findViewById(R.id.tv_recent_bucket);
    			holder.save_follow_progress = (ProgressBar)convertView.findViewById(R.id.save_follow_progress);
    			
                holder.row = (LinearLayout)convertView.findViewById(R.id.lineItem);
                holder.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);
                
                holder.txtName.setTypeface(RobotoRegular);
                holder.txtCompleted.setTypeface(RobotoLight);
                holder.tv_recent_bucket.setTypeface(RobotoLight);
                holder.btn_follow.setTypeface(RobotoLight);
                
                convertView.setTag(holder);
        	} else { holder=(ViewHolder)convertView.getTag();}
        	
            // An empty last name shows the first name alone, so no trailing space is added; for
            // example "Anna" with "" shows "Anna".
            if (arr_lastname.get(position).length() > 0) {
    			holder.txtName.setText(arr_firstname.get(position) + " " + arr_lastname.get(position));
    		} else { 
    			holder.txtName.setText(arr_firstname.get(position));
    		}
                  
    			holder.txtAdded.setText(arr_numadded.get(position));
    			holder.txtCompleted.setText("(" + arr_numcompleted.get(position) + ")");
    			
    			// The recent item is read from the fragment's list directly; both a real null and
    			// the literal text "null" from the JSON are shown as "-".
    			if (arr_users_recentbucket.get(position) != null && !arr_users_recentbucket.get(position).equals("null")) {
    				holder.tv_recent_bucket.setText(arr_users_recentbucket.get(position));	
    			} else {
    				holder.tv_recent_bucket.setText("-");
    			}
    		
    			// The picture source depends on IMAGE_TYPE: "facebook" builds the Graph picture
    			// URL from the Facebook user id, "twitter" uses the stored Twitter photo URL, and
    			// "email" uses a server-relative path unless the photo is "noimage" or empty, in
    			// which case the bundled noimage drawable is shown.
    			if(arr_imagetype.get(position).equals("facebook")){
    				imageLoader.displayImage("https://graph.facebook.com/" +  arr_fbuserid.get(position) + "/picture?type=large", holder.image, options);
    			} else if(arr_imagetype.get(position).equals("twitter")){
    				imageLoader.displayImage(arr_twphoto.get(position), holder.image, options);	
                	
                } else if(arr_imagetype.get(position).equals("email")){
                	if (!arr_photo.get(position).equals("noimage") && !arr_photo.get(position).equals("")) {
        				imageLoader.displayImage("http://www.bucketapp.example/BucketList/" + arr_photo.get(position), holder.image, options);
        			} else {
        				imageLoader.displayImage("drawable://" + R.drawable.noimage, holder.image, options);
        			}
                } 
    		// Followed

    				if (arr_follow.get(position).equals("Yes")) {
    	                 	holder.btn_follow.setBackgroundResource(R.drawable.btn_followed);
    	  		    		holder.btn_follow.setText("Unfollow"); 
    	  		    		holder.btn_follow.setTextColor(Color.parseColor("#5A5A5A"));	
    	  			} else {
    	                	holder.btn_follow.setBackgroundResource(R.drawable.btn_follow);
    	  		    		holder.btn_follow.setText("Follow"); 
    	  		    		holder.btn_follow.setTextColor(Color.parseColor("#FFFFFF"));	
    	  			}
    				// The tasks update these exact views when they finish, so the button and
    				// spinner of the clicked row are captured here.
    				final Button thisButton = holder.btn_follow;
    				final ProgressBar thispb 	= holder.save_follow_progress;
    				
    				
    				// Reset on every bind because a recycled row may still show a spinner left
    				// visible by an earlier task.
    				holder.save_follow_progress.setVisibility(View.GONE);
    				holder.btn_follow.setOnClickListener(new View.OnClickListener() {
    					@Override    
    					public void onClick(View v) {
    						
    						// Clears the fragment-level LIST; each task collects its result in its
    						// own LIST field.
    						LIST.clear();
    						
    						// The action is picked from the current flag at click time, so after a
    						// successful follow the same button unfollows on the next click.
    						if (arr_follow.get(position).equals("Yes")) {
							
							// Unfollow_Async takes the target user id and the row position as
							// text.
							new Unfollow_Async(thisButton, thispb).execute(arr_id.get(position), String.valueOf(position));	

    						} else {
    							
    							// Follow_Async takes the target user id, the display name used in
    							// the success toast, and the row position.
    							new Follow_Async(thisButton, thispb).execute(arr_id.get(position), arr_firstname.get(position) + " " + arr_lastname.get(position), String.valueOf(position));	

    						}
    						
    					} 
    				});
    				
    			// The session user's own row hides the button; INVISIBLE keeps its space so rows
    			// stay aligned.
    			if (arr_id.get(position).equals(session_userid)) {
	  	  			holder.btn_follow.setVisibility(View.INVISIBLE);	
	  	  		} else {
	  	  			holder.btn_follow.setVisibility(View.VISIBLE);	
	  	  		}
            
    				// Opens the tapped user's profile, passing their id as the "userid" extra, and
    				// only when CheckNetwork reports a connection; otherwise a toast is shown.
    				holder.row.setOnClickListener(new View.OnClickListener(){
        				@Override    public void onClick(View v) {
        					
        					if (CheckNetwork.isInternetAvailable(getActivity())) {
        						Intent gotoYourProfile = new Intent(getActivity(), YourProfileActivity.class);
        		            	gotoYourProfile.putExtra("userid", arr_id.get(position));
        	    	    		startActivityForResult(gotoYourProfile,YOURPROFILE);
        	    			} else {
        	    				Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        	    			}
        					
        	    		} 
        			});

            return convertView;
        }
        
    }
	
	/**
	 * Sets up the lists, footer, fonts, image options and scroll paging, then starts the first
	 * page request before returning the view.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_follow, container, false);
        Log.i("HOLVAGYOK_______________", "MAIN FOLLOW______________________________");
        
        // ctx is the context used later by the request callbacks and the failure toasts.
        ctx = getActivity();
		
		//GOOGLE ANALYTICS
		AppController application = (AppController) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		
		
		//SharedPreferences
		mSharedPreferences = getActivity().getSharedPreferences(TwitterConst.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		// Default preferences are stored in the static field that the follow tasks later read and
		// write.
		uSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Get USER shared preferences
		int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
		int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
		int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
		int sp_num_following =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
		int sp_num_followers =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
		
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
        
		result = new ArrayList<String>();

		
		// The footer is added before any adapter is set, which older ListView versions require.
		lv = (ListView) view.findViewById(R.id.listView);
		
		// INSERT FOOTER
		LayoutInflater inflaterr = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflaterr.inflate(R.layout.loadmore, null, false);

		lv.addFooterView(loadMoreView);
		
		session = new SessionManager(ctx);
		// The session user's id is sent with every request and compared in getView to hide the
		// button on the user's own row.
		session_userid = session.getUserDetails().get("demo_userid");
		
		//FONTS
		RobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.otf");
		
		// USERPICS
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.noimage)
		.showImageOnLoading(R.drawable.noimage)
		.displayer(new FadeInBitmapDisplayer(500))
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The loading layout stays visible and llMain stays hidden until the first user row has
		// been parsed.
		pb = (ProgressBar) view.findViewById(R.id.users_progressbar);
		loading_ll = (LinearLayout)view.findViewById(R.id.users_loading_layout);
		
		llMain = (LinearLayout)view.findViewById(R.id.ac_followers_llMain);
		
		llMain.setVisibility(LinearLayout.GONE);
		
		// IMAGELOADER
		imageLoader = ImageLoader.getInstance();
		// Check if ImageLoader has been initialized
		if (!imageLoader.isInited()) {
			// Initialize ImageLoader
			initImageLoader();
		}
		
		
	
		// The first request asks for start 0 with 40 as the page value.
		num_loadstart 	= 0;
		num_loadfinish 	= 40;
		
		
		// progress bar - loading bucket
		dialog_loading_complete_bucket 	 = new Dialog(getActivity()); 
		// A titled-less dialog that the user cannot dismiss; it is only built here.
		dialog_loading_complete_bucket.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_loading_complete_bucket.setContentView(R.layout.dialog_new_bucket_loading);
		dialog_loading_complete_bucket.setCancelable(false);
		
		
		// loadingMore becomes true inside this call, so the scroll events fired while the list
		// holds only the footer do not start a second request.
		makeJsonArrayRequest(String.valueOf(num_loadstart), String.valueOf(num_loadfinish));
		
			// Two triggers load the next page: reaching the very bottom, and being exactly 12 rows
			// from it, which prefetches before the footer comes into view.
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

		        @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		        }

		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		            // Calculate the last item position
		            int lastInScreen = firstVisibleItem + visibleItemCount;
		            
		            // IF ALL ITEMS ARE DOWNLOADED --> REMOVE LOADMORE
		            if((lastInScreen == totalItemCount)){
		            	// Fires when the last visible position equals the total count. With all
		            	// data in, the footer is removed; otherwise a page is requested starting
		            	// at totalItemCount-1, the number of user rows, because the footer is
		            	// counted in the total.
		            	if (all_items_downloaded) {
		            		// REMOVE FOOTER
		            		lv.removeFooterView(loadMoreView);
		            	} else {
		            		if (!loadingMore) {
		            			
		            			makeJsonArrayRequest(String.valueOf(totalItemCount-1), String.valueOf(40));
		            			
		    			}
		            		
		            	}
		            
		                }
		            
		        	
		            // Prefetch when 12 items are left below the screen
		            if((totalItemCount - lastInScreen) == 12) {
                        // Prefetch check: with 40 users plus the footer (41 in total), first
                        // visible 20 and 9 visible, 41-29 is 12, so the next page is requested
                        // with start "40". A zero total and a finished list are skipped.
                        if (!loadingMore) {
                               if(totalItemCount != 0){
                                   if (!all_items_downloaded) {
                                	// DOWNLOAD MORE BUCKETS
                      		    		makeJsonArrayRequest(String.valueOf(totalItemCount-1), String.valueOf(40));
		            			
                                   }
                               }
                        }       
                    }
		        	
		        }
		});
		
        return view;
    }
	
	
	
	 /**
	  * Posts a follow for one user off the main thread, then updates the clicked row, the followed
	  * flag, the stored following count and the host's progress. The execute arguments are the
	  * user id, the display name and the row position.
	  */
	 public class Follow_Async extends AsyncTask < String, Void, List<String>> {
		 		private final Button button;
		        private final ProgressBar pb;
		        /**
		         * Result passed to onPostExecute: display name, row position and the server's
		         * success value, in that order; fewer than three entries means the request or
		         * parse failed.
		         */
		        private final List<String> LIST = new ArrayList<String>();

		            public Follow_Async(Button button, ProgressBar pb) {
		            	
		                this.button = button;
		                this.pb = pb;
		                
		            }
		            
			 @Override
		         protected void onPreExecute() {
					 // The button is swapped for the spinner while the request runs, which also
					 // blocks a second tap on the same row.
					 button.setVisibility(View.GONE);
		        pb.setVisibility(View.VISIBLE);
		        }

		        @Override
		        protected List<String> doInBackground(String...params) {
		           
		       // Any failure, including a null response or a missing key, is logged and leaves
		       // LIST short, which onPostExecute treats as failure.
		       try {
		        // Building Parameters
	   			params_follow = new ArrayList<NameValuePair>();
	   			
	   			params_follow.add(new BasicNameValuePair("session_userid", session_userid));
	   			params_follow.add(new BasicNameValuePair("friend_userid", params[0]));
		        
	   			JSONParser jsonParser = new JSONParser();
	   			// JSONParser.makeHttpRequest performs the POST synchronously, which is why it runs
	   			// in doInBackground.
	   			JSONObject json = jsonParser.makeHttpRequest(add_follow, "POST", params_follow);
	   			
	   			// Name and position are added before the success value so that the position sits
	   			// at index 1 in both tasks.
	   			LIST.add(String.valueOf(params[1]));
	   			LIST.add(String.valueOf(params[2]));
	   			
	   			try {
	   				
	   				int success = json.getInt("success");
	   				LIST.add(String.valueOf(success));
	   				
	   			} catch (JSONException e) {
	   				Log.e("log_tag", "Error parsing data "+e.toString());
	   			}
	   			
	            } catch (Exception e) {
	                e.printStackTrace();
	            } 
		       
            	return LIST;
		        }
		        
		        @Override
		        protected void onPostExecute(List<String> result){
		        	
		        	// Anything other than a complete result with success "1" restores the button
		        	// unchanged and shows a toast, leaving the flag and counters untouched.
		        	if (result.size() < 3 || !result.get(2).equals("1")) {
		        		button.setVisibility(View.VISIBLE);
		        		pb.setVisibility(View.GONE);
		        		Toast.makeText(ctx, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
		        		return;
		        	}
		        	
		        	// The position is the index into the parallel lists, captured when the row was
		        	// clicked.
		        	Integer pos = Integer.valueOf(result.get(1));
		        	
		        	button.setBackgroundResource(R.drawable.btn_followed);
		    		button.setText("Unfollow");
		    		button.setTextColor(Color.parseColor("#5A5A5A"));
		    		
		        	Toast.makeText(getActivity(), "You are now following " + result.get(0), Toast.LENGTH_SHORT).show();
		    	    
		        	// Updating the shared list keeps a recycled row showing Unfollow when getView
		        	// rebinds it.
		        	arr_users_followed.set(pos, "Yes");
		        	
		        	button.setVisibility(View.VISIBLE);
		    		pb.setVisibility(View.GONE);
		    		
		    		//Refresh progress
		    		int sp_num_following =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
		    		// The following counter is incremented and committed synchronously so the
		    		// progress computed next reads the new value.
		    		SharedPreferences.Editor e = uSharedPreferences.edit();
					e.putInt(SHAREDPREF_NUM_FOLLOWING, sp_num_following + 1);
					e.commit();
		    		
		    		// Get USER shared preferences
		    		int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
		    		int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
		    		int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
		    		sp_num_following =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
		    		int sp_num_followers =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
		    		
		    		Progress_Calculator pc = new Progress_Calculator();
    				// Passes the five stored counters, in the order added, completed, liked,
    				// following and followers, to Progress_Calculator.count and hands its result
    				// with the activity to MainActivity.Refresh_Progress2; then the host is told
    				// through mCallback.
    				MainActivity.Refresh_Progress2(pc.count(uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0)), getActivity());
    				// OnFollowSelectedListener
    				mCallback.onFollowSelected(0);
		    		
		    		// EVENT: FOLLOW
		    			if (mTracker != null) {
		    			// An analytics event with category Follow, action Click and label
		    			// MainFollow is sent only after a successful follow.
		    			mTracker.send(new HitBuilders.EventBuilder()
		    	        .setCategory("Follow")
		    	        .setAction("Click")
		    	        .setLabel("MainFollow")
		    	        .build());
		    			}
		    		
		        }
		    
		   
		    }
	 
	
	 /**
	  * Posts an unfollow for one user off the main thread, then reverses what Follow_Async does:
	  * the row shows Follow, the flag becomes "No" and the following counter drops by one. The
	  * execute arguments are the user id and the row position.
	  */
	 public class Unfollow_Async extends AsyncTask < String, Void, List<String>> {
	 		private final Button button;
	        private final ProgressBar pb;
	        /**
	         * Result passed to onPostExecute: user id, row position and the server's success
	         * value; index 1 is used as the position.
	         */
	        private final List<String> LIST = new ArrayList<String>();
	
	            public Unfollow_Async(Button button, ProgressBar pb) {
	            	
	                this.button = button;
	                this.pb = pb;
	                
	            }
	            
	            
		 @Override
	         protected void onPreExecute() {
	        	 
	        	 // The spinner replaces the button until the request finishes, so the row cannot
	        	 // be tapped twice.
	        	 button.setVisibility(View.GONE);
	        	 pb.setVisibility(View.VISIBLE);
	        	  
	        }

	        @Override
	        protected List<String> doInBackground(String...params) {

	       // Any exception, including a missing "success" key, leaves LIST with fewer than three
	       // entries, which onPostExecute reports as failure.
	       try {
	        // Building Parameters
   			params_follow = new ArrayList<NameValuePair>();
   			
   			params_follow.add(new BasicNameValuePair("session_userid", session_userid));
   			params_follow.add(new BasicNameValuePair("friend_userid", params[0]));
	        
   			JSONParser jsonParser = new JSONParser();
   			// Runs synchronously on the background thread and returns the parsed JSON reply.
   			JSONObject json = jsonParser.makeHttpRequest(unfollow, "POST", params_follow);
   		
   			LIST.add(String.valueOf(params[0]));
   			LIST.add(String.valueOf(params[1]));
   			
   			try {
   				
   				int success = json.getInt("success");
   				LIST.add(String.valueOf(success));
   				
   			} catch (JSONException e) {
   			}
	            } catch (Exception e) {
	                e.printStackTrace();
	            } 
		       return LIST;
	        }
	        
	        @Override
	        protected void onPostExecute(List<String> result){
	
	        	// A short result or a success value other than "1" restores the button as it was
	        	// and shows a toast.
	        	if (result.size() < 3 || !result.get(2).equals("1")) {
	        		button.setVisibility(View.VISIBLE);
	        		pb.setVisibility(View.GONE);
	        		Toast.makeText(ctx, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
	        		return;
	        	}
	        	
	        	// Button styling matches the not-followed branch of getView.
	        	button.setBackgroundResource(R.drawable.btn_follow);
	    		button.setText("Follow");
	    		button.setTextColor(Color.parseColor("#FFFFFF"));
	    			 
	    		//result.get(0) ---> The follow ID!!
	    		arr_users_followed.set(Integer.valueOf(result.get(1)), "No");
	    		
	    		button.setVisibility(View.VISIBLE);
	    		pb.setVisibility(View.GONE);
	    	
		    	
	    		int sp_num_following =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
	    		SharedPreferences.Editor e = uSharedPreferences.edit();
				// The counter is decremented and committed before the progress is recomputed from
				// preferences.
				e.putInt(SHAREDPREF_NUM_FOLLOWING, sp_num_following - 1);
				e.commit();
	    		
	    		
	    		// Get USER shared preferences
	    		int sp_num_added = uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0);
	    		int sp_num_completed = uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0);
	    		int sp_num_liked = uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0);
	    		sp_num_following =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0);
	    		int sp_num_followers =  uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0);
	    		
	    		// Logs the five counters after the change.
	    		Log.i("SHARED VALUES", sp_num_added + ", " + sp_num_completed + ", " + sp_num_liked + ", " + sp_num_following + ", " + sp_num_followers);
	    		
	    		Progress_Calculator pc = new Progress_Calculator();
				// Same progress refresh and host notification as after a follow; no analytics
				// event is sent for an unfollow.
				MainActivity.Refresh_Progress2(pc.count(uSharedPreferences.getInt(SHAREDPREF_NUM_ADDED, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_COMPLETED, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_LIKED, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWING, 0), uSharedPreferences.getInt(SHAREDPREF_NUM_FOLLOWERS, 0)), getActivity());
				// OnFollowSelectedListener
				mCallback.onFollowSelected(0);
	    		
	        }
	    
	    }
	
	
	
	/**
	 * Requests one page of users with the given start and page value as POST form fields. A
	 * response longer than 10 characters is parsed and appended; a shorter one marks the end of
	 * the data.
	 */
	private void makeJsonArrayRequest(final String start, final String finish) {
		// Set before the request is queued so that scroll events arriving in the meantime do not
		// queue another.
		loadingMore = true;
		
        StringRequest postReq = new StringRequest(Request.Method.POST,
        		list_all_users, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	
            	// A body of 10 characters or fewer means no more users: all_items_downloaded is
            	// set and the footer is removed.
            	if (response.length() > 10) {
				            
            	try {

            		// The reply is an array of arrays of user objects; every inner object becomes
            		// one row.
            		jArray = new JSONArray(response);

            		for (int i = 0; i < jArray.length(); i++) {
            			JSONArray innerJsonArray = jArray.getJSONArray(i);
            			for (int ii = 0; ii < innerJsonArray.length(); ii++) {
            				JSONObject jsonObject = innerJsonArray.getJSONObject(ii);
            				
            				// One value is appended to every parallel list per user, keeping all
            				// lists the same length; a missing key throws JSONException and leaves
            				// the remaining users of the reply unparsed.
            				arr_users_id.add(jsonObject.getString("ID"));
            				arr_users_username.add(jsonObject.getString("USERNAME"));
            				arr_users_firstname.add(jsonObject.getString("NAME"));
				            arr_users_lastname.add(jsonObject.getString("NAME2"));
				            arr_users_photo.add(jsonObject.getString("PHOTO"));
				            arr_users_followed.add(jsonObject.getString("DO_I_FOLLOW_HIM"));
				            arr_users_numadded.add(jsonObject.getString("NUM_ALL"));
				            arr_users_numcompleted.add(jsonObject.getString("NUM_DONE"));
				            arr_users_recentbucket.add(jsonObject.getString("REC"));
				            arr_users_fbuserid.add(jsonObject.getString("FB_USERID"));
				            arr_users_imagetype.add(jsonObject.getString("IMAGE_TYPE"));
				            arr_users_twuserid.add(jsonObject.getString("TW_USERID"));
				            arr_users_twphoto.add(jsonObject.getString("TW_PHOTO"));
				            // The first parsed user hides the loading layout and reveals the list.
				            loading_ll.setVisibility(View.GONE);
				            llMain.setVisibility(LinearLayout.VISIBLE);
				            
            			}
            		}
            		
            		// After the first page the list holds at most 40 users, so the adapter is
            		// created and attached once; later pages push the size past 40 and only need a
            		// notify, because the adapter reads the same lists.
            		if(arr_users_id.size() < 41){
            			
            	    	myadapter = new MyAdapter(ctx, arr_users_id, arr_users_username, arr_users_firstname, arr_users_lastname, arr_users_photo, arr_users_followed, arr_users_numadded, arr_users_numcompleted, arr_users_fbuserid, arr_users_imagetype, arr_users_twuserid, arr_users_twphoto); 
		            	
		            	lv.setAdapter(myadapter);
            			
            			
            		} else {
            			myadapter.notifyDataSetChanged();
            		}
		            	// Only reached after a clean parse; a JSONException leaves loadingMore
		            	// true, so scrolling does not trigger further requests.
		            	loadingMore = false;

		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
            	
            	} else {
            		all_items_downloaded = true;
					lv.removeFooterView(loadMoreView);   	
		        	
            	}
                 
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next scroll event retry the same page.
                loadingMore = false;
                loading_ll.setVisibility(View.GONE);
                Toast.makeText(ctx, "Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT).show();
            }
                   
        }
        
        ) {
         
            // Volley sends these as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                
                params.put("session_userid", session_userid);
                params.put("start", start);
                params.put("finish", finish);
                        
                return params;
                
            }
           
        };

        int socketTimeout = 5000;//5 seconds
        // A 5 second timeout with Volley's default retry count and a backoff multiplier of 1.0, so
        // each retry waits the same 5 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
        postReq.setRetryPolicy(policy);
		
        // Caching is off so each page is fetched from the server, with follow flags reflecting the
        // latest state.
        postReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq);
        
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Sets the user-visible hint back to true whenever state is saved.
	    setUserVisibleHint(true);
	}
	
	
  /**
   * Configures the shared ImageLoader with defaults, keeping only one size of each image in the
   * memory cache.
   */
  private void initImageLoader() {
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
              .denyCacheImageMultipleSizesInMemory()
              .build();
      // Initialize ImageLoader with configuration
      ImageLoader.getInstance().init(config);
  }
  
  /**
   * Implemented by the host activity; both follow tasks call it with 0 after a successful change.
   */
  public interface OnFollowSelectedListener {
	    /** Called when a follow or unfollow has finished */
	    public void onFollowSelected(int position);
	}
  
  @Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	  
		// This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast makes a host that lacks the interface fail at attach time with a message
            // naming it, rather than later inside a task.
            mCallback = (OnFollowSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFollowSelectedListener");
        }
	}
  
  
  /**
   * Updates the followed flag of one user when a follow or unfollow happened elsewhere. Users not
   * in the list and actions other than "follow" or "unfollow" change nothing and skip the refresh.
   */
  public void notifyFollowFragmentAboutFollowUnfollowFragment(String userid, String action){
      
	  // 100000000 is the not-found marker; it stays unchanged when the loop finds no match.
	  int posi = 100000000;
	  
	  // Linear search for the first row whose id equals userid; for example a match at index 3
	  // with action "unfollow" sets arr_users_followed[3] to "No".
	  for(int i = 0;i<arr_users_id.size();i++){
		  
		  if(arr_users_id.get(i).equals(userid)){
			  posi = i;
			  break;
		  }
		  
	  }
	  
	  if(posi != 100000000){
		  
		  if(action.equals("follow")){
			  
			  arr_users_followed.set(posi, "Yes");
			  
		  } else if (action.equals("unfollow")){
			  
			  arr_users_followed.set(posi, "No");
			  
		  } else {
			  
			  // Unknown action: must be follow or unfollow
			  
			  return;
			  
		  }
		  
		  // The adapter reads arr_users_followed directly, so a notify makes visible rows redraw
		  // their button.
		  myadapter.notifyDataSetChanged();
		  
	  	}
      
  }
  
  @Override
  public void onDestroy() {
      super.onDestroy();
     
  }

  /**
   * Sends a screen view named FragmentMainFollow each time the fragment resumes, when a tracker
   * was obtained in onCreateView.
   */
  @Override
  public void onResume(){
      super.onResume();
      
  	//GOOGLE ANALYTICS
	      if(mTracker != null)
	      {
	      mTracker.setScreenName("FragmentMainFollow");
	      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	      // Turns on advertising id collection for this tracker.
	      mTracker.enableAdvertisingIdCollection(true);
	      }
      
		Log.i("RESUME", "FragmentMainFollow");
  }

}
