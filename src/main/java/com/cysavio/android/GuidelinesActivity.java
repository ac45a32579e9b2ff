/*
 * Shows a fixed community guidelines screen: onCreate hides the action bar, inflates the
 * guidelines layout, fills a title, three paragraphs and two section headings with hard-coded
 * text, and styles headings in Roboto Medium and paragraphs in Roboto Light. onResume sends a
 * screen view named GuidelinesActivity to the application's analytics tracker when one exists.
 */
package com.cysavio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GuidelinesActivity extends Activity{

	/**
	 * mainPar1 is the introduction, while guidelines_what1 heads mainPar2 and guidelines_what2
	 * heads mainPar3; each is bound to the id of the same name in guidelines_layout.
	 */
	TextView mainTitle, mainPar1, mainPar2, mainPar3, guidelines_what1, guidelines_what2;
	/**
	 * Taken from the application in onCreate; may be null, which onResume checks.
	 */
	Tracker mTracker;
	Typeface RobotoLight;
	Typeface RobotoMedium;
	Typeface RobotoRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No Title bar
		this.getWindow().requestFeature(android.view.Window.FEATURE_ACTION_BAR);
		// requestFeature above must run before setContentView; the requested bar is then hidden so
		// the layout's title view is the only heading.
		getActionBar().hide();
		setContentView(R.layout.guidelines_layout);
		
		// Requires the running Application object to be an AppController, or the cast throws
		// ClassCastException.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		// Each path must name a file in the app's assets, or createFromAsset fails.
		RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf");
		RobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.otf");
		RobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf");

		// An id missing from guidelines_layout yields null here and a NullPointerException at the
		// setText calls below.
		mainTitle = (TextView) findViewById(R.id.guidelines_maintitle);
		mainPar1 = (TextView) findViewById(R.id.guidelines_mainpar1);
		mainPar2 = (TextView) findViewById(R.id.guidelines_mainpar2);
		mainPar3 = (TextView) findViewById(R.id.guidelines_mainpar3);
		guidelines_what1 = (TextView) findViewById(R.id.guidelines_what1);		
		guidelines_what2 = (TextView) findViewById(R.id.guidelines_what2);

		mainTitle.setText("Guidelines");
		mainTitle.setTypeface(RobotoMedium);
		
		// Embedded \n characters give blank lines between paragraphs, since a plain TextView keeps
		// newlines as written.
		mainPar1.setText("Cysavio is an app that provides a community for travelers and adventurers who believe in the endless possibilities of life and would like to maintain a list of their goals they want to do in their lives.\n\nThere are some rules to respect each other and maintain the high quality of Cysavio.\n");
		guidelines_what1.setText("WHAT TO DO");
		
		mainPar2.setText("Create a real bucket list. Add only goals that need time, money, knowledge, persistence or other things to be achieved. Make your bucket list exciting and interesting for others." +
				"\n\nOnce you achieved a goal, try to add as many information to your goals as possible. Set when and where it happened and add your experiences or tips so others could gain help from it." +
				"\n\nRespect other users and their goals. We are different. What it may be easy for you to achieve may be very hard for someone else living on the other side of the world.\n");
		guidelines_what2.setText("WHAT NOT TO DO");
		
		mainPar3.setText("Don't create ambiguos or redundant goals just to have a bigger list! Spamming is neither tolerated by fellow people nor by us." +
				"\n\nDon't create goals that can be done by anyone! What's the point in that? Going to the cinema has no place on a bucket list, but Climbing the Kilimanjaro, Wakeboarding or Running a marathon does." +
				" If you fill your bucket list with boring goals no one will follow you." +
				"\n\nDon't lie! Do not add fake goals to your bucket list just to have a bigger list! People will report you and you may be banned." +
				"\n\nDon't upload low quality photos! Cysavio was created to be a beautiful, inspiring source of the things we want to do in our lives." +
				" Please don't ruin this experience by uploading blurred or noisy images. These photos may be removed by us." +
				"\n\nDon't harass, threaten or indimidate people. Accept that people have jobs or money to achieve things that may seem impossible for you. Support these people and they will support you." +
				"\n\nDon't spam. Please, don't spam."+
				"\n\nThank you,\nThe Cysavio Team");
		
		// Body paragraphs use the light weight and the two section headings the medium weight.
		mainPar1.setTypeface(RobotoLight);
		mainPar2.setTypeface(RobotoLight);
		mainPar3.setTypeface(RobotoLight);
		guidelines_what1.setTypeface(RobotoMedium);
		guidelines_what2.setTypeface(RobotoMedium);

	}        

	/**
	 * Only delegates to the superclass; reporting happens in onResume instead.
	 */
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
		   super.onResume();
		   // A null tracker skips the screen view instead of failing.
		   if (mTracker != null){
		    // Set before building the hit so the view is recorded under GuidelinesActivity.
		    mTracker.setScreenName("GuidelinesActivity");
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		    mTracker.enableAdvertisingIdCollection(true);
		   }
		}

}
