/*
 * Stand-in for Firebase's FirebaseRemoteConfigInfo: the settings in force.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
	private final FirebaseRemoteConfigSettings fSettings;

	FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
		fSettings = settings;
	}

	public FirebaseRemoteConfigSettings getConfigSettings() {
		return fSettings;
	}
}
