/*
 * Holds process-wide state for every screen: one lazily created Volley queue, one analytics
 * tracker, and two values the news feed keeps in memory. getInstance relies on onCreate having
 * stored the instance, which Android does before any activity starts. Nothing here is persisted,
 * so the badge count and the flag reset when the process dies.
 */
package com.cysavio.android;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: one Volley queue for every screen, the analytics tracker and the badge state
 * that the news feed keeps while the app runs.
 */
public class AppController extends Application {

	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private Tracker mTracker;
	/**
	 * Starts as the string "0" on every process start.
	 */
	private String isPitchmanDone = "0";
	private int numBadges;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/**
	 * The queue is built on the first request. synchronized stops two threads from each building
	 * their own queue.
	 */
	public synchronized <T> void addToRequestQueue(Request<T> req) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue.add(req);
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}

	public String getIsPitchmanDone() {
		return isPitchmanDone;
	}

	public void setIsPitchmanDone(String isPitchmanDone) {
		this.isPitchmanDone = isPitchmanDone;
	}

	public int getNumBadges() {
		return numBadges;
	}

	public void setNumBadges(int numBadges) {
		this.numBadges = numBadges;
	}
}
