package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the analytics tracker (not served): counts the activities it was told are started. */
public class EasyTracker {
	private static final EasyTracker mInstance = new EasyTracker();
	private int mStarted = 0;

	public static EasyTracker getInstance() {
		return mInstance;
	}

	/**
	 * Only counts and logs, unlike the real EasyTracker, which may report the activity to Google
	 * Analytics as a screen view.
	 */
	public void activityStart(Activity act) {
		mStarted++;
		Log.i("EasyTracker", "activityStart " + act.getLocalClassName() + ", active: " + mStarted);
	}

	public void activityStop(Activity act) {
		mStarted--;
		Log.i("EasyTracker", "activityStop " + act.getLocalClassName() + ", active: " + mStarted);
	}
}
