/*
 * Stand-in for Play services' GoogleAnalytics: makes trackers; hits are logged as they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Only logs; the real one sends queued hits.
	 */
	public void dispatchLocalHits() {
		Log.i("GoogleAnalytics", "dispatched");
	}
}
