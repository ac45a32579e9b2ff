/*
 * Shows one user's goals as a paged list: the signed-in user's own list, or another user's when
 * the launching intent carries "id" and "name" extras. makeJsonArrayRequest posts userid, start
 * and finish to the server through Volley and appends each returned goal to eight parallel lists.
 * The inner MyAdapter reads those same list objects by position. A scroll listener asks for the
 * next 40 rows as the end nears. loadingMore keeps requests from overlapping, and
 * all_items_downloaded is set once a short response marks the end. Tapping a row opens
 * BucketProfileActivity, after a server check that the goal still exists when its counts are low.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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

public class Buckets extends Activity {
    /**
     * Request code passed with startActivityForResult when opening BucketProfileActivity from a
     * row or from the AsyncTask path.
     */
    private static final int BUCKETPROFILE = 100;
	Tracker mTracker;
	static String Bresult="";
    String[] str_arr_buckets;
    InputStream is = null;
    /**
     * User whose goals are loaded and sent as "userid". It comes from the "id" extra, or from the
     * session user when there are no extras.
     */
    String other_userid=null;
    private String load_buckets_user = "http://www.goals-server.example/BucketList/load_buckets_user.php";
    private String like_bucket = "http://www.goals-server.example/BucketList/like_bucket.php";
    private String unlike_bucket = "http://www.goals-server.example/BucketList/unlike_bucket.php";
    private String check_num_users_for_bucket = "http://www.goals-server.example/BucketList/check_num_users_for_bucket.php";
    ListView lv;
    SessionManager session;  
    String session_userid;
    List<NameValuePair> arr_add_bucket,arr_remove_bucket,arr_like_bucket,arr_unlike_bucket,arr_check_num_buckets;
    ArrayList<String> array_result;
    /**
     * These lists are parallel: index i in every one describes the same goal. They must grow
     * together, because getView indexes all of them with the same position.
     */
    ArrayList<String> arr_buckets_id,arr_buckets_name,arr_buckets_added,arr_buckets_completed,arr_buckets_bucketid;
    ArrayList<String> arr_buckets_didiaddit,arr_buckets_liked,arr_buckets_didilikeit,arr_buckets_didicompleteit;
    ImageView iv_completed;
    TextView tv_nobuckets,tv_noone;
    View loadMoreView;
    int lastPos;
	LinearLayout llMain,ll_nobuckets;
	ProgressBar pb;
    ActionBar actionBar;
    Typeface RobotoRegular,RobotoLight;
    JSONArray jArray;
    LinearLayout loading_ll;
    MyAdapter myadapter;
    /**
     * For the first page start is 0 and finish is 40. Later pages pass the loaded row count as
     * start and 40 as finish, so finish works as a page size, not an end index.
     */
    int num_loadfinish,num_loadstart;
    List<String> LIST = new ArrayList<String>();
    List<String> LISTCHECKIFBUCKETEXISTS = new ArrayList<String>();
    /**
     * True from the moment a page request is queued until its response is parsed or fails. This
     * stops onScroll from queuing duplicates while callbacks keep firing.
     */
    boolean loadingMore = false;
    /**
     * Set once the server returns a short body. After that, onScroll only removes the footer and
     * asks for nothing more.
     */
    boolean all_items_downloaded =false;
    /**
     * Starts empty so name.length() in onCreate works when the activity is opened without extras.
     */
    String name="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buckets);
		session = new SessionManager(getApplicationContext());
        // The session's "demo_userid" entry identifies the signed-in user. setActionBar compares
        // it with other_userid to pick the title.
        session_userid = session.getUserDetails().get("demo_userid");	
	    
    	
    	

	        
        Bundle extras= getIntent().getExtras();
    	if(extras != null){
    		other_userid = extras.getString("id");
    		name = extras.getString("name");
    	}
    	else
    		other_userid=session_userid;
    	
    	
    	
    	
    	// other_userid must already be set at this point, because setActionBar calls equals on it.
    	if(name.length()>0)
    		setActionBar(name);
    	else
    		setActionBar("");
	    AppController application = (AppController) getApplication();
    	mTracker = application.getDefaultTracker();
    	
    	lv = (ListView) findViewById(R.id.buckets_listView);
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The footer row counts in totalItemCount, which is why the paging calls subtract 1 to get
    	// the number of goal rows.
    	loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
    	lv.addFooterView(loadMoreView);
    	
    	
    	pb = (ProgressBar) findViewById(R.id.buckets_progressbar);
    	loading_ll = (LinearLayout) findViewById(R.id.buckets_loading_layout);
    	llMain = (LinearLayout) findViewById(R.id.buckets_llMain);
    	// The list area stays hidden, and the spinner shown, until the first response arrives.
    	llMain.setVisibility(View.GONE);
    	ll_nobuckets = (LinearLayout) findViewById(R.id.ll_nobuckets);
    	ll_nobuckets.setVisibility(View.GONE);
    	
    	
    	RobotoRegular= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.otf");
    	RobotoLight= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf");

    	tv_nobuckets = (TextView) findViewById(R.id.tv_nobuckets);
    	tv_nobuckets.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf"));
    	iv_completed = (ImageView) findViewById(R.id.iv_completed);

    	arr_buckets_bucketid = new ArrayList<String>();
    	arr_buckets_name = new ArrayList<String>();
    	arr_buckets_added = new ArrayList<String>();
    	arr_buckets_completed = new ArrayList<String>();
    	arr_buckets_didiaddit = new ArrayList<String>();
    	arr_buckets_liked = new ArrayList<String>();
    	arr_buckets_didilikeit = new ArrayList<String>();
    	arr_buckets_didicompleteit = new ArrayList<String>();
    	arr_check_num_buckets = new ArrayList<NameValuePair>();
    	num_loadstart=0;
    	num_loadfinish = 40;

    	pb.setVisibility(View.VISIBLE);
    	loading_ll.setVisibility(View.VISIBLE);
    	llMain.setVisibility(View.GONE);    
    	// Without a connection only a toast is shown; no first page is requested from here.
    	if(CheckNetwork.isInternetAvailable(this)){
    		makeJsonArrayRequest(String.valueOf(num_loadstart),String.valueOf(num_loadfinish));
    	}
    	else
    		Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

    	lv.setOnScrollListener(new AbsListView.OnScrollListener() {

    	    @Override
    	    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    	    }

    	    @Override
    	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    	        // lastItem is one past the last visible index. Example: firstVisibleItem 35 and
    	        // visibleItemCount 6 give 41, which equals totalItemCount 41 (40 goals plus the
    	        // footer), so the end is reached.
    	        final int lastItem = firstVisibleItem + visibleItemCount;

    	        if(lastItem == totalItemCount) {
    	            // Once everything is loaded the footer is removed, so the list no longer ends
    	            // on a loading row.
    	            if (all_items_downloaded) {
    	                lv.removeFooterView(loadMoreView);
        	        } else if(!loadingMore){
        	        	// start is totalItemCount-1, the goal rows already held, minus the footer.
        	        	// Example: 41 gives start 40, asking for rows from 40 onward, 40 at most.
        	        	makeJsonArrayRequest(String.valueOf(totalItemCount-1),String.valueOf(40));
        	        }     
    	        }
    	        
    	        // Fetches ahead when exactly two entries lie below the visible window. Example:
    	        // first 33, visible 6, total 41 gives lastItem 39 and a gap of 2, so rows from 40
    	        // are requested. The zero check skips callbacks made before anything is laid out.
    	        if(totalItemCount-lastItem==2 && !loadingMore && totalItemCount!=0 && !all_items_downloaded ){
	        		makeJsonArrayRequest(String.valueOf(totalItemCount-1),String.valueOf(40));	
    	        }  
	        	lastPos = lv.getLastVisiblePosition();

    	    }});
    }


    private void makeJsonArrayRequest(final String start,final String finish) {
        // Set before the request is queued, so scroll callbacks arriving while it is in flight see
        // the guard.
        loadingMore=true;

    	StringRequest postReq = new StringRequest(Method.POST, load_buckets_user, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	// response OK
                    	if(response.length()>10){
                    		try {
                        	// The body is an array of arrays of goal objects. All inner arrays are
                        	// flattened, in order, into the same parallel lists.
                        	jArray = new JSONArray(response);
                    		for (int i = 0; i < jArray.length(); i++) {
                    			JSONArray innerJsonArray = jArray.getJSONArray(i);
                    			for (int j = 0; j < innerJsonArray.length(); j++) {
                    				JSONObject jsonObject = innerJsonArray.getJSONObject(j);
                    				
                        			// getString throws JSONException when a key is absent. The
                        			// catch below then skips the rest of this page.
                        			arr_buckets_bucketid.add(jsonObject.getString("BUCKETID"));
        							arr_buckets_name.add(jsonObject.getString("BUCKET_NAME"));
                        			arr_buckets_added.add(jsonObject.getString("NUM_ADDED"));
                        			arr_buckets_completed.add(jsonObject.getString("NUM_COMPLETED"));
                        			arr_buckets_liked.add(jsonObject.getString("NUM_LIKED"));
                        			arr_buckets_didiaddit.add(jsonObject.getString("DID_I_ADD_IT"));
                        			arr_buckets_didilikeit.add(jsonObject.getString("DID_I_LIKE_IT"));
                        			arr_buckets_didicompleteit.add(jsonObject.getString("DID_I_COMPLETE_IT"));
    								// These visibility updates run once per parsed goal, so the
    								// list area is shown as soon as the first goal is added.
    								pb.setVisibility(View.GONE);
                                	loading_ll.setVisibility(View.GONE);
                                	llMain.setVisibility(View.VISIBLE);

                                	if(arr_buckets_bucketid.size()<1){
                                		ll_nobuckets.setVisibility(View.VISIBLE);
                                	}
                                	else
                                		ll_nobuckets.setVisibility(View.GONE);

                                	// While 40 or fewer goals are held, a new adapter is set for
                                	// each added goal. From the 41st on, the existing adapter is
                                	// told to refresh. Because it holds these same list objects,
                                	// the refresh is enough to show the new rows.
                                	if(arr_buckets_bucketid.size()<41){

                                		myadapter = new MyAdapter (Buckets.this,arr_buckets_bucketid,arr_buckets_name,arr_buckets_added,arr_buckets_completed
            									,arr_buckets_liked,arr_buckets_didiaddit,arr_buckets_didilikeit,arr_buckets_didicompleteit);
                                		lv.setAdapter(myadapter);

                        			}
                        			else{
                        				myadapter.notifyDataSetChanged();
                        			}


                    			}

                    			}
     
                    		// Cleared only after the whole page parsed, so the next page can be
                    		// requested.
                    		loadingMore=false;
                        	
                        	
                        	} catch (JSONException e) {

                    			e.printStackTrace(); 
                    		}
                    	}
                    	else{
	                		// End of data: the flag and the footer removal keep onScroll from
	                		// asking again.
	                		all_items_downloaded = true;
                            lv.removeFooterView(loadMoreView);
                           
                           	// The empty message appears only if no goal was ever loaded. If
                           	// earlier pages arrived, the list simply stays visible.
                           	if(arr_buckets_bucketid.size()<1){
                        		ll_nobuckets.setVisibility(View.VISIBLE);
                               	if(name!=null)
                    				tv_nobuckets.setText(name+" hasn't added any goals yet.");
                               	else
                    				tv_nobuckets.setText("This user hasn't added any goals yet.");

                               	llMain.setVisibility(View.GONE);
                        	}
                        	else{
                        		ll_nobuckets.setVisibility(View.GONE);
                        		llMain.setVisibility(View.VISIBLE);
                        	}
                           pb.setVisibility(View.GONE);
                           loading_ll.setVisibility(View.GONE);                           		
                    	}
                    }               
             }, new Response.ErrorListener() { 
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// Only loadingMore is reset, not all_items_downloaded, so a later scroll
                    	// can try the same page again.
                    	Toast.makeText(Buckets.this, "Cannot retrieve goals at this time. Please try again later", Toast.LENGTH_SHORT).show();
                    	loadingMore=false;
                    	pb.setVisibility(View.GONE);
                    	loading_ll.setVisibility(View.GONE);
                    }
            }) 
          
        {    
        	
            @Override 
            protected Map<String, String> getParams() { 
                Map<String, String> params = new HashMap<String, String>(); 
                params.put("userid",other_userid);    
                params.put("start", start);    
                params.put("finish", finish);    
       
                return params; 
            } 
        };     

    	 // Caching is off so every page, including repeats after an error, is fetched fresh.
    	 postReq.setShouldCache(false);
    	 // Volley delivers both callbacks on the main thread, which is why they can touch views
    	 // and the lists directly.
    	 AppController.getInstance().addToRequestQueue(postReq);

    }
    
    
    /**
     * Binds rows by position to the list objects handed in. The constructor stores references, so
     * goals appended by the activity show up after notifyDataSetChanged without a new adapter.
     */
    public class MyAdapter extends BaseAdapter {
	     
		ArrayList<String> arr_bucket_id = new ArrayList<String>();
		ArrayList<String> arr_name = new ArrayList<String>();
		ArrayList<String> arr_added = new ArrayList<String>();
		ArrayList<String> arr_completed = new ArrayList<String>();
		ArrayList<String> arr_liked = new ArrayList<String>();
		ArrayList<String> arr_didiaddit = new ArrayList<String>();
		ArrayList<String> arr_didilikeit = new ArrayList<String>();
		ArrayList<String> arr_didicompleteit = new ArrayList<String>();

	    public Activity context;
	    public String[] description,title;

	    public LayoutInflater inflater;
	    public MyAdapter(Context context, ArrayList<String> arr_bucket_id, 
	    		ArrayList<String> arr_name,ArrayList<String> arr_added,
	    		ArrayList<String> arr_completed,ArrayList<String> arr_liked,
	    		ArrayList<String> arr_didiaddit, ArrayList<String> arr_didilikeit,
	    		ArrayList<String> arr_didicompleteit) {
	        this.arr_bucket_id = arr_bucket_id;
	        this.arr_name = arr_name;
	        this.arr_added = arr_added;
	        this.arr_completed = arr_completed;
	        this.arr_liked = arr_liked;
	        this.arr_didiaddit = arr_didiaddit;
	        this.arr_didilikeit = arr_didilikeit;
	        this.arr_didicompleteit = arr_didicompleteit;


	        inflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);   
	    }   
	    /**
	     * Row count follows the bucket id list. The other seven lists are read at the same
	     * positions and must be at least as long.
	     */
	    public int getCount() {
	        return this.arr_bucket_id.size();
	    }

	    /**
	     * getItem and getItemId return fixed values; rows are only ever resolved by position
	     * through the lists.
	     */
	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    /**
	     * Holds a row's child views so that a recycled row can be filled again without repeated
	     * findViewById calls.
	     */
	    public class ViewHolder{
	        TextView txtName,txtAdded,txtCompleted,txtLiked;
			ImageView iv_completed;
			LinearLayout row;
		    }

		public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // Inflation and the view lookups happen only for new rows. Recycled rows reuse the holder
	    // stored as their tag.
	    if (convertView == null) {
	        holder = new ViewHolder();          
	        convertView = inflater.inflate(R.layout.list_item_mybucketlist, null);
	        holder.txtName = (TextView) convertView.findViewById(R.id.tv_bucketname);
	        holder.txtAdded = (TextView) convertView.findViewById(R.id.tv_added);
	        holder.txtCompleted = (TextView) convertView.findViewById(R.id.tv_completed);
	        holder.txtLiked = (TextView) convertView.findViewById(R.id.tv_liked);
	        holder.iv_completed = (ImageView) convertView.findViewById(R.id.iv_completedornot);
	        holder.row = (LinearLayout) convertView.findViewById(R.id.lineItem);
	        // The typeface is set once at inflation; recycled rows keep it.
	        holder.txtName.setTypeface(RobotoLight);
	        convertView.setTag(holder);
	    }else
	        holder=(ViewHolder)convertView.getTag();
	    holder.txtName.setText(arr_name.get(position));
	    holder.txtAdded.setText(arr_added.get(position));
	    holder.txtCompleted.setText(arr_completed.get(position));
	    holder.txtLiked.setText(arr_liked.get(position));

	    // Only the exact string "Yes" shows the completed icon. Clearing the drawable otherwise
	    // matters because a recycled row may still carry the icon from an earlier position.
	    if(arr_didicompleteit.get(position).equals("Yes"))
	    			holder.iv_completed.setImageDrawable(getResources().getDrawable(R.drawable.icon_complete_on));
	    else
	    	holder.iv_completed.setImageDrawable(null);
	    		 
	    		 

	    // A new listener is set on every bind, so it captures the row's current position and not a
	    // stale one.
	    holder.row.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
				// The counts arrive as strings; text that is not a number would throw
				// NumberFormatException here.
				int added = Integer.valueOf(arr_added.get(position)).intValue() ;
				int completed = Integer.valueOf(arr_completed.get(position)).intValue() ;

				// Example: 1 added and 0 completed gives 1, below 2, so the server is asked
				// whether the goal still exists before opening it. A total of 2 or more opens the
				// profile directly.
				if(added+completed<2){
					CheckIfBucketStillExists(arr_bucket_id.get(position));
				}
				else{
					Log.i("EZZEL",""+ arr_bucket_id.get(position));
		    		Intent bucketprofile = new Intent(Buckets.this,BucketProfileActivity.class);
					bucketprofile.putExtra("bucketid", arr_bucket_id.get(position));
					bucketprofile.putExtra("userid", other_userid);

		    		if(other_userid!=null)
		    			bucketprofile.putExtra("userid", other_userid);
	
             	Log.i("KACSA1 ezzel",""+ other_userid);
		    		
		    		// Opened for a result with BUCKETPROFILE.
		    		startActivityForResult(bucketprofile,BUCKETPROFILE);
					}
				} 
			});
				 
		    	 
	    		 	 
		    
	    return convertView;
	    }//EndgetView
	 } //EndMyAdapter
	    
	@Override
	public void onSaveInstanceState (Bundle outState){
		super.onSaveInstanceState(outState);
	}
    
	/**
	 * The title is chosen in order: own list first, then the given name, then the generic title.
	 */
	public void setActionBar(String name){
		SpannableString s = new SpannableString("Bucket list");
		
		if(other_userid.equals(session_userid))
			s = new SpannableString("My Bucket list");
		else if(name.length()>0)
			s = new SpannableString(name +"'s Bucket list");
		else if(name.length()<1)
			s = new SpannableString("Bucket list");
		
		// The custom span covers the whole title, from 0 to its length.
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar = getActionBar();	
		actionBar.setTitle(s);      
		// getIdentifier returns 0 when the platform has no such id, and the title styling is then
		// skipped.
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
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After onBackPressed, control falls into default and breaks. Every item returns true.
		switch (item.getItemId()) {
		      case android.R.id.home:
			    	   super.onBackPressed(); 
		   default:
		     break;
		    }
		    return true;
		  }
	/**
	 * Posts the bucket id and acts only when success is 1. A num below 1 gives the removed-goal
	 * toast, anything else opens the profile with startActivity, without the BUCKETPROFILE request
	 * code. Other success values do nothing.
	 */
	private void CheckIfBucketStillExists(final String bucketid) { 
		CustomRequest jsonObjReq = new CustomRequest(Method.POST,
				check_num_users_for_bucket,null, new Response.Listener<JSONObject>() {
 
			@Override
				public void onResponse(JSONObject response) {
							try {
								if (response.getInt("success") == 1) {
									int num = response.getInt("num");
									if (num < 1){
										Toast.makeText(
												Buckets.this,
												"Oops..this goal has been removed by its creator and is no longer available.",
												Toast.LENGTH_LONG).show();
									} else {
										Intent bucketprofile = new Intent(
												Buckets.this,
												BucketProfileActivity.class);
										bucketprofile.putExtra("bucketid",
												bucketid);
										if (other_userid != null)
											bucketprofile.putExtra("userid",
													other_userid);
										startActivity(bucketprofile);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(Buckets.this, "Something went wrong. Maybe bad network reception?",Toast.LENGTH_SHORT).show();
						}

						}) {

					@Override
					protected Map<String, String> getParams() {
						// Posting parameters
						Map<String, String> params = new HashMap<String, String>();
						params.put("bucketid", bucketid);
						return params;

					}
				};
		// Adding request to request queue
				jsonObjReq.setShouldCache(false);
				AppController.getInstance().addToRequestQueue(jsonObjReq);
			}
			
	/**
	 * Blocking version of the same existence check. doInBackground appends the id and then, on
	 * success, the num to the activity's LISTCHECKIFBUCKETEXISTS. onPostExecute reads index 0 as
	 * the id and index 1 as the count.
	 */
	public class CheckIfBucketStillExists extends AsyncTask<String, Void, List<String>> {
		protected void onPreExecute(){

		}//end preExecute

		@SuppressWarnings("deprecation")
		protected List<String> doInBackground(String... params) {

			try {	
				// The parameter list is rebuilt on each run, so it holds only the one bucketid
				// pair.
				arr_check_num_buckets = new ArrayList<NameValuePair>();
				arr_check_num_buckets.add(new BasicNameValuePair("bucketid", String.valueOf(params[0])));   
					JSONParser jsonParser = new JSONParser();   
				  //make a request to the given URL
					JSONObject json = jsonParser.makeHttpRequest(check_num_users_for_bucket, "POST",arr_check_num_buckets);
					
					
					//				----------------------Check for SUCCESS TAG =  1 ------------------------------
					LISTCHECKIFBUCKETEXISTS.add(params[0]);
					try {
						int success = json.getInt("success");		

						if (success == 1) {	
							LISTCHECKIFBUCKETEXISTS.add(String.valueOf(json.getInt("num")));
						}		

					}// /end try
					catch (JSONException e) {

					}//end catch     

			} catch (Exception e) {    
				e.printStackTrace();
			}//end try
		    return LISTCHECKIFBUCKETEXISTS;        
		} // end background thread


		protected void onPostExecute(List<String> result) {

			// Index 1 holds a num only when the success value was 1. A num below 1 gives the
			// removed-goal toast instead of opening the profile.
			if(Integer.valueOf(result.get(1))<1){
				Toast.makeText(Buckets.this,"Oops..this goal has been removed by its creator and is no longer available.",Toast.LENGTH_LONG).show();
			}
			else{
	    		Intent bucketprofile = new Intent(Buckets.this,BucketProfileActivity.class);
				bucketprofile.putExtra("bucketid", result.get(0));
	    		if(other_userid!=null)
	    			bucketprofile.putExtra("userid", other_userid);        	
	    		startActivityForResult(bucketprofile,BUCKETPROFILE);								
			
			}

		} //end post execute

	}// end asyncTask  
	@Override    
	protected void onStart() {    
	    super.onStart();    
	}    
	    
	@Override    
	protected void onStop() {    
	    super.onStop();    
	}   
	   

	@Override    
	public void onResume() {  
	
		//Report the screen view to Analytics.
		super.onResume();
		
	    // The tracker comes from AppController in onCreate. The check skips reporting when none
	    // was supplied.
	    if (mTracker != null) {
			mTracker.setScreenName("Buckets");

	    // The screen name set just above is attached to this screen-view hit.
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());  
	    mTracker.enableAdvertisingIdCollection(true);
	    } 
	}  
		

	 
	    }// end activity
