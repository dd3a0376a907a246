/*
 * Stand-in for Audience Network's AdSettings: the settings are logged.
 */
package com.facebook.ads;

import android.util.Log;

import java.util.Collection;

/**
 * Nothing is stored, so unlike Audience Network these calls change no later ad request.
 */
public class AdSettings {
	private static void log(String setting, Object value) {
		Log.i("AdSettings", setting + "=" + value);
	}

	public static void addTestDevices(Collection<String> deviceHashes) {
		log("testDevices", deviceHashes);
	}

	public static void setIsChildDirected(boolean isChildDirected) {
		log("isChildDirected", isChildDirected);
	}

	public static void setVideoAutoplay(boolean videoAutoplay) {
		log("videoAutoplay", videoAutoplay);
	}

	public static void setMediationService(String mediationService) {
		log("mediationService", mediationService);
	}

	public static void setUrlPrefix(String urlPrefix) {
		log("urlPrefix", urlPrefix);
	}
}
