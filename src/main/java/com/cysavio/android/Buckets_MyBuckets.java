/*
 * Shows the signed-in user's own goal list in a paged ListView, loaded 40 rows at a time from a
 * remote endpoint over Volley POST requests. makeJsonArrayRequest is the single entry point for
 * loading: onCreate calls it for the first page, the scroll listener calls it to append pages, and
 * the category dialog calls it to restart from row 0 with a filter. All row data lives in eight
 * parallel string lists owned by the activity. MyAdapter reads those same list objects, so any
 * change to them shows once notifyDataSetChanged runs. The static instance plus
 * notifyMyBucketListAboutLikeAddComplete let other code patch a single row in place, and the two
 * AsyncTasks send like or unlike requests off the UI thread.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Menu;
import android.view.MenuItem;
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

import com.android.volley.Request;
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

public class Buckets_MyBuckets extends Activity{
	
	/**
	 * Set in onCreate to the most recently created instance and returned by getActivityInstance;
	 * it keeps that activity reachable after it finishes.
	 */
	static Buckets_MyBuckets activityInstanceMyBuckets;
	static String Bresult = "";
	Typeface RobotoRegular, RobotoLight;
	/**
	 * Request code passed to startActivityForResult when a row opens BucketProfileActivity.
	 */
	private static final int BUCKETPROFILE = 100;
	
	LinearLayout ll_nobuckets, loading_ll, llMain;
	TextView tv_nobuckets;
	
	SessionManager session;
	
	String session_userid;
	JSONArray jArray;
	ListView lv;
	MyAdapter myadapter;
	ActionBar actionBar;
	ProgressBar pb;
	View loadMoreView;
	int lastPos;
	
	Tracker mTracker;
	/**
	 * Start and size of the first page only; later pages compute their own start from the list's
	 * item count.
	 */
	int num_loadstart, num_loadfinish;
	Dialog dialog_cats;
	/**
	 * The active category filter, where an empty string means all categories. makeJsonArrayRequest
	 * stores it so that scroll-triggered page loads keep the same filter.
	 */
	String category_scroll = "";
	
	/**
	 * Mirrors the last cleared argument of makeJsonArrayRequest and is set to true once a response
	 * has been parsed.
	 */
	boolean lists_cleared = false;
	ImageView iv_completed;
	
	/**
	 * These eight lists are indexed in parallel, so entry i of each describes the same goal. Every
	 * add, set or remove must touch all of them at the same index, or rows will pair names with
	 * the wrong counts.
	 */
	ArrayList<String> arr_buckets_bucketid;
	ArrayList<String> arr_buckets_name;
	ArrayList<String> arr_buckets_added;
	ArrayList<String> arr_buckets_completed;
	ArrayList<String> arr_buckets_liked;
	ArrayList<String> arr_buckets_didiaddit;
	ArrayList<String> arr_buckets_didilikeit;
	ArrayList<String> arr_buckets_didicompleteit;
	ArrayList<String> arr_buckets_id;
	ArrayList<String> array_result;
	String[] str_arr_buckets;
	TextView tv_noone;
	InputStream is = null;
	List<NameValuePair> arr_add_bucket;
	List<NameValuePair> arr_remove_bucket;
	private String load_buckets_user = "http://www.goals-server.example/BucketList/load_buckets_user.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buckets);
		
		Log.i("HOLVAGYOK","Buckets_MyBuckets");
		
		session = new SessionManager(getApplicationContext());
		Log.i("MAIN BUCKETS STATUS", "" + session.isLoggedIn());
		// The user id comes from the session's "demo_userid" entry and is sent with every load,
		// like and unlike request.
		session_userid = session.getUserDetails().get("demo_userid");
		
		Log.i("MAIN BUCKETS USERID", "" + session_userid);
		
		Log.i("sID", ""+ session_userid);
		setActionBar();
		// Publishes this instance before any request is made, so a callback arriving later can
		// find it.
		activityInstanceMyBuckets = this;
		
		lv = (ListView) findViewById (R.id.buckets_listView);
		// The "load more" footer is added before any adapter is set. Because it counts as a row,
		// totalItemCount in the scroll listener is always one more than the number of goals while
		// the footer is attached.
		loadMoreView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
		lv.addFooterView(loadMoreView);
		pb = (ProgressBar) findViewById (R.id.buckets_progressbar);
		loading_ll = (LinearLayout) findViewById (R.id.buckets_loading_layout);
        
        llMain = (LinearLayout) findViewById (R.id.buckets_llMain);
        llMain.setVisibility(View.GONE);
        
        ll_nobuckets = (LinearLayout) findViewById (R.id.ll_nobuckets);
		ll_nobuckets.setVisibility(View.GONE);
		
		RobotoRegular = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.otf");
		RobotoLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf");
		
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		
		tv_nobuckets = (TextView) findViewById(R.id.tv_nobuckets);
		tv_nobuckets.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.otf"));
		iv_completed = (ImageView) findViewById(R.id.iv_completed);
		
		
		
		// The lists must exist before the first request, because the response handler appends to
		// them and the adapter keeps references to them.
		arr_buckets_bucketid = new ArrayList<String>();
		arr_buckets_name = new ArrayList<String>();
		arr_buckets_added = new ArrayList<String>();
		arr_buckets_completed = new ArrayList<String>();
		arr_buckets_didiaddit = new ArrayList<String>();
		arr_buckets_liked = new ArrayList<String>();
		arr_buckets_didilikeit = new ArrayList<String>();
		arr_buckets_didicompleteit = new ArrayList<String>();
		num_loadstart = 0;
		num_loadfinish = 40;
		pb.setVisibility(View.VISIBLE);
		loading_ll.setVisibility(View.VISIBLE);
		llMain.setVisibility(View.GONE);
		if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
			// Passing false as the last argument clears the lists and starts from row 0.
			makeJsonArrayRequest(String.valueOf(num_loadstart),String.valueOf(num_loadfinish),category_scroll, false);
		} else {
			Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
			
        // Loads the next page either when the footer scrolls into view or when only two rows
        // remain below the visible ones, so the next page is often already loading before the user
        // reaches the end.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
 
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	final int lastItem = firstVisibleItem + visibleItemCount;
                // The two values are equal when the last row, usually the footer, is on screen.
                if(lastItem == totalItemCount) {
                	if(all_items_downloaded) {
                		lv.removeFooterView(loadMoreView);
                	} else if (!loadingMore){
                		// totalItemCount - 1 leaves out the footer, so the start value equals the
                		// number of goals already held. For example, 40 goals plus the footer
                		// gives 41, so the next request starts at 40.
                		makeJsonArrayRequest(String.valueOf(totalItemCount-1),String.valueOf(40),category_scroll, true);
                	}
                }
                else if(totalItemCount-lastItem==2) {
                	// The totalItemCount check stops a request while the list is still empty. The
                	// loadingMore check stops a second request while one is in flight.
                	if(!loadingMore && totalItemCount != 0 && !all_items_downloaded){
                		makeJsonArrayRequest(String.valueOf(totalItemCount-1),String.valueOf(40),category_scroll, true);
                		
                	}
                }
                lastPos = lv.getLastVisiblePosition();
          }
        });
        
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
    }
	
	/**
	 * Set true when any request starts. It is cleared on a parsed response or on an error, and
	 * blocks scroll-triggered requests in the meantime.
	 */
	boolean loadingMore = false;
	/**
	 * Set when the server returns a short response, meaning no more rows. It removes the footer
	 * and stops further paging until a fresh load resets it.
	 */
	boolean all_items_downloaded = false;
	
	private static String load_buckets_user_category = "http://www.goals-server.example/BucketList/load_buckets_user_category.php";
	
	/**
	 * Posts userid, start, finish and an optional category, then fills the parallel lists from the
	 * reply. When cleared is false the lists are emptied first, so the reply replaces the whole
	 * list, which is what the first load and the category choices use. When cleared is true the
	 * reply is appended, which is what scroll paging uses.
	 */
	private void makeJsonArrayRequest(final String start, final String finish, final String category, final boolean cleared) {
		loadingMore = true;
		category_scroll = category;
		
		lists_cleared = cleared;
		
		if(!lists_cleared) {
			// A previous end-of-data reply removed the footer. A fresh load adds it back so paging
			// can work again for the new filter.
			if(all_items_downloaded) lv.addFooterView(loadMoreView);
			all_items_downloaded = false;
			arr_buckets_bucketid.clear();
			arr_buckets_name.clear();
			arr_buckets_added.clear();
			arr_buckets_completed.clear();
			arr_buckets_liked.clear();
			arr_buckets_didiaddit.clear();
			arr_buckets_didilikeit.clear();
			arr_buckets_didicompleteit.clear();
			// Tells an existing adapter right away that its lists are empty, so stale rows are not
			// drawn while the request is pending.
			if(myadapter != null) myadapter.notifyDataSetChanged();
		}
			
		StringRequest postReq = new StringRequest(Request.Method.POST,
				load_buckets_user_category,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {			
						// Replies of 10 characters or fewer are treated as "no more rows" rather
						// than parsed.
						if(response.length()>10) {
							
								try {
									jArray = new JSONArray(response);
									// The reply is an array of arrays of objects, and every object
									// becomes one row at the end of each parallel list.
									for (int i = 0; i < jArray.length(); ++i) {
								        JSONArray innerJsonArray = jArray.getJSONArray(i);
								        for (int j = 0; j < innerJsonArray.length(); ++j) {
								            JSONObject jsonObject = innerJsonArray.getJSONObject(j);
								            
								            arr_buckets_bucketid.add(jsonObject.getString("BUCKETID"));
								    		arr_buckets_name.add(jsonObject.getString("BUCKET_NAME"));
								    		arr_buckets_added.add(jsonObject.getString("NUM_ADDED"));
								    		arr_buckets_completed.add(jsonObject.getString("NUM_COMPLETED"));
								    		arr_buckets_liked.add(jsonObject.getString("NUM_LIKED"));
								    		arr_buckets_didiaddit.add(jsonObject.getString("DID_I_ADD_IT"));
								    		arr_buckets_didilikeit.add(jsonObject.getString("DID_I_LIKE_IT"));
								    		arr_buckets_didicompleteit.add(jsonObject.getString("DID_I_COMPLETE_IT"));
								    		
								    		// The loading panel is swapped for the list as soon as
								    		// the first row is parsed.
								    		pb.setVisibility(View.GONE);
								    		loading_ll.setVisibility(View.GONE);
								    		llMain.setVisibility(View.VISIBLE);
								            
								            if(arr_buckets_bucketid.size()<1) {
												ll_nobuckets.setVisibility(View.VISIBLE);
											} else {
												ll_nobuckets.setVisibility(View.GONE);
	
											}
								            // While the lists hold 40 rows or fewer, which is the
								            // first page, a new adapter is built over them and set
								            // on the list. Once paging has passed 40 rows, the
								            // existing adapter is only notified, so the list keeps
								            // its scroll position.
								            if(arr_buckets_bucketid.size()<41) {
												myadapter = new MyAdapter(Buckets_MyBuckets.this, arr_buckets_bucketid, arr_buckets_name, arr_buckets_added, 
							    						arr_buckets_completed, arr_buckets_liked, arr_buckets_didiaddit, arr_buckets_didilikeit, arr_buckets_didicompleteit);
												lv.setAdapter(myadapter);
	 
											} else{
	 
												myadapter.notifyDataSetChanged();
											}
								        }
								    }
									// Reached only if the whole reply parsed; a JSONException
									// skips these two assignments.
									loadingMore = false;
									lists_cleared = true;
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
					
							} else {
								// End of data. The footer goes away, and if no rows were ever
								// loaded the empty-state panel replaces the list.
								all_items_downloaded = true;
								lv.removeFooterView(loadMoreView);
								if(arr_buckets_bucketid.size()<1) {
									ll_nobuckets.setVisibility(View.VISIBLE);
									tv_nobuckets.setText("You haven't added any goals yet.");
									llMain.setVisibility(View.GONE);
								} else {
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
						// On a network or server error the lists keep what they had, and
						// loadingMore is cleared so that scrolling can retry.
						Toast.makeText(Buckets_MyBuckets.this, "Cannot retrieve goals at this time. Please try again later", Toast.LENGTH_SHORT).show();
						loadingMore = false;
						pb.setVisibility(View.GONE);
						loading_ll.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", session_userid);
				params.put("start", start);
				params.put("finish", finish);
				if(!category.equals("")) {
					params.put("category", category);
				}
				
				return params;
			}
		};
        // Turns off Volley's response cache for this request, so every page and every filter
        // change is fetched from the server.
        postReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(postReq);
	}

	public void setActionBar() {
    	SpannableString s = new SpannableString("Bucket list");
    	if(session_userid.equals(session_userid)) {
    		s = new SpannableString("My Bucket list");	
    	} else {
    		s = new SpannableString("Bucket list");
    	}
  
        // Applies the custom font from the project's TypefaceSpan to the whole title text.
        s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Update the action bar title with the TypefaceSpan instance
        actionBar = getActionBar();
        actionBar.setTitle(s);
        // Looks up the platform's internal action bar title view to recolour and resize it.
        // getIdentifier returns 0 when the id does not exist, and the view may also be absent,
        // hence both checks.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bucketlist, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up icon behaves like the back button.
			super.onBackPressed();
			break;
		case R.id.action_category:
			 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
				 // The dialog is only opened when the network is up, because every choice in it
				 // starts a new request.
				 showCategoryDialog();
			 } else {
				Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
			 }
			break;
		default:
			break;
		}

		// Returns true for every item, including ones the switch does not handle.
		return true;
	}
	
	
	/**
	 * Lets other screens reach the last created instance, or null if none has been created yet.
	 */
	public static Buckets_MyBuckets getActivityInstance(){
		 return activityInstanceMyBuckets;
	}
	
	/**
	 * Updates one goal's flags and counters in place after it changes elsewhere, and refreshes the
	 * list, without making a new request. The action must be one of like, add, complete, unlike,
	 * remove or incomplete; any other value changes nothing.
	 */
	public void notifyMyBucketListAboutLikeAddComplete(String bucketid, String action) {
		Log.i("constraint",bucketid + "   mybucketsbol");
		
		// 100000000 means the bucket is not in the list
		int posi = 100000000;
		// Linear search over the loaded rows; only the first matching id is updated. A goal not
		// yet loaded by paging is not found, so nothing changes.
		for(int i=0;i<arr_buckets_bucketid.size(); i++) {
			if(arr_buckets_bucketid.get(i).equals(bucketid)) {
				posi = i;
				break;
			}
		}
		
		if(posi!=100000000) {
			
			if(action.equals("like")) {
				arr_buckets_didilikeit.set(posi, "Yes");
				// Counters are stored as strings, so each update parses, adjusts and writes back.
				// A value such as "5" becomes "6" for like; a non-numeric value makes
				// Integer.parseInt throw NumberFormatException.
				int presentValue = Integer.parseInt(arr_buckets_liked.get(posi));
				arr_buckets_liked.set(posi, String.valueOf(presentValue+1));
			} else if(action.equals("add")) {
				arr_buckets_didiaddit.set(posi, "Yes");
				int presentValue = Integer.parseInt(arr_buckets_added.get(posi));
				arr_buckets_added.set(posi, String.valueOf(presentValue+1));
			} else if(action.equals("complete")) {
				arr_buckets_didicompleteit.set(posi, "Yes");
				int presentValue = Integer.parseInt(arr_buckets_completed.get(posi));
				arr_buckets_completed.set(posi, String.valueOf(presentValue+1));
			} else if(action.equals("unlike")) {
				arr_buckets_didilikeit.set(posi, "No");
				int presentValue = Integer.parseInt(arr_buckets_liked.get(posi));
				arr_buckets_liked.set(posi, String.valueOf(presentValue-1));
			} else if(action.equals("remove")) {
				arr_buckets_didiaddit.set(posi, "No");
				int presentValue = Integer.parseInt(arr_buckets_added.get(posi));
				arr_buckets_added.set(posi, String.valueOf(presentValue-1));
				
				// Removes the goal from all eight lists at the same index, keeping them aligned;
				// every later row shifts up by one.
				arr_buckets_bucketid.remove(posi);
				arr_buckets_name.remove(posi);
				arr_buckets_added.remove(posi);
				arr_buckets_completed.remove(posi);
				arr_buckets_didiaddit.remove(posi);
				arr_buckets_liked.remove(posi);
				arr_buckets_didilikeit.remove(posi);
				arr_buckets_didicompleteit.remove(posi);
			} else if(action.equals("incomplete")) {
				arr_buckets_didicompleteit.set(posi, "No");
				int presentValue = Integer.parseInt(arr_buckets_completed.get(posi));
				arr_buckets_completed.set(posi, String.valueOf(presentValue-1));
			} else {
				// Returns before notifyDataSetChanged, since no list was changed.
				return;
			}

			
			Log.i("constraint",posi + "  pos:");
			myadapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Builds a fresh dialog each time it is opened. Every category row sends an analytics click
	 * event, then restarts loading from row 0 with that category, which clears the current rows,
	 * and closes the dialog.
	 */
	public void showCategoryDialog(){
		dialog_cats = new Dialog(Buckets_MyBuckets.this);
		dialog_cats.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_cats.setContentView(R.layout.dialog_cats);
		dialog_cats.setCancelable(true);
	 	
	 	LinearLayout ll_cat_adv = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_adv);
		LinearLayout ll_cat_exp = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_exp);
		LinearLayout ll_cat_fooddrinks = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_fooddrinks);
		LinearLayout ll_cat_fun = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_fun);
		LinearLayout ll_cat_health = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_health);
		LinearLayout ll_cat_skills = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_skills);
		LinearLayout ll_cat_relationships = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_relationships);
		LinearLayout ll_cat_sports = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_sports);
		LinearLayout ll_cat_travel = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_travel);
		LinearLayout ll_cat_all = (LinearLayout) dialog_cats.findViewById(R.id.ll_cat_all);
	
		ll_cat_adv.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 // Event category is the chosen category name, with a fixed action and label
		        	 // for this screen. The event is skipped when no tracker was obtained.
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Adventure")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 // "0" as the start and false as the last argument mean a full reload, not an
		        	 // append. The category is stored for later scroll pages.
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Adventure", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		ll_cat_exp.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Experience")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Experience", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
	
		ll_cat_fooddrinks.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Food & Drinks")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Food & Drinks", false);
				 	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		
		ll_cat_fun.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Fun")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Fun", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		
		ll_cat_health.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Health & Lifestyle")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Health & Lifestyle", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		
		ll_cat_skills.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Personal skills")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Personal skills", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		
		ll_cat_relationships.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Relationships")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Relationships", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		
		ll_cat_sports.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Sports")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Sports", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
			
		ll_cat_travel.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
		        	 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("Travel")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		 			}
		        	 
		        	 makeJsonArrayRequest("0",String.valueOf(40),"Travel", false);
		        	 dialog_cats.dismiss();
	        	 } else {
	        		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
	        	 }
	        }
	    });
		
		ll_cat_all.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
	        		 if (mTracker != null) {
		        		 mTracker.send(new HitBuilders.EventBuilder()
		        		 .setCategory("All")
		        		 .setAction("Click")
		        		 .setLabel("Category_MyBucketlist")
		        		 .build());
		        	 }
		    		 
		    		 // An empty category makes getParams leave out the category key, so every
		    		 // category is returned.
		    		 makeJsonArrayRequest("0",String.valueOf(40),"", false);
		    		 dialog_cats.dismiss();
		    	} else {
		    		Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		    	 }
	        }
	    });
	
		// Listeners must be attached before show, since the rows are clickable right away.
		dialog_cats.show();
	}
	
	@Override
	public void onResume() {
		// A screen-view hit is sent on every resume, not just on first creation.
		super.onResume();

				mTracker.setScreenName("Buckets_MyBuckets");
		        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		        mTracker.enableAdvertisingIdCollection(true);
		        

		

	}

	/**
	 * Renders one row per goal from the lists given to its constructor. Because it keeps
	 * references to the activity's lists, not copies, changes made by the activity appear after
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter{
	     
		 ArrayList<String> arr_bucket_id = new ArrayList<String>();
		 ArrayList<String> arr_name = new ArrayList<String>();
		 ArrayList<String> arr_added = new ArrayList<String>();
		 ArrayList<String> arr_completed = new ArrayList<String>();
		 ArrayList<String> arr_liked = new ArrayList<String>();
		 ArrayList<String> arr_didiaddit = new ArrayList<String>();
		 ArrayList<String> arr_didilikeit = new ArrayList<String>();
		 ArrayList<String> arr_didicompleteit = new ArrayList<String>();
		 
        public String[] title;
        
        public String[] description;
 
        public Activity context;
        public LayoutInflater inflater;
 
        public MyAdapter(Context context,
        		 ArrayList<String> arr_bucket_id,
        		 ArrayList<String> arr_name,
        		 ArrayList<String> arr_added,
        		 ArrayList<String> arr_completed,
        		 ArrayList<String> arr_liked,
        		 ArrayList<String> arr_didiaddit,
        		 ArrayList<String> arr_didilikeit,
        		 ArrayList<String> arr_didicompleteit) {
            
        	
        	// Plain assignment, so adapter and activity share the same list objects.
        	this.arr_bucket_id = arr_bucket_id;
        	this.arr_name = arr_name;
        	this.arr_added = arr_added;
        	this.arr_completed = arr_completed;
        	this.arr_liked = arr_liked;
        	this.arr_didiaddit = arr_didiaddit;
        	this.arr_didilikeit = arr_didilikeit;
        	this.arr_didicompleteit = arr_didicompleteit;
        	
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        }
 
        @Override
        public int getCount() {
            // Row count comes from the id list, so the other seven lists must be at least as long.
            return arr_bucket_id.size();
        }
 
        @Override
        public Object getItem(int location) {
            return null;
        }
 
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Caches the child views of a row layout so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView txtName;
            TextView txtAdded;
            TextView txtCompleted;
            TextView txtLiked;
            ImageView iv_completed;
            LinearLayout row;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder is stored in the view's tag. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_mybucketlist, null);
                holder.txtName = (TextView) convertView
                        .findViewById(R.id.tv_bucketname);
                holder.txtAdded = (TextView) convertView
                        .findViewById(R.id.tv_added);
                holder.txtCompleted = (TextView) convertView
                        .findViewById(R.id.tv_completed);
                holder.txtLiked = (TextView) convertView
                        .findViewById(R.id.tv_liked);
                holder.iv_completed = (ImageView) convertView
                        .findViewById(R.id.iv_completedornot);
                holder.row = (LinearLayout) convertView
                		.findViewById(R.id.lineItem);
                convertView.setTag(holder);
            } 
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtName.setText(arr_name.get(position));
            holder.txtName.setTypeface(RobotoLight);
            holder.txtAdded.setText(arr_added.get(position));
            holder.txtCompleted.setText(arr_completed.get(position));
            holder.txtLiked.setText(arr_liked.get(position));
            // The else branch clears the icon. Without it, a recycled row that once showed a
            // completed goal would keep the icon on a goal that is not completed.
            if(arr_didicompleteit.get(position).equals("Yes")) {
            	holder.iv_completed.setImageDrawable(getResources().getDrawable(R.drawable.icon_complete_on));
            } else {
            	holder.iv_completed.setImageDrawable(null);
            }
            // A new listener is attached on every bind, so a recycled row opens the goal it
            // currently shows. The click is ignored with a toast when offline.
            holder.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CheckNetwork.isInternetAvailable(Buckets_MyBuckets.this)) {
						Log.i("ezzel", "" + arr_bucket_id.get(position));
						Intent bucketprofile = new Intent(Buckets_MyBuckets.this, BucketProfileActivity.class);
		                bucketprofile.putExtra("bucketid", arr_bucket_id.get(position));
		                // Opens the goal's profile with its id in the "bucketid" extra, using
		                // BUCKETPROFILE as the request code.
		                startActivityForResult(bucketprofile, BUCKETPROFILE);
					} else {
						Toast.makeText(Buckets_MyBuckets.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					}
				}
            	
            });
            
            return convertView;
        }
 
    }
	
	/*BACKGROUND UNLIKE*/
	
	List<NameValuePair> arr_unlike_bucket;
	private  String unlike_bucket = "http://www.goals-server.example/BucketList/unlike_bucket.php";
	/**
	 * One result list shared by the like and unlike tasks. Each run appends the bucket id and then
	 * the row position, and onPostExecute clears it, so overlapping runs would mix their entries.
	 */
	List<String> LIST = new ArrayList<String>();
	/**
	 * Sends an unlike request for one goal on a background thread, hiding the button behind a
	 * spinner while it runs. It expects params[0] to be the bucket id and params[1] to be the row
	 * position as a decimal string.
	 */
	public class UnlikeBucket extends AsyncTask<String, Void, List<String>> {
		private final Button button;
		private final ProgressBar pb;

		public UnlikeBucket(Button button, ProgressBar pb) {
			this.button = button;
			this.pb = pb;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// result.get(0) is the bucket id and result.get(1) is the row position, in the order
			// doInBackground appended them.
			Log.i("success unliked", "bucketid: " + result.get(0));
			Log.i("success unliked", "pos: " + result.get(1));
			 Toast.makeText(getApplicationContext(),
					 "Bucket unliked.",
			            Toast.LENGTH_SHORT).show();
			 button.setText("Like");
			 button.setTextColor(Color.parseColor("#000000"));
			 Log.i("TART", "4");
			 // Parses the position back to an int and marks that row as not liked. The like count
			 // is not changed here.
			 arr_buckets_didilikeit.set(Integer.valueOf(result.get(1)),"No");
			 button.setVisibility(View.VISIBLE);
			 pb.setVisibility(View.GONE);
			 LIST.clear();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the button cannot be pressed twice.
			button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<String> doInBackground(
				final String... params) {
			Log.i("TART", "3");
			try {
				Log.i("UNLIKE atadando", "userid: " + session_userid);
				Log.i("UNLIKE atadando", "bucketid: " + params[0]);
				Log.i("UNLIKE atadando", "pos: " + params[1]);
				
				
				arr_unlike_bucket = new ArrayList<NameValuePair>();
				arr_unlike_bucket.add(new BasicNameValuePair("userid",
						session_userid));
				arr_unlike_bucket.add(new BasicNameValuePair("bucketid", String
						.valueOf(params[0])));
				
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(unlike_bucket,
						"POST", arr_unlike_bucket);
				// The values are appended after the HTTP call returns, so onPostExecute can map
				// the result back to the row.
				LIST.add(String.valueOf(params[0]));
				LIST.add(String.valueOf(params[1]));
				try {
					int success = json.getInt("success");
					Log.d("success", "" + success);

					// The success field is only logged; onPostExecute does not look at it.
					if (success == 1) {
						Log.d("UNLIKE", "success");
					} else {
						Log.d("UNLIKE", "fail");
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return LIST;
		}
	}
	
	/*LIKE BACKGROUND*/

	List<NameValuePair> arr_like_bucket;
	private String like_bucket = "http://www.goals-server.example/BucketList/like_bucket.php";
	
	/**
	 * Like counterpart of UnlikeBucket, with the same parameter order (bucket id, then row
	 * position) and the same shared LIST result.
	 */
	public class LikeBucket extends AsyncTask<String, Void, List<String>> {
		private final Button button;
		private final ProgressBar pb;

		public LikeBucket(Button button, ProgressBar pb) {
			this.button = button;
			this.pb = pb;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			 Toast.makeText(getApplicationContext(),
					 "Bucket liked.",
			            Toast.LENGTH_SHORT).show();
			 button.setText("Unlike");
			 button.setTextColor(Color.parseColor("#5A5A5A"));
			 
			 // Marks the row at the posted position as liked. Only the flag changes; the like
			 // count stays as it is.
			 arr_buckets_didilikeit.set(Integer.valueOf(result.get(1)),"Yes");
			  
			 button.setVisibility(View.VISIBLE);
			 pb.setVisibility(View.GONE);
			 LIST.clear();
		}

		@Override
		protected void onPreExecute() {
			button.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<String> doInBackground(final String... params) {
			try {
				arr_like_bucket = new ArrayList<NameValuePair>();
				arr_like_bucket.add(new BasicNameValuePair("userid",
						session_userid));
				arr_like_bucket.add(new BasicNameValuePair("bucketid", String
						.valueOf(params[0])));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(like_bucket,
						"POST", arr_like_bucket);
				LIST.add(String.valueOf(params[0]));
				LIST.add(String.valueOf(params[1]));
				try {
					// The success value is read but not stored, and a JSONException here is
					// ignored.
					json.getInt("success");
				} catch (JSONException e) {
					
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			
			return LIST;
		}
	}
	
	}
