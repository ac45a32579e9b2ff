/*
 * Shows a fixed privacy-policy screen. onCreate hides the action bar, inflates the layout, loads
 * three Roboto faces from assets and fills two text views with hard-coded policy and attribution
 * text. onResume then reports a screen view named PrivacyPolicy to the shared analytics Tracker
 * taken from the application object, so a view is counted on every return to the foreground, not
 * only on first creation.
 */
package com.cysavio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PrivacyPolicyActivity extends Activity{

	Tracker mTracker;
	
	Typeface RobotoLight, RobotoMedium, RobotoRegular;
	TextView mainTitle, mainPar1, mainPar2, mainPar3, guidelines_what1, guidelines_what2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because the framework throws if a
		// window feature is requested after content is added; that is why the layout is inflated
		// only after the bar is hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.privacypolicy_layout);

		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		// The cast assumes the application class declared in the manifest is AppController; any
		// other class makes this screen fail with ClassCastException.
		mTracker = application.getDefaultTracker();
		
		// createFromAsset throws if the named file is not in the assets folder, so these paths
		// must match the font files shipped with the app.
		RobotoLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf");
		RobotoMedium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.otf");
		RobotoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.otf");
		
		// Each lookup returns null if the id is missing from privacypolicy_layout, and the setText
		// and setTypeface calls below would then throw NullPointerException.
		mainTitle = (TextView) findViewById(R.id.guidelines_maintitle);
		mainPar1 = (TextView) findViewById(R.id.guidelines_mainpar1);
		mainPar2 = (TextView) findViewById(R.id.guidelines_mainpar2);
		mainPar3 = (TextView) findViewById(R.id.guidelines_mainpar3);
		guidelines_what1 = (TextView) findViewById(R.id.guidelines_what1);
		guidelines_what2 = (TextView) findViewById(R.id.guidelines_what2);
		
		mainTitle.setText("Privacy Policy");
		mainTitle.setTypeface(RobotoMedium);
				
		mainPar1.setText("By using Cysavio you agree to comply with and be bound by the following terms and conditions of use, which govern Cysavio's relationship with you and the provided services.\n" +
				"\n" +
				"We will not sell, distribute or lease your personal information to third-parties unless we are required by law to do so.\n"+
				"\nWe may collect the following information:\n" +
				"\n- contact information including your email address" +
				"\n- demographic information" +
				"\n- operating system version"+
				"\n- device model" +
				"\n- network operator name" +
				"\n- personal data you authorized to commit to Cysavio\n"+
				"\nWe use this information to improve our services.\n"+
				"\nWe do not store a history of user information. Once you modify your user information, your previous data stored in our databases is rewritten to the updated information.\n"+
				"\nWe do not share your Personally Identifiable Information with anyone under any circumstances, unless we are\n"+
				"\n1. permitted or required by the law" +
				"\n2. trying to protect against or prevent actual or potential fraud or unauthorized transactions" +
				"\n3. investigating fraud which has already taken place\n"+
				"\nAny submissions you make to Cysavio (including, but not limited to, leaving an idea or comments) may be modified, removed, transmitted and displayed by Cysavio.\n"+
				"\nCysavio may change this policy from time to time by updating this page.\n"+
				"\nThis policy is effective from March 25th, 2015.");
		mainPar2.setText("Android and Google Play Store are trademarks of Google Inc.\n" +
				"\nCysavio uses Google AnalyticsTM to anonymously track and report user activity inside this application. " +
				"This helps us to improve the application in further versions.\n"+
				"\n"+
				"\nCopyright \u00a9 2015 Cysavio. All Rights Reserved.\n");
		
		// mainPar3 and guidelines_what2 are looked up but never given text or a typeface, so they
		// keep whatever the layout defines.
		mainPar1.setTypeface(RobotoLight);
		mainPar2.setTypeface(RobotoLight);
		guidelines_what1.setTypeface(RobotoMedium);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set screen name.
		if (mTracker != null) {
			mTracker.setScreenName("PrivacyPolicy");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			mTracker.enableAdvertisingIdCollection(true);
		}
	}

}
