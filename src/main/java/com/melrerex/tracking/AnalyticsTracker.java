package com.melrerex.tracking;

import android.util.Log;

/**
 * Where screens report errors they caught and carried on from. No analytics service is joined to
 * this program, so the reports go to the device log.
 */
public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";
	private static AnalyticsTracker instance;

	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public void reportError(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
