/*
 * Stand-in for Google Mobile Ads' MobileAds: initialization and the app's audio settings are
 * logged; the rewarded video ad is one instance.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	private static RewardedVideoAd sRewardedVideoAd;

	public static final class Settings {
		private String fTrackingId;
		private boolean fGoogleAnalyticsEnabled;

		public Settings setTrackingId(String trackingId) {
			fTrackingId = trackingId;
			return this;
		}

		public Settings setGoogleAnalyticsEnabled(boolean enabled) {
			fGoogleAnalyticsEnabled = enabled;
			return this;
		}

		@Override
		public String toString() {
			return "trackingId=" + fTrackingId + " googleAnalyticsEnabled=" + fGoogleAnalyticsEnabled;
		}
	}

	public static void initialize(Context context) {
		Log.i("Ads", "Mobile Ads initialized");
	}

	public static void initialize(Context context, String applicationCode, Settings settings) {
		Log.i("Ads", "Mobile Ads initialized for " + applicationCode + " with " + settings);
	}

	/**
	 * This is only logged; Google Mobile Ads applies the setting to the audio of later video ads.
	 */
	public static void setAppMuted(boolean muted) {
		Log.i("Ads", "appMuted=" + muted);
	}

	public static void setAppVolume(float volume) {
		Log.i("Ads", "appVolume=" + volume);
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (sRewardedVideoAd == null) {
			sRewardedVideoAd = new RewardedVideoAd(context);
		}
		return sRewardedVideoAd;
	}
}
