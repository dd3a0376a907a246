/*
 * Stand-in for Play services' GoogleApiAvailability: Play services are there when the package
 * com.google.android.gms is installed, and enabled.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return sInstance;
	}

	/**
	 * Skips the version check that the real one makes.
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		try {
			boolean enabled = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
			return enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
