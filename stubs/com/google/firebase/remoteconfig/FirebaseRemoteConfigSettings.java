/*
 * Stand-in for Firebase's FirebaseRemoteConfigSettings.
 */
package com.google.firebase.remoteconfig;

/**
 * Keeps only the developer-mode flag, which no fetch here reads.
 */
public class FirebaseRemoteConfigSettings {
	private final boolean fDeveloperModeEnabled;

	private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
		fDeveloperModeEnabled = developerModeEnabled;
	}

	public boolean isDeveloperModeEnabled() {
		return fDeveloperModeEnabled;
	}

	public static class Builder {
		private boolean fDeveloperModeEnabled;

		public Builder setDeveloperModeEnabled(boolean enabled) {
			fDeveloperModeEnabled = enabled;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(fDeveloperModeEnabled);
		}
	}
}
