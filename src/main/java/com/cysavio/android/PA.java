package com.cysavio.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.widget.TextView;

public class PA extends Activity {
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	public void setActionBarTitle() {

		SpannableString s = new SpannableString("My Profile");
		// Range 0 to 2 covers "My" in the regular face. Range 2 to the end covers " Profile" in
		// bold. With exclusive-exclusive spans, text inserted at the edges gets neither face.
		s.setSpan(new TypefaceSpan(this, "BebasNeue Regular.otf"), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new TypefaceSpan(this, "BebasNeue Bold.otf"), 2, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		actionBar = getActionBar();
		actionBar.setTitle(s);

		// getIdentifier returns 0 when the platform has no action_bar_title id. findViewById can
		// still return null, so both checks guard the styling.
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				// setTextSize(float) is in scaled pixels, so this is 26sp.
				title.setTextSize(26);
			}
		}

	}
}
