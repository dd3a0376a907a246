/*
 * Stand-in for Play services' GoogleApiClient: a client that is built with its APIs and connects
 * when Play services are available on the device.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {
	private final Context fContext;
	private boolean fConnected;

	private GoogleApiClient(Context context) {
		fContext = context;
	}

	/**
	 * Connects at once here; the real connect is asynchronous.
	 */
	public void connect() {
		fConnected = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(fContext) == ConnectionResult.SUCCESS;
	}

	public boolean isConnected() {
		return fConnected;
	}

	public static final class Builder {
		private final Context fContext;

		public Builder(Context context) {
			fContext = context;
		}

		public Builder addApi(Object api, Object options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(fContext);
		}
	}
}
