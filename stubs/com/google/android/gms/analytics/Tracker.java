/*
 * Stand-in for Play services' Tracker: a hit is logged with the tracker's id, app and screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String fTrackingId;
	private String fAppName;
	private String fScreenName;

	Tracker(String trackingId) {
		fTrackingId = trackingId;
	}

	public void setAppName(String appName) {
		fAppName = appName;
	}

	public void setScreenName(String screenName) {
		fScreenName = screenName;
	}

	/**
	 * These settings are dropped in this stub; Play services applies them to later hits.
	 */
	public void setSessionTimeout(long seconds) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void setSampleRate(double sampleRate) {
	}

	public void send(Map<String, String> hit) {
		Log.i("GoogleAnalytics", "tid=" + fTrackingId + " an=" + fAppName + " cd=" + fScreenName + " " + hit);
	}
}
