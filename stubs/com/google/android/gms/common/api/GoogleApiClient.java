/*
 * Stand-in for Play services' GoogleApiClient: a client that is built with its APIs; with no
 * Google service to reach, it never connects.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	public boolean isConnected() {
		return false;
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
