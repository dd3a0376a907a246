/*
 * Stand-in for Play services' GoogleApiClient: a client that is built with its APIs and is not
 * connected until connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	private boolean fConnected;

	public boolean isConnected() {
		return fConnected;
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Object api, Object options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
