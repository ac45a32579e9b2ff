/*
 * Shows the terms-of-use text in the shared privacy-policy layout, with the action bar hidden. The
 * text and fonts are set in code, over the layout. Each time the screen comes to the front, it
 * sends a screen-view hit through the tracker that AppController holds.
 */
package com.cysavio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TermsOfUseActivity extends Activity {

	Tracker mTracker;

	Typeface RobotoLight, RobotoMedium;
	TextView mainTitle, mainPar1, mainPar2, guidelines_what1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.privacypolicy_layout);

		// The cast needs the app's application class to be AppController.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		// Fonts are loaded from the assets on every create, and a missing file throws.
		RobotoLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.otf");
		RobotoMedium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.otf");

		mainTitle = (TextView) findViewById(R.id.guidelines_maintitle);
		mainPar1 = (TextView) findViewById(R.id.guidelines_mainpar1);
		mainPar2 = (TextView) findViewById(R.id.guidelines_mainpar2);
		guidelines_what1 = (TextView) findViewById(R.id.guidelines_what1);

		// The code sets these texts and so overrides the layout's own.
		mainTitle.setText("Terms of Use");
		mainTitle.setTypeface(RobotoMedium);

		mainPar1.setText("By using Cysavio you agree to comply with and be bound by the following terms and conditions of use, which govern Cysavio's relationship with you and the provided services.\n" +
				"\nRespect other users and their goals, and follow the Guidelines.\n" +
				"\nAny submissions you make to Cysavio (including, but not limited to, leaving an idea or comments) may be modified, removed, transmitted and displayed by Cysavio.\n" +
				"\nCysavio may change these terms from time to time by updating this page.");
		mainPar2.setText("Android and Google Play Store are trademarks of Google Inc.\n" +
				"\nCopyright \u00a9 2015 Cysavio. All Rights Reserved.\n");

		mainPar1.setTypeface(RobotoLight);
		mainPar2.setTypeface(RobotoLight);
		// Only the font of this heading changes; its text stays as the layout has it.
		guidelines_what1.setTypeface(RobotoMedium);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume sends a hit on every return to this screen, not just the first. The null check
		// skips tracking without a tracker.
		if (mTracker != null) {
			mTracker.setScreenName("TermsOfUse");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
