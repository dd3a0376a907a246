/*
 * Part of the Google Mobile Ads stand-in: a load answers on the main looper, loaded when the
 * request names an ad unit and the invalid-request failure when it does not.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AdResponder {
	public interface Callback {
		void onLoaded(boolean loaded);
	}

	public static void load(Context context, final String adUnitId, AdRequest request, final AdListener listener,
			final Callback callback) {
		Log.i("Ads", "Loading " + (request.isTestDevice(context) ? "a test ad" : "an ad") + " for " + adUnitId
				+ " with keywords " + request.getKeywords());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean loaded = adUnitId != null && adUnitId.length() > 0;
				if (callback != null) {
					callback.onLoaded(loaded);
				}
				if (listener != null) {
					if (loaded) {
						listener.onAdLoaded();
					} else {
						listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
					}
				}
			}
		});
	}
}
