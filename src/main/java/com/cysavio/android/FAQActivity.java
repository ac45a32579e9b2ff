/*
 * Shows a fixed FAQ screen: onCreate hides the action bar, inflates the FAQ layout, looks up
 * eleven question and answer text views, fills them with hard-coded strings and applies Roboto
 * fonts, medium for the title and questions and light for the answers. onResume reports a screen
 * view named FAQActivity to the analytics tracker taken from the application object, and skips
 * reporting when no tracker is available. No state is kept beyond the view references, the tracker
 * and the typefaces.
 */
package com.cysavio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FAQActivity extends Activity{

	/**
	 * faq_qN and faq_aN form a pair: each question view goes with the answer view of the same
	 * number, and each is bound to the id of the same name in faq_layout.
	 */
	TextView mainTitle, faq_q1, faq_q2, faq_q3, faq_q4, faq_q5, faq_q6, faq_q7, faq_q8, faq_q9, faq_q10, faq_q11;
	TextView faq_a1, faq_a2, faq_a3, faq_a4, faq_a5, faq_a6, faq_a7, faq_a8, faq_a9, faq_a10, faq_a11;
	/**
	 * Obtained once in onCreate from the application and read on each onResume; it may be null,
	 * which onResume checks.
	 */
	Tracker mTracker;
	/**
	 * Built once per activity instance in onCreate and shared by every text view they style.
	 */
	Typeface RobotoLight;
	Typeface RobotoMedium;
	Typeface RobotoRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No Title bar
		this.getWindow().requestFeature(android.view.Window.FEATURE_ACTION_BAR);
		// The action bar feature is requested before setContentView, which Android requires;
		// getActionBar then returns that bar and it is hidden at once, leaving the layout's own
		// title view as the heading.
		getActionBar().hide();
		// Must come after requestFeature, and every findViewById below depends on this layout
		// being set.
		setContentView(R.layout.faq_layout);
		
		// The cast requires the running Application object to be an AppController, otherwise it
		// throws ClassCastException.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();

		// Each path must name a file under the app's assets folder, or createFromAsset fails.
		RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf");
		RobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.otf");
		RobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf");

		// findViewById returns null for an id missing from faq_layout, and the setText calls below
		// would then throw NullPointerException.
		mainTitle = (TextView) findViewById(R.id.faq_maintitle);
		faq_q1 = (TextView) findViewById(R.id.faq_q1);
		faq_q2 = (TextView) findViewById(R.id.faq_q2);
		faq_q3 = (TextView) findViewById(R.id.faq_q3);
		faq_q4 = (TextView) findViewById(R.id.faq_q4);
		faq_q5= (TextView) findViewById(R.id.faq_q5);
		faq_q6 = (TextView) findViewById(R.id.faq_q6);
		faq_q7 = (TextView) findViewById(R.id.faq_q7);
		faq_q8 = (TextView) findViewById(R.id.faq_q8);
		faq_q9 = (TextView) findViewById(R.id.faq_q9);
		faq_q10 = (TextView) findViewById(R.id.faq_q10);
		faq_q11 = (TextView) findViewById(R.id.faq_q11);

		faq_a1 = (TextView) findViewById(R.id.faq_a1);		
		faq_a2 = (TextView) findViewById(R.id.faq_a2);
		faq_a3 = (TextView) findViewById(R.id.faq_a3);
		faq_a4 = (TextView) findViewById(R.id.faq_a4);
		faq_a5 = (TextView) findViewById(R.id.faq_a5);
		faq_a6 = (TextView) findViewById(R.id.faq_a6);
		faq_a7 = (TextView) findViewById(R.id.faq_a7);
		faq_a8 = (TextView) findViewById(R.id.faq_a8);
		faq_a9 = (TextView) findViewById(R.id.faq_a9);
		faq_a10 = (TextView) findViewById(R.id.faq_a10);
		faq_a11= (TextView) findViewById(R.id.faq_a11);

		// Text set here replaces whatever text the layout gives these views.
		mainTitle.setText("Frequently Asked Questions");
		mainTitle.setTypeface(RobotoMedium);
		// Pairs are filled in numbered order; editing an entry means changing both strings with
		// the same number.
		faq_q1.setText("What is Cysavio?");
		faq_a1.setText("Cysavio is an app that provides a community for travelers and adventurers who believe " +
				"in the endless possibilities of life and would like to maintain a list of their goals " +
				"they want to do in their lives.");

		faq_q2.setText("What is the goal of a bucket list?");
		faq_a2.setText("The goal is to have a list reminding you every day of the things you want to do in" +
					" your life and never stop setting yourself targets, " +
						"not even when you grow old.");

		faq_q3.setText("What can I use Cysavio for?");
		faq_a3.setText("You can create and maintain a list of the things you want to do in your life. " +
				"You can find inspiration in the goals of other people and add their goals to your list. " +
				"You can follow other people if you think you share similar interests or if they are doing exciting goals. " +
				"You can also share your completed goals on Facebook or Twitter to brag to your friends and have more people to follow you!");
		faq_q4.setText("Can I upload images from the internet?");
		faq_a4.setText("You can, but only the ones you have the right or permission to use.");
		faq_q5.setText("Is there a limit as to how many buckets I can add to my list, or how many people I can follow?");
		faq_a5.setText("There is no limit. Cysavio is about achieving your goals in your life so why would we make restrictions?");
		faq_q6.setText("Can I add goals that I already achieved?");
		faq_a6.setText("Of course, you can! Like we said earlier, we don't make restrictions.");
		faq_q7.setText("Do I have to upload an image to my goals?");
		faq_a7.setText("No you don't, but we encourage you to do so. The more goals you add images to the more colorful your bucket list will be. "+
						"And the more colorful your bucket list is, the more people will see your profile, follow you and add your goals to their list.");
		faq_q8.setText("How are the goals and images organized on the DISCOVER screen?");
		faq_a8.setText("All goals are weighted by a complex algorithm. Among the factors there is the number of people added or completed a bucket, " +
						"and the activity of the user who added the bucket also plays a role. " +
						"The displayed image is always the image added by the last person. " +
						"So e.g. if there is already a goal with the title of 'Visit Venice' with an image and you click on it, " +
						"you will be taken to the Bucket profile of the last user who added that image. " +
						"If you add this goals to your bucketlist and upload an image then your image will be displayed on the DISCOVER screen " +
						"and when people click on the Visit Venice goal, they will be taken to the Bucket profile of your Visit Venice bucket and " +
						"they will see Your profile!");
		faq_q9.setText("How are the people sorted in the follow lists?");
		faq_a9.setText("People are sorted by activity rate. The more you interact in the app, the more goals you add to your list, the more you complete, " +
						"like, the more people you follow and the more people who follow your determine your place in the lists. So the more active you are, " +
						"the more people will see you and follow you.");
		faq_q10.setText("Can you remove goals or users without notifying them first?");
		faq_a10.setText("We will remove all goals we consider spam and may block users who spam the application."+
						" E.g. if you create 3 goals with the titles Visit Venice, Visit Venice in Winter, Visit Venice in Summer then we will either contact you first to remove two goals, " +
						"or remove them and contact you after that. This is always decided by the level of spamming. Please don't spam and " +
						"respect others by not creating redundant or ambigous goals.");
		faq_q11.setText("Are you planning to add more features?");
		faq_a11.setText("Of course we do! There will be a worldmap, leaderboard, comment option and many new features soon!");
		
		// Questions share the medium weight so they stand apart from the light-weight answers set
		// below.
		faq_q1.setTypeface(RobotoMedium);
		faq_q2.setTypeface(RobotoMedium);
		faq_q3.setTypeface(RobotoMedium);
		faq_q4.setTypeface(RobotoMedium);
		faq_q5.setTypeface(RobotoMedium);
		faq_q6.setTypeface(RobotoMedium);
		faq_q7.setTypeface(RobotoMedium);
		faq_q8.setTypeface(RobotoMedium);
		faq_q9.setTypeface(RobotoMedium);
		faq_q10.setTypeface(RobotoMedium);
		faq_q11.setTypeface(RobotoMedium);
		
		faq_a1.setTypeface(RobotoLight);
		faq_a2.setTypeface(RobotoLight);
		faq_a3.setTypeface(RobotoLight);
		faq_a4.setTypeface(RobotoLight);
		faq_a5.setTypeface(RobotoLight);
		faq_a6.setTypeface(RobotoLight);
		faq_a7.setTypeface(RobotoLight);
		faq_a8.setTypeface(RobotoLight);
		faq_a9.setTypeface(RobotoLight);
		faq_a10.setTypeface(RobotoLight);
		faq_a11.setTypeface(RobotoLight);



	}

	/**
	 * Adds nothing beyond the superclass; the screen-view hit is sent from onResume, which runs on
	 * every return to the foreground.
	 */
	@Override                                                                   
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onStop() {
		super.onStop();




	}

	@Override
	public void onResume() {
		   super.onResume();
		   // With no tracker the screen view is skipped rather than failing.
		   if (mTracker != null){
		    // The screen name is set on the tracker before the hit is built, so the view is
		    // recorded under FAQActivity.
		    mTracker.setScreenName("FAQActivity");
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		    // Advertising id collection is switched on after the hit is sent, on every resume.
		    mTracker.enableAdvertisingIdCollection(true);
		   }
		}
}
