/*
 * Decides where the app opens from the stored session. A signed-in user goes straight to
 * MainActivity, and then to a screen named by a tapped notification, if any. The recurring
 * background alarm is also scheduled here, unless the user switched push notifications off. Anyone
 * not signed in stays on this screen and can go to Activity_Login.
 */
package com.cysavio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * The app's start: a signed-in user goes on to the main screen, anybody else sees the Sign in
 * button.
 */
public class Activity_Splash extends Activity {

	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionManager(getApplicationContext());
		// The launch time is written before the branch, so both signed-in and signed-out starts
		// record it.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putLong("timeOfLastLaunch", System.currentTimeMillis()).commit();
		if (session.isLoggedIn()) {
			// The default of 1 means the alarm is scheduled whenever the preference was never
			// stored.
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("statusPushNotifications", 1) == 1) {
				BackgroundDataServiceReceiver.setRecurringAlarm(getApplicationContext());
			}
			// MainActivity starts first and the jump screen after it, so Back from the jump screen
			// lands on the main screen.
			startActivity(new Intent(this, MainActivity.class));
			Intent jump = notificationJump(getIntent());
			if (jump != null) {
				startActivity(jump);
			}
			// finish() takes the splash off the back stack, and return skips the sign-in layout.
			finish();
			return;
		}
		setContentView(R.layout.activity_splash);
		Button btn_signin = (Button) findViewById(R.id.btn_splash_signin);
		btn_signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Splash.this, Activity_Login.class));
			}
		});
	}

	/** The screen that a notification names in "notification_jump", or null. */
	private Intent notificationJump(Intent notification) {
		// A missing extra gives null, and calling equals on the literals makes null match no case.
		String jump = notification.getStringExtra("notification_jump");
		if ("yourprofile".equals(jump)) {
			// The profile and bucket screens read ids that the notification carries itself. A
			// missing id is passed on as null.
			return new Intent(this, YourProfileActivity.class).putExtra("userid", notification.getStringExtra("userid"));
		} else if ("followers".equals(jump)) {
			return new Intent(this, Followers.class);
		} else if ("bucketprofile_WhenAnyoneCompletesOwnBucket".equals(jump)) {
			return new Intent(this, BucketProfileActivity.class).putExtra("bucketid", notification.getStringExtra("bucketid"))
					.putExtra("userid", notification.getStringExtra("userid"));
		} else if ("bucketprofile_WhenAnyoneInvitesToCrew".equals(jump)) {
			return new Intent(this, CrewChatActivity.class).putExtra("crewid", notification.getStringExtra("crewid"));
		}
		return null;
	}
}
