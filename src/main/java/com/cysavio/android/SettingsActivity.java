/*
 * Runs the settings screen. It links the user's Facebook and Twitter accounts, turns
 * push-notification alarms and the newsletter subscription on and off, offers a password change,
 * and opens help pages and external links. onCreate wires every view, starts GetImageType to
 * decide whether the password rows appear, and reads any stored Facebook or Twitter credentials to
 * show the connection state. Server calls run through AsyncTask subclasses that POST with
 * JSONParser, or through Volley CustomRequests; each is keyed by session_userid and updates views
 * from onPostExecute or its listener on the UI thread. Twitter linking is a chain: connectTwitter
 * fetches a request token, the WebView catches the callback URL, Connect_Twitter exchanges it for
 * an access token, and twitterSignupAsyncTask registers the profile with the server.
 */
package com.cysavio.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SettingsActivity extends Activity {

	/**
	 * Holds the Twitter OAuth token and secret. The presence of the "oauth_token" key here is all
	 * that isTwitterLoggedInAlready treats as being connected.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Opened only in onBackPressed, to clear the "from_settings" flag before leaving.
	 */
	private static SharedPreferences mSharedPreferences2;
	/**
	 * Shows the Twitter authorization page while linking; it is hidden again when Connect_Twitter
	 * finishes, on success or failure.
	 */
	WebView myWebView;
	/**
	 * Static, so the client built in onCreate or in connectTwitter is the one the background tasks
	 * use. Connect_Twitter must exchange the verifier with the same instance that issued
	 * requestToken.
	 */
	private static Twitter twitter;
	/**
	 * Written on the worker thread in connectTwitter and read later by Connect_Twitter, which
	 * needs this exact token to complete the exchange.
	 */
	private static RequestToken requestToken;
	private twitter4j.auth.AccessToken accessToken;
	SharedPreferences sharedPreferences;
	LinearLayout ll_stg_likeus, ll_stg_followus, ll_stg_rateus;
	LinearLayout ll_stg_guidelines;
	LinearLayout ll_faqLayout, ll_tos_layout, ll_pp_layout,
			ll_licenses_layout, layout_settings_chp,ll_chp_layout;
	ProgressBar settings_progressbar_tw, settings_progressbar_fb;
	AlertDialog.Builder alertDialogBuilder;
	RelativeLayout settings_rl_facebook, settings_rl_twitter;
	TextView settings_connectfb_text, settings_connecttw_text,
			tv_settings_version;
	String version = "";
	/**
	 * Server endpoints the tasks and Volley requests below POST to. Most replies are read for an
	 * integer "success" field; the newsletter fetch reads "NEWSLETTER" instead.
	 */
	private static String connect_twitter = "http://www.bucketserver.example/BucketList/connect_twitter.php";
	private String disconnect_facebook = "http://www.bucketserver.example/BucketList/disconnect_facebook.php";
	private String connect_facebook = "http://www.bucketserver.example/BucketList/connect_facebook.php";
	private String disconnect_twitter = "http://www.bucketserver.example/BucketList/disconnect_twitter.php";
	private String get_imagetype = "http://www.bucketserver.example/BucketList/get_imagetype.php";
	private String change_password = "https://www.bucketserver.example/BucketList/change_password.php";
	private String get_newsletter = "http://www.bucketserver.example/BucketList/get_newsletter.php";
	private String subscribe_newsletter = "http://www.bucketserver.example/BucketList/subscribe_newsletter.php";
	String fb_userid = "", fb_name = "", twitter_username = "";
	/**
	 * Parameters for ChangePass, created fresh in its onPreExecute.
	 */
	ArrayList<NameValuePair> arr_changepass;
	/**
	 * Request parameters reused by GetImageType and by the connect and disconnect tasks.
	 * GetImageType creates it in onPreExecute and fills it in doInBackground; the others replace
	 * it in doInBackground before posting.
	 */
	List<NameValuePair> array_user;
	LinearLayout settings_loading_layout, settings_llMain;
	ProgressBar settings_progressbar;
	Dialog dialog_changepass, dialog_disconnect, dialog_notwitter;
	/**
	 * Result buffer for twitterSignupAsyncTask: index 0 holds the server success code as text and
	 * index 1 the display name. It is cleared at the start of each run.
	 */
	ArrayList<String> LIST = new ArrayList<String>();
	/**
	 * Result buffer for Connect_Twitter, in the order user id, full name, profile image URL,
	 * country name. GetTwitterData also clears it.
	 */
	List<String> LIST2 = new ArrayList<String>();
	/**
	 * Source of the account image as reported by the server, for example "facebook" or "twitter".
	 * GetImageType empties it and then fills it, and both disconnect tasks read it to choose the
	 * image_type_change value.
	 */
	String image_type = "email";
	CheckBox cb_push_notif, cb_newsletter;
	int status_of_pushnotifications, status_of_newsletter;
	/**
	 * Last value from Get_Newsletter; it keeps "Yes" if the response lacks the NEWSLETTER field.
	 */
	String newsletter = "Yes";
	/**
	 * Filled by GetImageType. A non-empty value is what reveals the change-password rows.
	 */
	String password = "";
	String session_userid;
	SessionManager session;
	Tracker mTracker;
	CallbackManager mCallbackManager;
	AccessToken FBaccessToken;
	AccessTokenTracker tracker;
	User twuser;
	/**
	 * Read permissions requested by FacebookLogin.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList(
			"public_profile", "email");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized first because the callback manager, the token tracker and
		// AccessToken.getCurrentAccessToken below rely on it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();
		// The tracker callback does nothing; the tracker is started here and stopped in onStop.
		tracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
			}
		};
		tracker.startTracking();
		// The action bar feature has to be requested before setContentView; the bar is then hidden
		// at once.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.settings_layout);
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		settings_rl_facebook = (RelativeLayout) findViewById(R.id.settings_rl_facebook);
		settings_progressbar_fb = (ProgressBar) findViewById(R.id.settings_progressbar_fb);
		settings_connectfb_text = (TextView) findViewById(R.id.settings_connectfb_text);
		// Login results arrive through mCallbackManager, which onActivityResult feeds. On success
		// a Graph "me" request supplies the profile that Connect_Facebook then posts to the
		// server.
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						FBaccessToken = loginResult.getAccessToken();
						GraphRequest request = GraphRequest.newMeRequest(
								FBaccessToken,
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
											GraphResponse response) {
										try {
											if (object.optString("email") == null) {
											}
											// Country is sent as an English display name. For
											// example, getUserCountry returning "de" gives
											// Locale("", "de") and then "Germany"; it stays empty
											// when no code is found.
											String country = "";
											if (getUserCountry(SettingsActivity.this) != null && !getUserCountry(SettingsActivity.this).equals("")) {
											    Locale loc = new Locale("", getUserCountry(SettingsActivity.this));
											    country = loc.getDisplayCountry(Locale.ENGLISH);
										     }
											String new_gender = "";
											if (object.optString("gender") == null) {
											} else {
												new_gender = object.optString("gender").toString();
											}
											// Capitalizes only the first letter, so "female"
											// becomes "Female"; an empty gender stays empty.
											String Gender = "";
											if (new_gender.length() > 0) {
											    Gender = new_gender.substring(0, 1).toUpperCase(Locale.ENGLISH);
											    Gender += new_gender.substring(1);
											}
											// The order matters: Connect_Facebook reads index 1 as
											// the Facebook id, 2 and 3 as the names, 4 as the
											// birthday (always empty here), 5 as the gender and 6
											// as the country. The session id at index 0 is also
											// taken from the field there.
											new Connect_Facebook().execute(session_userid,
													object.getString("id"),
													object.getString("first_name") == null ? ""
															: object.getString("first_name"),
													object.getString("last_name") == null ? ""
															: object.getString("last_name"),
													"",
													Gender, country);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
						// Limits the Graph response to the fields read in the callback above.
						Bundle parameters = new Bundle();
						parameters
								.putString("fields",
										"id, first_name, last_name, gender, email");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});

		// A token left from an earlier login means the account is already connected, so the name
		// is fetched for the label. Without one, the spinner is hidden and the layout's default
		// label is shown.
		FBaccessToken = AccessToken.getCurrentAccessToken();
		if (FBaccessToken != null) {
			GraphRequest request = GraphRequest.newMeRequest(FBaccessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							try {
								// Runs when the Graph request completes; the label is replaced by
								// "Connected to" plus the first and last name, then the spinner is
								// swapped for it.
								settings_connectfb_text
										.setText("Connected to "
												+ object.getString("first_name")
												+ " "
												+ object.getString("last_name"));
								settings_progressbar_fb.setVisibility(View.GONE);
								settings_connectfb_text
										.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "first_name, last_name");
			request.setParameters(parameters);
			request.executeAsync();
		} else {
			settings_progressbar_fb.setVisibility(View.GONE);
			settings_connectfb_text.setVisibility(View.VISIBLE);
		}

		// Default preferences hold the push-notification status and the facebook_session flag.
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		session = new SessionManager(getApplicationContext());
		// session_userid keys every server request on this screen.
		session_userid = session.getUserDetails().get("demo_userid");
		settings_loading_layout = (LinearLayout) findViewById(R.id.settings_loading_layout);
		settings_progressbar = (ProgressBar) findViewById(R.id.settings_progressbar);
		settings_llMain = (LinearLayout) findViewById(R.id.settings_llMain);
		// The main panel stays hidden behind the spinner until GetImageType's onPostExecute swaps
		// them.
		settings_loading_layout.setVisibility(View.VISIBLE);
		settings_progressbar.setVisibility(View.VISIBLE);
		settings_llMain.setVisibility(View.GONE);
		new GetImageType().execute();

		// Defaults to 1, so notifications count as on until the user turns them off.
		status_of_pushnotifications = sharedPreferences.getInt(
				"statusPushNotifications", 1);
		cb_push_notif = (CheckBox) findViewById(R.id.checkbox_pushnotifications);

		// The initial state is set before the listener is attached, so opening the screen neither
		// schedules nor cancels the alarm.
		if (status_of_pushnotifications == 1) {
			cb_push_notif.setChecked(true);
		} else {
			cb_push_notif.setChecked(false);
		}
		cb_push_notif
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Persists the choice with commit, then schedules or cancels the
						// half-hourly broadcast alarm to match.
						if (buttonView.isChecked()) {
							SharedPreferences.Editor e = sharedPreferences
									.edit();
							e.putInt("statusPushNotifications", 1);
							e.commit();
							setRecurringAlarm(getApplicationContext());
						} else {
							SharedPreferences.Editor e = sharedPreferences
									.edit();
							e.putInt("statusPushNotifications", 0);
							e.commit();
							stopRecurringAlarm(getApplicationContext());
						}

					}
				});
		cb_newsletter = (CheckBox) findViewById(R.id.checkbox_newsletter);

		// The fetch is asynchronous and its answer arrives after the listener below is attached.
		// If the answer changes the box, the listener fires and posts that same value back.
		Get_Newsletter();

		cb_newsletter
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// setChecked with the state the box already has does not notify again, so
						// these calls do not re-enter the listener. The server's answer can still
						// flip the box afterwards.
						if (buttonView.isChecked()) {
							Volley_Subscribe_Newsletter("Yes");
							cb_newsletter.setChecked(true);
						} else {
							Volley_Subscribe_Newsletter("No");
							cb_newsletter.setChecked(false);
						}

					}
				});
		settings_progressbar_tw = (ProgressBar) findViewById(R.id.settings_progressbar_tw);
		settings_rl_twitter = (RelativeLayout) findViewById(R.id.settings_rl_twitter);
		settings_connecttw_text = (TextView) findViewById(R.id.settings_connecttw_text);

		// Help rows each open their own activity with no extras.
		ll_faqLayout = (LinearLayout) findViewById(R.id.settings_faq_layout);
		ll_faqLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						FAQActivity.class);
				startActivity(intent);
			}
		});

		ll_stg_guidelines = (LinearLayout) findViewById(R.id.ll_stg_guidelines);
		ll_stg_guidelines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						GuidelinesActivity.class);
				startActivity(intent);
			}
		});

		tv_settings_version = (TextView) findViewById(R.id.tv_settings_version);
		// If the package lookup fails, version stays empty and the layout's own text is kept.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (!version.equals("")) {
			tv_settings_version.setText(version);
		}

		ll_tos_layout = (LinearLayout) findViewById(R.id.settings_tos_layout);
		ll_tos_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						TermsOfUseActivity.class);
				startActivity(intent);
			}
		});

		ll_pp_layout = (LinearLayout) findViewById(R.id.settings_pp_layout);
		ll_pp_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						PrivacyPolicyActivity.class);
				startActivity(intent);
			}
		});

		ll_licenses_layout = (LinearLayout) findViewById(R.id.settings_licenses_layout);
		ll_licenses_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						LicensesActivity.class);
				startActivity(intent);
			}
		});

		// These rows open external pages through a plain view intent.
		ll_stg_likeus = (LinearLayout) findViewById(R.id.ll_stg_likeus);
		ll_stg_likeus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent facebookintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/sampleapp"));
				startActivity(facebookintent);
			}
		});

		ll_stg_followus = (LinearLayout) findViewById(R.id.ll_stg_followus);
		ll_stg_followus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent twitterintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.twitter.com/sampleapp"));
				startActivity(twitterintent);
			}
		});

		ll_stg_rateus = (LinearLayout) findViewById(R.id.ll_stg_rateus);
		ll_stg_rateus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the store page. If nothing handles the intent, openBrowser tries the same
				// address and silently does nothing when no handler exists either.
				try {
					Intent rateintent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ "com.cysavio.android"));
					startActivity(rateintent);
				} catch (ActivityNotFoundException e) {
					openBrowser(
							SettingsActivity.this,
							"https://play.google.com/store/apps/details?id="
									+ "com.cysavio.android");
				}
			}
		});

		// Both password rows start hidden; GetImageType shows them only when the server returns a
		// non-empty password.
		layout_settings_chp = (LinearLayout) findViewById(R.id.layout_settings_chp);
		ll_chp_layout = (LinearLayout) findViewById(R.id.settings_chp_layout);
		layout_settings_chp.setVisibility(View.GONE);
		ll_chp_layout.setVisibility(View.GONE);

		// The dialog and its listeners are rebuilt on every tap, and dialog_changepass always
		// points at the latest one, which ChangePass dismisses.
		ll_chp_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_changepass = new Dialog(SettingsActivity.this);
				dialog_changepass.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_changepass.setContentView(R.layout.dialog_changepassword);
				dialog_changepass.setCancelable(true);

				final TextView tv_changepassword = (TextView) dialog_changepass
						.findViewById(R.id.tv_changepassword);

				Button btn_cancel = (Button) dialog_changepass
						.findViewById(R.id.btn_cancel);
				Button btn_change = (Button) dialog_changepass
						.findViewById(R.id.btn_change);

				final EditText et_oldpass = (EditText) dialog_changepass
						.findViewById(R.id.et_oldpassword);
				final EditText et_newpass = (EditText) dialog_changepass
						.findViewById(R.id.et_newpassword);
				final CheckBox cb_showpass = (CheckBox) dialog_changepass
						.findViewById(R.id.cb_showpassword);

				tv_changepassword.setTypeface(Typeface.createFromAsset(
						getAssets(), "fonts/Roboto-Regular.otf"));
				et_oldpass.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Light.otf"));
				et_newpass.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Light.otf"));
				cb_showpass.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Light.otf"));
				btn_cancel.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Light.otf"));
				btn_change.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Bold.otf"));

				btn_cancel.setText("Cancel");
				btn_change.setText("Change");

				cb_showpass
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									// without the text class the field is not treated as a password field
									et_oldpass
											.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
									et_newpass
											.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
									// The font is set again after each input type change so both
									// states keep the same typeface.
									et_oldpass
											.setTypeface(Typeface
													.createFromAsset(
															getAssets(),
															"fonts/Roboto-Light.otf"));
									et_newpass
											.setTypeface(Typeface
													.createFromAsset(
															getAssets(),
															"fonts/Roboto-Light.otf"));

								} else {

									// Unchecked restores the text class plus the password
									// variation, which masks both fields again.
									et_oldpass
											.setInputType(InputType.TYPE_CLASS_TEXT
													| InputType.TYPE_TEXT_VARIATION_PASSWORD);
									et_newpass
											.setInputType(InputType.TYPE_CLASS_TEXT
													| InputType.TYPE_TEXT_VARIATION_PASSWORD);
									et_oldpass
											.setTypeface(Typeface
													.createFromAsset(
															getAssets(),
															"fonts/Roboto-Light.otf"));
									et_newpass
											.setTypeface(Typeface
													.createFromAsset(
															getAssets(),
															"fonts/Roboto-Light.otf"));
								}
							}
						});

				btn_change.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    // Checks run in order: an empty old password is rejected first, then a new
					    // password under 3 characters. For example, "ab" is refused, while "abc"
					    // goes through when the device is online.
					    if (et_oldpass.getText().toString().length() < 1) {
                            Toast.makeText(getApplicationContext(), "Please enter your old password", Toast.LENGTH_SHORT).show();
                        }
					    else if (et_newpass.getText().toString().length() < 3) {
                            Toast.makeText(getApplicationContext(), "Password must be 3 characters or more", Toast.LENGTH_SHORT).show();
                        }
					    else {
					        if (CheckNetwork.isInternetAvailable(SettingsActivity.this)) {
	                            // The dialog stays open until ChangePass finishes, and that task
	                            // dismisses it whatever the outcome.
	                            new ChangePass().execute(et_oldpass.getText().toString(),et_newpass.getText().toString());
	                        } 
	                        else {
	                         Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
	                        }
					    }
					}
				});

				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_changepass.dismiss();
					}
				});
				dialog_changepass.show();
			}
		});

		settings_rl_facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// FBaccessToken doubles as the connection flag: login or startup sets it, and
				// FacebookLogout clears it.
				if (FBaccessToken != null) // connected: ask to disconnect
				{
					dialog_disconnect = new Dialog(SettingsActivity.this);
					dialog_disconnect
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_disconnect
							.setContentView(R.layout.dialog_remove_incomplete);
					dialog_disconnect.setCancelable(true);

					final TextView tv_dialog_title = (TextView) dialog_disconnect
							.findViewById(R.id.tv_dialog_title);
					final TextView tv_dialog_text = (TextView) dialog_disconnect
							.findViewById(R.id.tv_dialog_text);
					final ImageView iv_dialog_icon = (ImageView) dialog_disconnect
							.findViewById(R.id.iv_dialog_icon);
					final Button btn_dialog_cancel = (Button) dialog_disconnect
							.findViewById(R.id.btn_dialog_cancel);
					final Button btn_dialog_ok = (Button) dialog_disconnect
							.findViewById(R.id.btn_dialog_ok);

					tv_dialog_title.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Regular.otf"));
					tv_dialog_text.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Light.otf"));
					btn_dialog_cancel.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Light.otf"));
					btn_dialog_ok.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Bold.otf"));

					tv_dialog_title.setText("Are you sure?");
					tv_dialog_text
							.setText("Are you sure you want to disconnect from "
									+ "Facebook?");
					btn_dialog_cancel.setText("No");
					btn_dialog_ok.setText("Yes");

					btn_dialog_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CheckNetwork
									.isInternetAvailable(SettingsActivity.this)) {
								// The server unlink runs first; the local SDK logout happens
								// afterwards in Disconnect_Facebook's onPostExecute.
								new Disconnect_Facebook().execute(session_userid);
								dialog_disconnect.dismiss();
							} else {
								Toast.makeText(
										SettingsActivity.this,
										"Please check your internet connection",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					btn_dialog_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_disconnect.dismiss();
						}
					});

					dialog_disconnect.show();

				} else // otherwise connect to facebook
				{
					if (CheckNetwork.isInternetAvailable(SettingsActivity.this)) {
						// The login result comes back through onActivityResult to the callback
						// registered above.
						FacebookLogin();
					} else {
						Toast.makeText(SettingsActivity.this,
								"Please check your internet connection",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		// -----------------Twitter-------------------//
		myWebView = (WebView) findViewById(R.id.webView1);
		// The prefix must match the callback URL passed to getOAuthRequestToken in connectTwitter;
		// such a URL carries the oauth_verifier that Connect_Twitter extracts. Returning true
		// routes every navigation through this method, so other pages are loaded explicitly.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("oauth://t4jsample")) {
					new Connect_Twitter().execute(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		mSharedPreferences = getSharedPreferences(TwitterConst.PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// Stored tokens rebuild an authenticated client, so GetTwitterData can fetch the display
		// name without a new login.
		if (isTwitterLoggedInAlready()) {
			String access_token = mSharedPreferences.getString("oauth_token",
					"");
			String access_token_secret = mSharedPreferences.getString(
					"oauth_token_secret", "");
			ConfigurationBuilder confbuilder = new ConfigurationBuilder();
			Configuration conf = confbuilder
					.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY)
					.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET)
					.setOAuthAccessToken(access_token)
					.setOAuthAccessTokenSecret(access_token_secret).build();
			TwitterFactory tf = new TwitterFactory(conf);
			twitter = tf.getInstance();
			new GetTwitterData().execute(twitter);

		} else {
			settings_connecttw_text.setText("Connect with Twitter");
		}

		settings_rl_twitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTwitterLoggedInAlready()) {

					dialog_disconnect = new Dialog(SettingsActivity.this);
					dialog_disconnect
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_disconnect
							.setContentView(R.layout.dialog_remove_incomplete);
					dialog_disconnect.setCancelable(true);

					final TextView tv_dialog_title = (TextView) dialog_disconnect
							.findViewById(R.id.tv_dialog_title);
					final TextView tv_dialog_text = (TextView) dialog_disconnect
							.findViewById(R.id.tv_dialog_text);
					final ImageView iv_dialog_icon = (ImageView) dialog_disconnect
							.findViewById(R.id.iv_dialog_icon);
					final Button btn_dialog_cancel = (Button) dialog_disconnect
							.findViewById(R.id.btn_dialog_cancel);
					final Button btn_dialog_ok = (Button) dialog_disconnect
							.findViewById(R.id.btn_dialog_ok);

					tv_dialog_title.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Regular.otf"));
					tv_dialog_text.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Light.otf"));
					btn_dialog_cancel.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Light.otf"));
					btn_dialog_ok.setTypeface(Typeface.createFromAsset(
							getAssets(), "fonts/Roboto-Bold.otf"));

					tv_dialog_title.setText("Are you sure?");
					tv_dialog_text
							.setText("Are you sure you want to disconnect from "
									+ "Twitter?");
					btn_dialog_cancel.setText("No");
					btn_dialog_ok.setText("Yes");

					btn_dialog_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CheckNetwork
									.isInternetAvailable(SettingsActivity.this)) {
								// disconnectTwitter removes the stored tokens once its request
								// finishes, whether or not the server reported success.
								new disconnectTwitter().execute();
								dialog_disconnect.dismiss();
							} else {
								Toast.makeText(
										SettingsActivity.this,
										"Please check your internet connection",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					btn_dialog_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_disconnect.dismiss();
						}
					});

					dialog_disconnect.show();

				} else {
					if (CheckNetwork.isInternetAvailable(SettingsActivity.this)) {
						// Starts the OAuth chain; the WebView replaces the main panel once the
						// request token is ready.
						connectTwitter();
					} else {
						Toast.makeText(SettingsActivity.this,
								"Please check your internet connection",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		// -----------------Twitter-------------------//
	}

	/**
	 * Fires BackgroundDataServiceReceiver first after 30 * 60 seconds (30 minutes), then about
	 * every 1,000 * 60 * 30 = 1,800,000 ms, waking the device. Inexact repeating lets the system
	 * shift the exact times. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
	 * receiver with request code 0.
	 */
	private void setRecurringAlarm(Context context) {
		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, BackgroundDataServiceReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 30 * 60);
		service.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), 1000 * 60 * 30, pending);
	}

	/**
	 * Builds a PendingIntent matching the one in setRecurringAlarm (same receiver, request code
	 * 0). set therefore replaces the repeating alarm with a one-shot alarm 2,500 ms away, and
	 * cancel then removes it, so nothing stays scheduled.
	 */
	public void stopRecurringAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context,
				BackgroundDataServiceReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (5 * 500), sender);
		alarmManager.cancel(sender);
	}

	/**
	 * Starts the SDK login with the permissions above. The result returns through onActivityResult
	 * to the callback registered in onCreate.
	 */
	private void FacebookLogin() {
		LoginManager.getInstance().logInWithReadPermissions(
				SettingsActivity.this, PERMISSIONS);
	}

	/**
	 * Acts only when a token is held: it logs out of the SDK, clears the flag, resets the label,
	 * and asks MainActivity, if an instance is alive, to refresh its navigation. Without a token
	 * it shows a generic error.
	 */
	private void FacebookLogout() {
		if (FBaccessToken != null) // if user is logged in
		{
			LoginManager.getInstance().logOut();
			FBaccessToken = null;
			settings_connectfb_text.setText("Connect to Facebook");
			settings_progressbar_fb.setVisibility(View.GONE);
			settings_connectfb_text.setVisibility(View.VISIBLE);
			MainActivity main_tmp = MainActivity.getActivityInstance();
			if (main_tmp != null) {
				main_tmp.onRefreshNavigationSelected();
			}
		} else {
			Toast.makeText(getApplicationContext(), "An error has occurred.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the token tracker started in onCreate.
		if (tracker != null) {
			tracker.stopTracking();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Forwarding to mCallbackManager is required; without it the Facebook login callback in
	 * onCreate never runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Records a "Settings" screen view on every resume while the analytics tracker is
		// available.
		if (mTracker != null) {
			mTracker.setScreenName("Settings");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only the presence of the token key counts; its value is never checked against Twitter.
	 */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return mSharedPreferences.getString("oauth_token", null) != null;
	}

	/**
	 * Builds a client with only the consumer credentials and fetches a request token on a worker
	 * thread, because the call goes over the network. The authorization page is then loaded on the
	 * UI thread through post. On a TwitterException the screen stays as it was and only the trace
	 * is printed.
	 */
	private void connectTwitter() {

		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
		configurationBuilder
				.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);

		Configuration configuration = configurationBuilder.build();
		twitter = new TwitterFactory(configuration).getInstance();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken("oauth://t4jsample");

					// View changes are posted because they must run on the UI thread, not on this
					// worker thread.
					myWebView.post(new Runnable() {
						@Override
						public void run() {
							myWebView
									.loadUrl(requestToken.getAuthenticationURL());
							myWebView.setVisibility(View.VISIBLE);
							settings_llMain.setVisibility(View.GONE);
						}
					});

				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	/**
	 * Prefers the SIM's ISO country code, then the network's code when the phone is not CDMA.
	 * Returns a lowercase two-letter code such as "us", or null when neither source gives two
	 * letters or any exception occurs.
	 */
	public static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public void onBackPressed() {
		// Clears the "from_settings" key in the preferences file of the same name before the
		// normal back handling.
		mSharedPreferences2 = getSharedPreferences("from_settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = mSharedPreferences2.edit();
		e.remove("from_settings");
		e.commit();
		super.onBackPressed();
	}

	/**
	 * Starts the intent only when some activity resolves it, so with no handler the call does
	 * nothing instead of throwing.
	 */
	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Shown when the server reports that the Twitter profile already belongs to another account;
	 * twitterSignupAsyncTask also disconnects in that case.
	 */
	public void ShowNoTwitterConnectDialog() {
		dialog_notwitter = new Dialog(SettingsActivity.this);
		dialog_notwitter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_notwitter.setContentView(R.layout.dialog_googlesearch);
		dialog_notwitter.setCancelable(true);

		Button btn_gotit = (Button) dialog_notwitter
				.findViewById(R.id.btn_dialog_googlesearch);
		TextView tv_title = (TextView) dialog_notwitter
				.findViewById(R.id.tv_dialog_rateapp_title);
		TextView tv_text = (TextView) dialog_notwitter
				.findViewById(R.id.tv_dialog_rateapp_text);

		tv_title.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.otf"));
		tv_text.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf"));
		btn_gotit.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.otf"));

		tv_title.setText("Can't connect");

		tv_text.setText("There's already an account with this Twitter profile."
				+ " " + "If you want to use that Twitter account, "
				+ "log out and sign in with Twitter.");

		btn_gotit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_notwitter.dismiss();
			}
		});
		dialog_notwitter.show();
	}

	/**
	 * Posts the choice and mirrors the server's answer: success 2 unchecks the box, 1 checks it,
	 * and any other value leaves it. Network errors are only logged, so the box keeps the user's
	 * click.
	 */
	private void Volley_Subscribe_Newsletter(final String newsletter) {
		CustomRequest jsonObjReq = new CustomRequest(Method.POST,
				subscribe_newsletter, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							int success = response.getInt("success");
							if (success == 2) {
								cb_newsletter.setChecked(false);
							} else if (success == 1) {
								cb_newsletter.setChecked(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAGGI", "Error: " + error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_userid", session_userid);
				params.put("newsletter", newsletter);
				return params;
			}
		};
		// Caching is off so every toggle reaches the server.
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Reads the current subscription for session_userid and sets the box from it.
	 */
	private void Get_Newsletter() {

		CustomRequest jsonObjReq = new CustomRequest(Method.POST,
				get_newsletter, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// If the field is missing, newsletter keeps its previous value, which
							// is "Yes" at first, so the box ends up checked.
							newsletter = response.getString("NEWSLETTER");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (newsletter.equals("Yes")) {
							cb_newsletter.setChecked(true);
						} else {
							cb_newsletter.setChecked(false);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG", "Error: " + error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_userid", session_userid);
				return params;
			}
		};
		// Caching is off so each screen opening reads the current value.
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	// -----------------------------------------------------Asynctasks-----------------------------------------------
	public class ChangePass extends AsyncTask<String, Void, Integer> {
		/**
		 * Maps the server code: 1 means changed, 2 means a wrong old password, 3 or 4 means a
		 * server error. 0, returned when the request or parsing fails, and any other code fall to
		 * "Something went wrong". The dialog closes in every case.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(getApplicationContext(),
						"Your password has been changed", Toast.LENGTH_LONG)
						.show();
			} else if (result == 2) {
				Toast.makeText(
						getApplicationContext(),
						"Your old password was entered incorrectly. Please enter it again.",
						Toast.LENGTH_LONG).show();
			} else if (result == 3 || result == 4) {
				Toast.makeText(getApplicationContext(),
						"An error has occurred", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Something went wrong",
						Toast.LENGTH_SHORT).show();
			}
			dialog_changepass.dismiss();
		}

		@Override
		protected void onPreExecute() {
			arr_changepass = new ArrayList<NameValuePair>();
		}

		/**
		 * Runs off the UI thread with the old password and then the new one. success stays 0 when
		 * the request throws or the field is missing.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int success = 0;
			try {
				arr_changepass.add(new BasicNameValuePair("userid",
						session_userid));
				arr_changepass.add(new BasicNameValuePair("oldpassword",
						params[0]));
				arr_changepass.add(new BasicNameValuePair("newpassword",
						params[1]));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(change_password,
						"POST", arr_changepass);

				try {
					success = json.getInt("success");
				} catch (JSONException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}
	}

	/**
	 * Decides whether the password rows are offered. A success of 1 fills image_type and password,
	 * and a non-empty returned password shows the rows. Any failure leaves both empty, so the rows
	 * stay hidden. The main panel is revealed either way.
	 */
	public class GetImageType extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			settings_progressbar.setVisibility(View.GONE);
			settings_loading_layout.setVisibility(View.GONE);
			settings_llMain.setVisibility(View.VISIBLE);
			if (result.length() > 0) {
				layout_settings_chp
						.setVisibility(View.VISIBLE);
				ll_chp_layout.setVisibility(View.VISIBLE);
			} else {
				layout_settings_chp.setVisibility(View.GONE);
				ll_chp_layout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			settings_progressbar.setVisibility(View.VISIBLE);
			settings_loading_layout.setVisibility(View.VISIBLE);
			settings_llMain.setVisibility(View.GONE);
			// Resets the state so a failed request leaves image_type and password empty rather
			// than stale.
			array_user = new ArrayList<NameValuePair>();
			image_type = "";
			password = "";
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				array_user.add(new BasicNameValuePair("userid", session_userid));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(get_imagetype,
						"POST", array_user);

				try {
					int success = json.getInt("success");
					if (success == 1) {
						image_type = json.getString("image_type");
						password = json.getString("password");
					}
				} catch (JSONException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return password;
		}
	}

	/**
	 * Registers the Twitter identity with the server. Results: "1" means connected; "2" means the
	 * profile already belongs to another account, so the local link is undone; "0" means an error.
	 * If parsing failed, index 0 holds the name instead of a code, no branch matches, and nothing
	 * is shown.
	 */
	public class twitterSignupAsyncTask extends
			AsyncTask<String, Void, ArrayList<String>> {
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (result.size() > 0) {
				if (result.get(0).equals("1")) {
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putString("", result.get(0));
					e.commit();
					settings_connecttw_text.setText("Connected to "
							+ result.get(1));
					Toast.makeText(SettingsActivity.this,
							"Connected to " + result.get(1), Toast.LENGTH_SHORT)
							.show();
					settings_rl_twitter.setEnabled(true);
					MainActivity main_tmp = MainActivity.getActivityInstance();
					if (main_tmp != null) {
						main_tmp.onRefreshNavigationSelected();
					}
				} else if (result.get(0).equals("2")) {
					// The dialog explains the refusal while disconnectTwitter removes the tokens
					// Connect_Twitter just stored.
					ShowNoTwitterConnectDialog();
					if (CheckNetwork.isInternetAvailable(SettingsActivity.this)) {
						new disconnectTwitter().execute();
					} else {
						Toast.makeText(
								SettingsActivity.this,
								"Please check your internet connection",
								Toast.LENGTH_SHORT).show();
					}

				} else if (result.get(0).equals("0")) {
					Toast.makeText(SettingsActivity.this,
							"An error occurred. Please try again",
							Toast.LENGTH_SHORT).show();
				}

			}

		}

		@Override
		protected void onPreExecute() {
			// LIST is a field reused across runs, so it is emptied before each one.
			LIST.clear();
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			try {
				// Building Parameters
				array_user = new ArrayList<NameValuePair>();
				// Expects six arguments in the order Connect_Twitter passes them: id, first name,
				// last name, photo URL, session user id, country.
				array_user.add(new BasicNameValuePair("tw_userid", params[0]));
				array_user.add(new BasicNameValuePair("firstname", params[1]));
				array_user.add(new BasicNameValuePair("lastname", params[2]));
				array_user.add(new BasicNameValuePair("tw_photo", params[3]));
				array_user.add(new BasicNameValuePair("userid", params[4]));
				array_user.add(new BasicNameValuePair("location", params[5]));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(connect_twitter,
						"POST", array_user);

				try {
					int success = json.getInt("success");
					LIST.add(String.valueOf(success));
				} catch (JSONException e) {
				}

				// The name is appended after the code so onPostExecute finds it at index 1.
				LIST.add(params[1] + " " + params[2]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return LIST;
		}
	}

	/**
	 * Exchanges the verifier from the callback URL for an access token, saves it, loads the user,
	 * and hands the id, name, photo and country to twitterSignupAsyncTask.
	 */
	public class Connect_Twitter extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			// An exception in doInBackground leaves LIST2 empty, which leads to the error branch.
			if (result.size() > 0 && result.get(0) != null) { // login succeeded
				String firstname = "";
				String lastname = "";
				// Splits at the first space. "Jo Ann Smith" gives "Jo" and "Ann Smith"; " Jo
				// Smith" drops the leading space first and gives "Jo" and "Smith"; a single word
				// becomes the first name with an empty last name.
				if (result.get(1).length() > 0) { // split full name into
													// firstname and lastname
					if (result.get(1).indexOf(' ') > 0) { // use full name
						firstname = result.get(1).substring(0,
								result.get(1).indexOf(' '));
						lastname = result.get(1).substring(
								result.get(1).indexOf(' ') + 1);
						if (firstname.startsWith(" ")) { // remove leading space
							firstname = firstname.substring(1);
						}
					} else if (result.get(1).indexOf(' ') == 0) { // begins with space
						String tmp_name = result.get(1).substring(1);
						firstname = tmp_name
								.substring(0, tmp_name.indexOf(' '));
						lastname = tmp_name
								.substring(tmp_name.indexOf(' ') + 1);
					} else {
						firstname = result.get(1);
						if (firstname.startsWith(" ")) { // remove leading space
							firstname = firstname.substring(1);
						}
					}
					// The argument order matches twitterSignupAsyncTask: id, first name, last
					// name, photo URL, session user id, country.
					new twitterSignupAsyncTask().execute(result.get(0),
							firstname, lastname, result.get(2),
							session_userid, result.get(3));
				} else {
					Toast.makeText(SettingsActivity.this,
							"An error has occurred while retrieving your "
									+ "name from Twitter", Toast.LENGTH_SHORT)
							.show();
				}
				myWebView.setVisibility(View.GONE);
				settings_llMain.setVisibility(View.VISIBLE);
				settings_rl_twitter.setEnabled(true);
			} else {
				Toast.makeText(SettingsActivity.this,
						"An error has occurred. Please try again.",
						Toast.LENGTH_SHORT).show();
				myWebView.setVisibility(View.GONE);
				settings_llMain.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			LIST2.clear();
			// Clears the authorization pages from the WebView's back history.
			myWebView.clearHistory();
		}

		@Override
		protected List<String> doInBackground(final String... params) {
			Uri uri = Uri.parse(params[0]);
			// The verifier is the query parameter Twitter adds to the callback URL that the
			// WebView client caught.
			String verifier = uri.getQueryParameter("oauth_verifier");

			try {
				twitter4j.auth.AccessToken accessToken = twitter
						.getOAuthAccessToken(requestToken, verifier);

				// Tokens are saved before the user lookup, so from here on the account counts as
				// connected even if showUser fails.
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putString("oauth_token", accessToken.getToken());
				e.putString("oauth_token_secret", accessToken.getTokenSecret());
				e.commit();

				long userID = accessToken.getUserId();
				User user = twitter.showUser(userID);

				String country = "";
				if (getUserCountry(SettingsActivity.this) != null && !getUserCountry(SettingsActivity.this).equals("")) {
				    Locale loc = new Locale("", getUserCountry(SettingsActivity.this));
				    country = loc.getDisplayCountry(Locale.ENGLISH);
			     }

				twitter_username = user.getName();
				LIST2.add(String.valueOf(userID));
				LIST2.add(user.getName()); // full name, split into first
											// and last name afterwards
				LIST2.add(user.getOriginalProfileImageURL());
				LIST2.add(country);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return LIST2;
		}
	}

	/**
	 * Looks up the authenticated user by screen name with the static client and shows "Connected
	 * to" plus the user's name. If the lookup fails, the label reads "Connected to Twitter".
	 */
	public class GetTwitterData extends AsyncTask<Twitter, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			settings_connecttw_text.setText("Connected to " + result);
			settings_progressbar_tw.setVisibility(View.GONE);
			settings_connecttw_text.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			LIST2.clear();
			settings_progressbar_tw.setVisibility(View.VISIBLE);
			settings_connecttw_text.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Twitter... params) {
			try {
				twuser = twitter.showUser(twitter.getScreenName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// twuser is null only when no lookup has ever succeeded, and then the generic label
			// text is used.
			return twuser == null ? "Twitter" : twuser.getName();
		}
	}

	/**
	 * Asks the server to unlink Twitter, then always removes the stored tokens and resets the row.
	 * The row is disabled while the request runs, so it cannot be tapped again mid-request.
	 */
	public class disconnectTwitter extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			SharedPreferences.Editor e = mSharedPreferences.edit();
			e.remove("oauth_token");
			e.remove("oauth_token_secret");
			e.commit();

			settings_progressbar_tw.setVisibility(View.GONE);
			settings_connecttw_text.setVisibility(View.VISIBLE);
			settings_connecttw_text.setText("Connect with Twitter");
			settings_rl_twitter.setEnabled(true);
			Toast.makeText(SettingsActivity.this, "Disconnected from Twitter",
					Toast.LENGTH_SHORT).show();
			MainActivity main_tmp = MainActivity.getActivityInstance();
			if (main_tmp != null) {
				main_tmp.onRefreshNavigationSelected();
			}
		}

		@Override
		protected void onPreExecute() {
			settings_progressbar_tw.setVisibility(View.VISIBLE);
			settings_connecttw_text.setVisibility(View.GONE);
			settings_rl_twitter.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				array_user = new ArrayList<NameValuePair>();
				array_user.add(new BasicNameValuePair("userid", session_userid));
				// image_type_change is "yes" only when the current image comes from Twitter, the
				// account being unlinked.
				if (image_type.equals("facebook")) {
					array_user.add(new BasicNameValuePair("image_type_change",
							"no"));
				} else if (image_type.equals("twitter")) {
					array_user.add(new BasicNameValuePair("image_type_change",
							"yes"));
				} else {
					array_user.add(new BasicNameValuePair("image_type_change",
							"no"));
				}
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(disconnect_twitter,
						"POST", array_user);

				try {
					int success = json.getInt("success");
					Log.d("success", "" + success);
					if (success == 1) {
						Log.d("Disconnect", "success");
					} else {
						Log.d("Disconnect", "fail");
					}
				} catch (JSONException jEx) {
					Log.e("log_tag", "Error parsing data " + jEx.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The caller ignores the result; success is only logged.
			return null;
		}
	}

	/**
	 * Posts the unlink, then logs out locally whatever the server replied.
	 */
	public class Disconnect_Facebook extends
			AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			FacebookLogout();
			Toast.makeText(SettingsActivity.this,
					"Disconnected from Facebook", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			settings_progressbar_fb.setVisibility(View.VISIBLE);
			settings_connectfb_text.setVisibility(View.GONE);
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				array_user = new ArrayList<NameValuePair>();
				array_user.add(new BasicNameValuePair("userid", session_userid));
				// image_type_change is "no" only when the image comes from Twitter; Facebook or
				// any other type sends "yes".
				if (image_type.equals("twitter")) {
					array_user.add(new BasicNameValuePair("image_type_change",
							"no"));
				} else if (image_type.equals("facebook")) {
					array_user.add(new BasicNameValuePair("image_type_change",
							"yes"));
				} else {
					array_user.add(new BasicNameValuePair("image_type_change",
							"yes"));
				}
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(
						disconnect_facebook, "POST", array_user);

				try {
					json.getInt("success");
				} catch (JSONException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Links the Facebook profile on the server. A non-null result is the display name; null undoes
	 * the SDK login so the row returns to the disconnected state.
	 */
	public class Connect_Facebook extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			if (result == null) { // the server did not take the connection
				FacebookLogout();
				Toast.makeText(SettingsActivity.this, "An error occurred. Please try again",
						Toast.LENGTH_SHORT).show();
				return;
			}
			settings_connectfb_text.setText("Connected to " + result);
			SharedPreferences.Editor e = sharedPreferences.edit();
			// Records in the default preferences that a Facebook link exists.
			e.putBoolean("facebook_session", true);
			e.commit();
			settings_progressbar_fb.setVisibility(View.GONE);
			settings_connectfb_text.setVisibility(View.VISIBLE);
			Toast.makeText(SettingsActivity.this, "Connected to " + result,
					Toast.LENGTH_SHORT).show();
			// Refreshes MainActivity's navigation only if an instance is currently alive.
			MainActivity main_tmp = MainActivity.getActivityInstance();
			if (main_tmp != null) {
				main_tmp.onRefreshNavigationSelected();
			}
		}

		@Override
		protected void onPreExecute() {
			settings_progressbar_fb.setVisibility(View.VISIBLE);
			settings_connectfb_text.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			int success = 0;
			try {
				array_user = new ArrayList<NameValuePair>();
				array_user.add(new BasicNameValuePair("userid", session_userid));
				array_user.add(new BasicNameValuePair("fb_userid", params[1]));
				array_user.add(new BasicNameValuePair("firstname", params[2]));
				array_user.add(new BasicNameValuePair("lastname", params[3]));
				array_user.add(new BasicNameValuePair("birthday", params[4]));
				array_user.add(new BasicNameValuePair("gender", params[5]));
				array_user.add(new BasicNameValuePair("location", params[6]));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(connect_facebook,
						"POST", array_user);

				try {
					success = json.getInt("success");
					Log.d("success", "" + success);
				} catch (JSONException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns "first last", for example "Jo Smith", only for success 1. Any other code, a
			// missing field or a thrown request gives null.
			return success == 1 ? params[2] + " " + params[3] : null;
		}
	}

}
