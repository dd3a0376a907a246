/*
 * Stand-in for Play services' AdvertisingIdClient: where Play services are there, the advertising
 * id and its limit flag are the device's settings advertising_id and limit_ad_tracking.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {
	public static final class Info {
		private final String fId;
		private final boolean fLimitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			fId = id;
			fLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return fId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return fLimitAdTracking;
		}
	}

	/**
	 * This stub has no main-thread check; Play services throws IllegalStateException when this is
	 * called on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
		int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (availability != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(availability);
		}
		return new Info(Settings.Secure.getString(context.getContentResolver(), "advertising_id"),
				Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0);
	}
}
