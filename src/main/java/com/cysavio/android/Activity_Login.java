/*
 * Signs a user in by posting an email and password to a login endpoint, and offers a dialog that
 * posts an email to a password-reset endpoint. The sign-in click handler checks connectivity
 * through CheckNetwork, validates both fields and starts CheckPassword. CheckPassword's background
 * step fills the shared userid field. Its UI step then either shows an error or stores the id
 * through SessionManager and opens MainActivity. The forgot-password dialog validates its own
 * email field and runs ForgotPass, which maps the server's numeric success code to a message; both
 * tasks send their requests through JSONParser.
 */
package com.cysavio.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends Activity
{
	Button btn_login, btn_forgotpassword;
	/**
	 * POST target for CheckPassword, which sends the fields email and password.
	 */
	private static String login = "https://www.appserver.example/BucketList/login.php";
	ArrayList<NameValuePair> arr_forgotpass;
	List<NameValuePair> array_user;
	/**
	 * Set false only when the password is under three characters, and true when both length checks
	 * pass; CheckPassword starts only when this and go_email are both true.
	 */
	boolean go_password = false;
	EditText et_email;
	EditText et_password;
	Dialog dialog_forgotpassword;
	/**
	 * POST target for ForgotPass, which sends a single email field.
	 */
	private String forgot_password = "https://www.appserver.example/BucketList/forgot_password.php";
	/**
	 * Written by CheckPassword's background step: the server id on success 1, empty on any other
	 * success code, and null when the request or parsing throws.
	 */
	String userid = "";
	ProgressBar signin_progressbar;
	public String email = null;
	public String accountName = null;
	private static final int REQUEST_CODE_EMAIL = 1;
	SharedPreferences sharedPreferences;
	String session_userid;
	SessionManager session;
	boolean go_email;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Kept so CheckPassword can create the login session once the server returns an id.
		session = new SessionManager(getApplicationContext());

		btn_login = (Button) findViewById(R.id.btn_signin);
		btn_forgotpassword = (Button) findViewById(R.id.btn_forgotpassword);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);

		et_email.setTypeface(Typeface
				.createFromAsset(this.getAssets(), "fonts/Roboto-Light.otf"));
		et_password
				.setTypeface(Typeface.createFromAsset(this.getAssets(),
						"fonts/Roboto-Light.otf"));
		btn_forgotpassword.setTypeface(Typeface.createFromAsset(this
				.getAssets(), "fonts/Roboto-Light.otf"));
		btn_login.setTypeface(Typeface.createFromAsset(this
				.getAssets(), "fonts/Roboto-Light.otf"));

		signin_progressbar = (ProgressBar) findViewById(R.id.signin_progressbar);
		signin_progressbar.setVisibility(View.GONE);

		// Pre-fill the email field from the device accounts
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Every account is checked, so when several names look like email addresses, the last
		// matching one stays in the field.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts)
		{
			if (emailPattern.matcher(account.name).matches())
			{
				et_email.setText(account.name);
			}
		}

		btn_forgotpassword.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new dialog is built on each click; the field keeps the latest one so
				// ForgotPass can dismiss it when it finishes.
				dialog_forgotpassword = new Dialog(Activity_Login.this);
				dialog_forgotpassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_forgotpassword.setContentView(R.layout.dialog_forgotpassword);
				dialog_forgotpassword.setCancelable(true);

				TextView tv_changepassword = (TextView) dialog_forgotpassword
				.findViewById(R.id.tv_changepassword);
				Button btn_cancel = (Button) dialog_forgotpassword
				.findViewById(R.id.btn_cancel);
				Button btn_send = (Button) dialog_forgotpassword
				.findViewById(R.id.btn_send);
				// This local et_email shadows the activity field, so the send handler reads the
				// dialog's input, not the sign-in form.
				final EditText et_email = (EditText) dialog_forgotpassword
				.findViewById(R.id.et_youremail);
				CheckBox cb_showpassword = (CheckBox) dialog_forgotpassword
				.findViewById(R.id.cb_showpassword);

				tv_changepassword.setTypeface(Typeface.createFromAsset(
				Activity_Login.this.getAssets(), "fonts/Roboto-Regular.otf"));
				et_email.setTypeface(Typeface.createFromAsset(Activity_Login.this
				.getAssets(), "fonts/Roboto-Light.otf"));
				btn_cancel.setTypeface(Typeface.createFromAsset(
				Activity_Login.this.getAssets(), "fonts/Roboto-Light.otf"));
				btn_send.setTypeface(Typeface.createFromAsset(
				Activity_Login.this.getAssets(), "fonts/Roboto-Bold.otf"));

				btn_send.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// isValidEmail rejects empty text before any network check is made.
						if (isValidEmail(et_email.getText().toString()))
						{
							boolean isnetavailable = CheckNetwork
							.isInternetAvailable(Activity_Login.this);
							if (isnetavailable)
							{
								// The address reaches ForgotPass as args[0].
								new ForgotPass()
								.execute(et_email.getText().toString());
							}
							else
							{
								Toast.makeText(getApplicationContext(),
								"Please check your internet connection",
								Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(),
							"Please enter a valid email address",
							Toast.LENGTH_SHORT).show();
						}
					}
				});

				btn_cancel.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog_forgotpassword.dismiss();
					}
				});

				dialog_forgotpassword.show();
			}

		});

		btn_login.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				boolean isnetavailable = CheckNetwork
						.isInternetAvailable(Activity_Login.this);
				if (isnetavailable)
				{
					// These are an if-else chain, so only the first failing length check shows a
					// toast.
					if (et_email.getText().toString().length() < 3)
					{
						Toast.makeText(getApplicationContext(),
								"Email must be 3 characters or more",
								Toast.LENGTH_SHORT).show();
						go_email = false;
					}
					else if (et_password.getText().toString().length() < 3)
					{
						Toast.makeText(getApplicationContext(),
								"Password must be 3 characters or more",
								Toast.LENGTH_SHORT).show();
						go_password = false;
					}
					else
					{
						go_email = true;
						go_password = true;
					}

					Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
					Matcher m = p.matcher(et_email.getText().toString());

					if (!m.matches())
					{
						Toast.makeText(getApplicationContext(),
								"Please enter a valid email address",
								Toast.LENGTH_SHORT).show();
						go_email = false;
					}
					else if (et_email.getText().toString().length() > 50)
					{
						Toast.makeText(getApplicationContext(),
								"Type a shorter email address",
								Toast.LENGTH_SHORT).show();
						go_email = false;
					}
					else
					{
						go_email = true;
					}

					if (go_email && go_password)
					{
						new CheckPassword().execute();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"Please check your internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Posts one email address and returns the server's success code, or 0 when the request or
	 * parsing throws.
	 */
	public class ForgotPass extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			// The list is recreated on the UI thread before each run, so each request carries only
			// the one email pair.
			arr_forgotpass = new ArrayList<NameValuePair>();
		}

		protected Integer doInBackground(String... args)
		{
			Integer success = 0;

			try
			{
				arr_forgotpass.add(new BasicNameValuePair("email", args[0]));
				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(forgot_password,
						"POST", arr_forgotpass);
				try
				{

					// If makeHttpRequest gives back null, this throws into the outer catch, and
					// success stays 0.
					success = json.getInt("success");

				}
				catch (JSONException e)
				{
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Code 1 means the mail was sent, 2 means the email is unknown and 4 means sending
			// failed. The dialog stays open for 2 and 4 so the user can retry, while any other
			// value, including 0, closes it.
			if (result == 1)
			{
				Toast.makeText(getApplicationContext(),
						"We sent you an email with your new password.",
						Toast.LENGTH_LONG).show();
				dialog_forgotpassword.dismiss();
			}
			else if (result == 2)
			{
				Toast.makeText(getApplicationContext(),
						"We couldn't find that email in our database.",
						Toast.LENGTH_LONG).show();
			}
			else if (result == 4)
			{
				Toast.makeText(getApplicationContext(),
						"There was an error sending the email. Weak network maybe?",
						Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						"An error has occurred.", Toast.LENGTH_SHORT).show();
				dialog_forgotpassword.dismiss();
			}

		}

	}

	/**
	 * Posts the sign-in fields and returns the user id, an empty string for rejected credentials,
	 * or null on failure.
	 */
	public class CheckPassword extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			// Hiding the button while the request runs keeps a second click from starting another
			// task.
			signin_progressbar.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.GONE);
		}

		protected String doInBackground(Void... v)
		{
			try
			{

				// The request body is built from the current text of both sign-in fields.
				array_user = new ArrayList<NameValuePair>();
				array_user.add(new BasicNameValuePair("email", et_email
						.getText().toString()));

				array_user.add(new BasicNameValuePair("password", et_password
						.getText().toString()));

				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(login, "POST",
						array_user);
				int success;
				try
				{

					success = json.getInt("success");

					if (success == 1)
					{
						// The id is read only when success is 1; for any other code userid is
						// cleared to empty.
						userid = json.getString("id");
					}
					else
					{
						userid = "";
					}
				}
				catch (JSONException e)
				{
					Log.e("log_tag", "Error parsing data " + e.toString());
					userid = null;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				userid = null;
			}
			// When the request or parsing throws, userid is null.
			return userid;
		}

		@Override
		protected void onPostExecute(String result)
		{
			signin_progressbar.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			// A null result means the request or parsing threw; an empty one means the server did
			// not answer with success 1.
			if (result == null)
			{
				Toast.makeText(getApplicationContext(),
						"Something went wrong. Maybe bad network reception?", Toast.LENGTH_SHORT)
						.show();
			}
			else if (result == "" && result.equals(""))
			{
				Toast.makeText(getApplicationContext(),
						"Email or password is wrong", Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				// Any other string is taken as the user id and stored in the session. MainActivity
				// is then started with CLEAR_TOP while this activity finishes, so back does not
				// return to the login screen.
				session.createLoginSession(result);
				Intent intent = new Intent(Activity_Login.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Writes one string under the given key to the default SharedPreferences, saving it
	 * synchronously with commit.
	 */
	public void SaveSessionUserID(String id, String value)
	{
		sharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sharedPreferences.edit();
		editor.putString(id, value);
		editor.commit();

	}

	@Override
	public void onBackPressed()
	{
		// Back goes to the splash activity, with CLEAR_TOP, rather than leaving the app, and this
		// activity finishes.
		Intent start_splash = new Intent(getApplicationContext(), Activity_Splash.class);
		start_splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(start_splash);
		finish();
	}
	
	/**
	 * Returns false for null or empty input, otherwise whether the whole text matches Android's
	 * EMAIL_ADDRESS pattern; being static, it needs no activity instance.
	 */
	public final static boolean isValidEmail(CharSequence target)
	{
		if (TextUtils.isEmpty(target))
		{
			return false;
		}
		else
		{
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
			.matches();
		}
	}
}
