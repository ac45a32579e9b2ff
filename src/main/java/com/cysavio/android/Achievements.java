/*
 * Shows the signed-in user's badge screen: twelve badges, split into a basic group and a secret
 * group, each drawn as locked or unlocked from flags the server returns. onCreate reads the user
 * id from the session, styles and labels every badge view, hides the badge sections behind a
 * loading panel, and then posts one request. The response listener parses one "1"-or-other flag
 * per badge, recolors titles, swaps badge images and, for secret badges, changes visibility and
 * text. Only a fully parsed response reveals the sections. onResume reports a screen view to
 * Analytics each time the screen comes to the front.
 */
package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its whole state in onCreate and finishes it in the Volley response callback, so the badge
 * fields below are filled before any request runs.
 */
public class Achievements extends Activity {
	
	private static SharedPreferences mSharedPreferences;
	String ach_data_result;
	String session_userid;
	Tracker mTracker;
	/**
	 * Raw per-badge flags copied from the response. A badge counts as unlocked only when its flag
	 * equals the exact text "1"; "0", "true" or any other value leaves it locked.
	 */
	String isGetYolifiedDone,isMotivatorDone,isOracleDone,isIdolizedDone,isChieftainDone,isPitchmanDone,isSoccerFanDone,isSuperheroDone,isExplorerDone,isGourmetDone,isRecklessDone,isSocialAddictDone;
	/**
	 * Each badge image starts with whatever the layout gives it and is replaced by either its own
	 * drawable or the shared stub once the response arrives.
	 */
	ImageView iv_getyolified_badge,iv_motivator_badge,iv_oracle_badge,iv_idolized_badge,iv_chieftain_badge,iv_pitchman_badge,iv_soccerfan_badge,iv_superhero_badge,iv_explorer_badge,iv_gourmet_badge,iv_reckless_badge,iv_socialaddict_badge;
	TextView tv_basic_ach_title;
	TextView tv_secret_ach_title,tv_moretocome;
	/**
	 * Loaded once in onCreate and shared by both section headings and every badge title and
	 * subtitle.
	 */
	Typeface BebasBook_Reg;
	/**
	 * The four badge sections are hidden together while loading and shown together only on a
	 * successful parse, so the user never sees a partial grid.
	 */
	LinearLayout ll_basictitle,ll_basicachievements,ll_secrettitle,ll_secretachievements;
	/**
	 * Loading panel shown in onCreate and hidden by every outcome of the request: success, JSON
	 * failure or network error.
	 */
	LinearLayout ll_loading;
	TextView tv_getyolified_title,tv_getyolified_subtitle;
	TextView tv_motivator_title,tv_motivator_subtitle;
	TextView tv_oracle_title,tv_oracle_subtitle;
	TextView tv_idolized_title,tv_idolized_subtitle;
	TextView tv_chieftain_title,tv_chieftain_subtitle;
	TextView tv_pitchman_title,tv_pitchman_subtitle;
	TextView tv_soccerfan_title,tv_soccerfan_subtitle;
	TextView tv_superhero_title,tv_superhero_subtitle;
	TextView tv_explorer_title,tv_explorer_subtitle;
	TextView tv_gourmet_title,tv_gourmet_subtitle;
	TextView tv_reckless_title,tv_reckless_subtitle;
	TextView tv_socialaddict_title,tv_socialaddict_subtitle;
	ActionBar actionBar;
	SessionManager session;
	SharedPreferences sharedpreferences;

	
	/**
	 * Endpoint the user id is POSTed to. Its JSON reply must carry all twelve upper-case badge
	 * keys read in onResponse.
	 */
	private String get_ach_data = "http://www.app-backend.example/BucketList/achievements_main.php";

	/**
	 * The order matters. setContentView must run before any findViewById, setActionBar looks up
	 * the title view in the inflated window, and session_userid must be set before the request
	 * that sends it is queued.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievements_layout);
		
		setActionBar();

		
		//Get user details
		session = new SessionManager(getApplicationContext());
		// The id is read under the key "demo_userid". If the session map has no such entry,
		// session_userid is null and that null is what getParams later puts in the request.
		HashMap<String, String> user = session.getUserDetails();
		session_userid = user.get("demo_userid");
		
		// Obtain the shared Tracker instance.
		//Get Global Analytics instance
		AppController application = (AppController) getApplication();
		// Kept in a field because the tracker is used in onResume, which the lifecycle always runs
		// after onCreate.
		mTracker = application.getDefaultTracker();  
		
		//Get Configuration screen size infos
		Configuration config = getResources().getConfiguration();
		
		int swdp = config.screenWidthDp;
		int sswdp = config.smallestScreenWidthDp;
		
		
		//Set the fonts
		BebasBook_Reg = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Regular.otf");
		
		// Section headings use the display font. The "more to come" note below gets a separate
		// light font loaded from another asset.
		tv_basic_ach_title = (TextView) findViewById(R.id.tv_basic_ach_title);
		tv_basic_ach_title.setTypeface(BebasBook_Reg);
		
		tv_secret_ach_title = (TextView) findViewById(R.id.tv_secret_ach_title);
		tv_secret_ach_title.setTypeface(BebasBook_Reg);
		
		tv_moretocome = (TextView) findViewById(R.id.tv_moretocome);
		Typeface RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf"); 
		tv_moretocome.setTypeface(RobotoLight);
		
		tv_getyolified_title = (TextView) findViewById(R.id.tv_getyolified_title);
		tv_getyolified_title.setTypeface(BebasBook_Reg);
		tv_getyolified_subtitle = (TextView) findViewById(R.id.tv_getyolified_subtitle);
		tv_getyolified_subtitle.setTypeface(BebasBook_Reg);
		iv_getyolified_badge = (ImageView) findViewById(R.id.iv_getyolified_badge);
		// Basic badges keep their title and condition text for good. The response only changes the
		// title color and the image.
		tv_getyolified_title.setText("Get yolified!");
		tv_getyolified_subtitle.setText("Get 100% progress");
		
		tv_motivator_title = (TextView) findViewById(R.id.tv_motivator_title);
		tv_motivator_title.setTypeface(BebasBook_Reg);
		tv_motivator_subtitle = (TextView) findViewById(R.id.tv_motivator_subtitle);
		tv_motivator_subtitle.setTypeface(BebasBook_Reg);
		iv_motivator_badge = (ImageView) findViewById(R.id.iv_motivator_badge);
		tv_motivator_title.setText("The motivator");
		tv_motivator_subtitle.setText("Create a goal added by 5 people");
		
		tv_oracle_title = (TextView) findViewById(R.id.tv_oracle_title);
		tv_oracle_title.setTypeface(BebasBook_Reg);
		tv_oracle_subtitle = (TextView) findViewById(R.id.tv_oracle_subtitle);
		tv_oracle_subtitle.setTypeface(BebasBook_Reg);
		iv_oracle_badge = (ImageView) findViewById(R.id.iv_oracle_badge);
		tv_oracle_title.setText("The oracle");
		tv_oracle_subtitle.setText("Create a goal done by 5 people");
		
		tv_idolized_title = (TextView) findViewById(R.id.tv_idolized_title);
		tv_idolized_title.setTypeface(BebasBook_Reg);
		tv_idolized_subtitle = (TextView) findViewById(R.id.tv_idolized_subtitle);
		tv_idolized_subtitle.setTypeface(BebasBook_Reg);
		iv_idolized_badge = (ImageView) findViewById(R.id.iv_idolized_badge);
		tv_idolized_title.setText("The idolized");
		tv_idolized_subtitle.setText("Create a goal liked by 5 people");
		
		tv_chieftain_title = (TextView) findViewById(R.id.tv_chieftain_title);
		tv_chieftain_title.setTypeface(BebasBook_Reg);
		tv_chieftain_subtitle = (TextView) findViewById(R.id.tv_chieftain_subtitle);
		tv_chieftain_subtitle.setTypeface(BebasBook_Reg);
		iv_chieftain_badge = (ImageView) findViewById(R.id.iv_chieftain_badge);
		tv_chieftain_title.setText("The chieftain");
		tv_chieftain_subtitle.setText("Get followed by 5 people");
		
		tv_pitchman_title = (TextView) findViewById(R.id.tv_pitchman_title);
		tv_pitchman_title.setTypeface(BebasBook_Reg);
		tv_pitchman_subtitle = (TextView) findViewById(R.id.tv_pitchman_subtitle);
		tv_pitchman_subtitle.setTypeface(BebasBook_Reg);
		iv_pitchman_badge = (ImageView) findViewById(R.id.iv_pitchman_badge);
		tv_pitchman_title.setText("The pitchman");
		tv_pitchman_subtitle.setText("Invite 5 of your friends");
		
		tv_soccerfan_title = (TextView) findViewById(R.id.tv_soccerfan_title);
		tv_soccerfan_title.setTypeface(BebasBook_Reg);
		tv_soccerfan_subtitle = (TextView) findViewById(R.id.tv_soccerfan_subtitle);
		tv_soccerfan_subtitle.setTypeface(BebasBook_Reg);
		iv_soccerfan_badge = (ImageView) findViewById(R.id.iv_soccerfan_badge);
		tv_soccerfan_title.setText("The Soccer Fan");
		tv_soccerfan_subtitle.setText("Guess the score of the UEFA Champions League Final on June 6th on social.example/ourpage to unlock this badge");

		tv_superhero_title = (TextView) findViewById(R.id.tv_superhero_title);
		tv_superhero_title.setTypeface(BebasBook_Reg);
		tv_superhero_subtitle = (TextView) findViewById(R.id.tv_superhero_subtitle);
		tv_superhero_subtitle.setTypeface(BebasBook_Reg);
		iv_superhero_badge = (ImageView) findViewById(R.id.iv_superhero_badge);
		tv_superhero_title.setText("The superhero");
		// Secret badges start fully collapsed, with their title and teaser both GONE, so nothing
		// about them is shown until the server has answered.
		tv_superhero_title.setVisibility(View.GONE);
		tv_superhero_subtitle.setText("Wow, a goal achieved on the very first day of the month? Just like a superhero!");
		tv_superhero_subtitle.setVisibility(View.GONE);
		
		tv_explorer_title = (TextView) findViewById(R.id.tv_explorer_title);
		tv_explorer_title.setTypeface(BebasBook_Reg);
		tv_explorer_subtitle = (TextView) findViewById(R.id.tv_explorer_subtitle);
		tv_explorer_subtitle.setTypeface(BebasBook_Reg);
		iv_explorer_badge = (ImageView) findViewById(R.id.iv_explorer_badge);
		tv_explorer_title.setText("The explorer");
		tv_explorer_title.setVisibility(View.GONE);
		tv_explorer_subtitle.setText("Every corner of the world stinks different and you can't get a goodnight sleep until you sniff'em all.");
		tv_explorer_subtitle.setVisibility(View.GONE);
		
		tv_gourmet_title = (TextView) findViewById(R.id.tv_gourmet_title);
		tv_gourmet_title.setTypeface(BebasBook_Reg);
		tv_gourmet_subtitle = (TextView) findViewById(R.id.tv_gourmet_subtitle);
		tv_gourmet_subtitle.setTypeface(BebasBook_Reg);
		iv_gourmet_badge = (ImageView) findViewById(R.id.iv_gourmet_badge);
		tv_gourmet_title.setText("The gourmet");
		tv_gourmet_title.setVisibility(View.GONE);
		tv_gourmet_subtitle.setText("Just try to avoid the plum yoghurt with carrot cake on the side right after your morning coffee.");
		tv_gourmet_subtitle.setVisibility(View.GONE);
		
		tv_reckless_title = (TextView) findViewById(R.id.tv_reckless_title);
		tv_reckless_title.setTypeface(BebasBook_Reg);
		tv_reckless_subtitle = (TextView) findViewById(R.id.tv_reckless_subtitle);
		tv_reckless_subtitle.setTypeface(BebasBook_Reg);
		iv_reckless_badge = (ImageView) findViewById(R.id.iv_reckless_badge);
		tv_reckless_title.setText("The reckless");
		tv_reckless_title.setVisibility(View.GONE);
		tv_reckless_subtitle.setText("What?! Magnificent! Jaw-dropping! Stupendous! And a really flattering performance for us my friend.");
		tv_reckless_subtitle.setVisibility(View.GONE);
		
		tv_socialaddict_title = (TextView) findViewById(R.id.tv_socialaddict_title);
		tv_socialaddict_title.setTypeface(BebasBook_Reg);
		tv_socialaddict_subtitle = (TextView) findViewById(R.id.tv_socialaddict_subtitle);
		tv_socialaddict_subtitle.setTypeface(BebasBook_Reg);
		iv_socialaddict_badge = (ImageView) findViewById(R.id.iv_socialaddict_badge);
		tv_socialaddict_title.setText("The social addict");
		tv_socialaddict_title.setVisibility(View.GONE);
		tv_socialaddict_subtitle.setText("Unplugging yourself for more than two hours is a mission impossible for you?");
		tv_socialaddict_subtitle.setVisibility(View.GONE);

		//Set the loading screen
		ll_basictitle = (LinearLayout) findViewById(R.id.layout_basic_ach_title);
		ll_basicachievements = (LinearLayout) findViewById(R.id.layout_basic_ach);
		ll_secrettitle = (LinearLayout) findViewById(R.id.layout_secret_ach_title);
		ll_secretachievements = (LinearLayout) findViewById(R.id.layout_secret_ach);	
		ll_loading = (LinearLayout) findViewById(R.id.layout_loading_ach);
		
		// Loading state: all four sections collapse and only the loading panel shows. The response
		// or error listener must undo this.
		ll_basictitle.setVisibility(View.GONE);
		ll_basicachievements.setVisibility(View.GONE);
		ll_secrettitle.setVisibility(View.GONE);
		ll_secretachievements.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
		
		//Launch the server request
		GetAchievementDataRequest();
	}
	
	/**
	 * Builds a POST whose only form field is the user id, then queues it without caching. Success
	 * paints every badge from the returned flags and reveals the sections. A parse or network
	 * failure shows a toast and hides only the loading panel, so the badge sections stay hidden.
	 */
	private void GetAchievementDataRequest() {
				
		CustomRequest jsonObjReq = new CustomRequest(Method.POST,
                get_ach_data, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	// Parsing json object response
                        // response will be a json object
                        try {	

                        	// All twelve keys are read before any view changes. If any key is
                        	// missing, getString throws, control jumps to the catch, and no badge
                        	// is repainted even though the earlier flags were already assigned.
                        	isGetYolifiedDone = response.getString("GETYOLIFIED"); 
                        	isMotivatorDone = response.getString("MOTIVATOR"); 
                        	isOracleDone = response.getString("ORACLE"); 
                        	isIdolizedDone = response.getString("IDOLIZED");
                        	isChieftainDone = response.getString("CHIEFTAIN");
                        	isPitchmanDone = response.getString("PITCHMAN");
                        	isSoccerFanDone = response.getString("SOCCERFAN");
                        	isSuperheroDone = response.getString("SUPERHERO");
                        	isExplorerDone =  response.getString("EXPLORER"); 
                        	isGourmetDone = response.getString("GOURMET");
                        	isSocialAddictDone =  response.getString("SOCIALADDICT");
                        	isRecklessDone = response.getString("RECKLESS");
                       	
                        	// Each basic badge maps to one of two looks. For example, with
                        	// GETYOLIFIED "1" and MOTIVATOR "0", the first gets the unlocked title
                        	// color and its own badge drawable, while the second gets the grey
                        	// locked color and the shared stub image.
                        	if(isGetYolifiedDone.equals("1")) {
                        		tv_getyolified_title.setTextColor(Color.parseColor("#488586"));
                            	iv_getyolified_badge.setImageResource(R.drawable.ach_graph_getyolified);
                            } else {
                            	tv_getyolified_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_getyolified_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	if(isMotivatorDone.equals("1")) {
                        		tv_motivator_title.setTextColor(Color.parseColor("#488586"));
                            	iv_motivator_badge.setImageResource(R.drawable.ach_graph_motivator);
                            } else {
                            	tv_motivator_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_motivator_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	if(isOracleDone.equals("1")) {
                        		tv_oracle_title.setTextColor(Color.parseColor("#488586"));
                            	iv_oracle_badge.setImageResource(R.drawable.ach_graph_oracle);
                            } else {
                            	tv_oracle_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_oracle_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	if(isIdolizedDone.equals("1")) {
                        		tv_idolized_title.setTextColor(Color.parseColor("#488586"));
                            	iv_idolized_badge.setImageResource(R.drawable.ach_graph_idolized);
                            } else {
                            	tv_idolized_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_idolized_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	if(isChieftainDone.equals("1")) {
                        		tv_chieftain_title.setTextColor(Color.parseColor("#488586"));
                            	iv_chieftain_badge.setImageResource(R.drawable.ach_graph_chieftain);
                            } else {
                            	tv_chieftain_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_chieftain_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	if(isPitchmanDone.equals("1")) {
                        		tv_pitchman_title.setTextColor(Color.parseColor("#488586"));
                            	iv_pitchman_badge.setImageResource(R.drawable.ach_graph_pitchman);
                            } else {
                            	tv_pitchman_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_pitchman_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	if(isSoccerFanDone.equals("1")) {
                        		tv_soccerfan_title.setTextColor(Color.parseColor("#488586"));
                            	iv_soccerfan_badge.setImageResource(R.drawable.ach_graph_soccerfan);
                            } else {

                            	tv_soccerfan_title.setTextColor(Color.parseColor("#8e8e8e"));
                            	iv_soccerfan_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	// Secret badges also change text and visibility. Unlocked shows the
                        	// title and swaps the teaser for a sentence explaining why it was
                        	// earned. Locked keeps the teaser visible but hides the title.
                        	if(isSuperheroDone.equals("1")) {
                        		tv_superhero_title.setTextColor(Color.parseColor("#488586"));
                        		tv_superhero_title.setVisibility(View.VISIBLE);
                        		tv_superhero_subtitle.setVisibility(View.VISIBLE);
                        		tv_superhero_subtitle.setText("You are receiving this special badge for completing a goal on the very first day of a month");
                            	iv_superhero_badge.setImageResource(R.drawable.ach_graph_superhero);
                            } else {
                            	tv_superhero_title.setTextSize(8);
                            	tv_superhero_subtitle.setText("Wow, a goal on the very first day of the month? Just like a superhero!");
                            	tv_superhero_title.setTextSize(10);
                            	// INVISIBLE, unlike GONE, keeps the title's space in the layout,
                            	// so a locked secret badge lines up with unlocked ones while its
                            	// name stays hidden.
                            	tv_superhero_title.setVisibility(View.INVISIBLE);
                        		tv_superhero_subtitle.setVisibility(View.VISIBLE);
                            	iv_superhero_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	//The explorer available for 10 goals completed in the travel goal category
						    if(isExplorerDone.equals("1")) {
                        		tv_explorer_title.setTextColor(Color.parseColor("#488586"));
                        		tv_explorer_title.setVisibility(View.VISIBLE);
                        		tv_explorer_subtitle.setVisibility(View.VISIBLE);
                        		tv_explorer_subtitle.setText("You are receiving this special badge for completing 10 goals in the Travel category");
                            	iv_explorer_badge.setImageResource(R.drawable.ach_graph_explorer);
                            } else {
                            	// Locked explorer: the title is shrunk and made invisible, and the
                            	// teaser replaces the one set in onCreate.
                            	tv_explorer_title.setTextSize(8);
                            	tv_explorer_title.setVisibility(View.INVISIBLE);
                        		tv_explorer_subtitle.setVisibility(View.VISIBLE);
                            	tv_explorer_subtitle.setText("Every corner of the world vibes differently and you can't get a goodnight sleep until you danced 'em all");
                            	iv_explorer_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	//The gourmet available for 5 goals completed in the food&drinks goal category
						    if(isGourmetDone.equals("1")) {
                        		// Unlocked gourmet follows the same pattern as the other secret
                        		// badges: color, reveal title and text, own drawable, explanatory
                        		// sentence.
                        		tv_gourmet_title.setTextColor(Color.parseColor("#488586"));
                        		tv_gourmet_title.setVisibility(View.VISIBLE);
                        		tv_gourmet_subtitle.setVisibility(View.VISIBLE);
                            	iv_gourmet_badge.setImageResource(R.drawable.ach_graph_gourmet);
                            	tv_gourmet_subtitle.setText("You are receiving this special badge for completing 5 goals in the Food&Drinks category");
                            } else {
                            	tv_gourmet_title.setTextSize(8);
                        		tv_gourmet_subtitle.setVisibility(View.VISIBLE);
                            	tv_gourmet_subtitle.setText("Just try to avoid the plum yoghurt with carrot cake right after your morning coffee");
                            	tv_gourmet_title.setVisibility(View.INVISIBLE);
                            	iv_gourmet_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	//The reckless available when user adds 25 goals lifetime
						    if(isRecklessDone.equals("1")) {
                        		// Visibility is set before the color and text here. Since nothing
                        		// is drawn until the callback returns, the order within the branch
                        		// does not change what the user sees.
                        		tv_reckless_title.setVisibility(View.VISIBLE);
                        		tv_reckless_subtitle.setVisibility(View.VISIBLE);
                        		tv_reckless_title.setTextColor(Color.parseColor("#488586"));
                            	iv_reckless_badge.setImageResource(R.drawable.ach_graph_reckless);
                            	tv_reckless_subtitle.setText("You are receiving this special badge for adding a total of 25 goals");
                            } else {
                            	tv_reckless_title.setTextSize(8);
                        		tv_reckless_subtitle.setVisibility(View.VISIBLE);
                            	tv_reckless_subtitle.setText("Magnificent! Jaw-dropping! Stupendous! What a flattering performance! Nobody can stop you my friend!");
                            	tv_reckless_title.setVisibility(View.INVISIBLE);
                            	iv_reckless_badge.setImageResource(R.drawable.ach_graph_stub);
                            }
                        	
                        	//The social addict available when user links Facebook and Twitter
						    if(isSocialAddictDone.equals("1")) {
                        		// Unlocked social addict reveals both views and replaces the
                        		// teaser with an explanation of how it was earned.
                        		tv_socialaddict_title.setTextColor(Color.parseColor("#488586"));
                        		tv_socialaddict_title.setVisibility(View.VISIBLE);
                        		tv_socialaddict_subtitle.setVisibility(View.VISIBLE);
                            	iv_socialaddict_badge.setImageResource(R.drawable.ach_graph_socialaddict);
                            	tv_socialaddict_subtitle.setText("You are receiving this special badge for connecting with both Facebook and Twitter at the same time");
                            } else {
                            	tv_socialaddict_title.setTextSize(8);
                        		tv_socialaddict_subtitle.setVisibility(View.VISIBLE);
                        		tv_socialaddict_title.setVisibility(View.INVISIBLE);
                            	iv_socialaddict_badge.setImageResource(R.drawable.ach_graph_stub);
                            	tv_socialaddict_subtitle.setText("Unplugging yourself for more than two hours is a mission impossible for you, isn't it?");
                            }
                        	
		                	/*
		                	 * SHOW LAYOUTS
		                	 */
                        	ll_basictitle.setVisibility(View.VISIBLE);
                        	ll_basicachievements.setVisibility(View.VISIBLE);
                        	ll_secrettitle.setVisibility(View.VISIBLE);
                        	ll_secretachievements.setVisibility(View.VISIBLE);
                        	// The loading panel is hidden only after every badge has been
                        	// repainted, and only on this success path.
                        	ll_loading.setVisibility(View.GONE);
                        	
                        } catch (JSONException e) {
                        	// JSON failure: the exception message is shown to the user and the
                        	// loading panel goes away, but the badge sections stay GONE, leaving
                        	// an empty screen.
                        	e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            ll_loading.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

                    // Network or server failure leaves the screen in the same empty state as a
                    // parse failure, with a generic message. Nothing retries the request here.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Toast.makeText(getApplicationContext(),
                                "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    	ll_loading.setVisibility(View.GONE);
                    }
                }){

				/**
                * Passing the request parameters
                * */              
                @Override
                protected Map<String, String> getParams() {
                	// A new map is built on each call. Its single "userid" entry carries the value
                	// read from the session in onCreate, which may be null as noted there.
                	Map<String, String> params = new HashMap<String, String>();                                      
                	params.put("userid", session_userid);
                	return params;
                	}

                };
                
                // Adding request to request queue
                jsonObjReq.setShouldCache(false);
                // Queued on the app-wide queue with caching turned off, so every visit asks the
                // server for the current flags. Volley delivers the listeners on the main thread,
                // which is why they touch views directly.
                AppController.getInstance().addToRequestQueue(jsonObjReq);				
	}
	
	/**
	 * Handles only the action bar's up/home item. Every other item id falls to the default branch,
	 * and true is returned in every case, marking the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				// The home arrow behaves like the system back button, finishing this screen and
				// returning to the previous one.
				super.onBackPressed();
		default:
			break;
		}

		return true;
	}
	
	/**
	 * Sets the action bar title to "My Badges" in the custom font, restyles the platform's title
	 * view when it can be found, and turns on the home-as-up arrow that onOptionsItemSelected
	 * handles.
	 */
	public void setActionBar() {	
		
		SpannableString s = new SpannableString("My Badges");
		// The span covers the whole string, from 0 to its length, so every character of the title
		// uses the named font.
		s.setSpan(new TypefaceSpan(this,"BebasNeue Regular.otf"), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );  		
		
		actionBar = getActionBar();
		actionBar.setTitle(s); //Set custom font
		// getIdentifier returns 0 when the platform has no view with this name, and findViewById
		// can still return null, so both checks guard the color and size override.
		final int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
		    TextView title = (TextView) findViewById(actionBarTitleId);
		    if (title != null) {
		        title.setTextColor(Color.WHITE);
		        title.setTextSize(26);
		    }
		}
		
		// These three calls together make the icon tap send android.R.id.home to
		// onOptionsItemSelected and draw the up arrow beside the app icon.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.icon);
	}

	/**
	 * Runs on the first showing and again on every return to this screen, so each resume counts as
	 * a separate screen view.
	 */
	@Override
	public void onResume(){
		super.onResume();

		//Send Google Analytics screen view hit
		mTracker.setScreenName("Achievements");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Advertising id collection is switched on after the first hit has already been sent, so
		// it applies to hits sent later.
		mTracker.enableAdvertisingIdCollection(true);

	}
	
}
