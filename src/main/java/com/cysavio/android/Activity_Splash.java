package com.cysavio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
		if (session.isLoggedIn()) {
			startActivity(new Intent(this, MainActivity.class));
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
}
