/*
 * Stand-in for Audience Network's InterstitialAd: a load answers on the main looper, loaded with a
 * placement id and INVALID_REQUEST without; a show displays the ad and dismisses it again.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String fPlacementId;
	private InterstitialAdListener fListener;
	private boolean fLoaded;

	public InterstitialAd(Context context, String placementId) {
		fPlacementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return fPlacementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		fListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fLoaded = fPlacementId != null && fPlacementId.length() > 0;
				if (fLoaded) {
					fListener.onAdLoaded(InterstitialAd.this);
				} else {
					fListener.onError(InterstitialAd.this, AdError.INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return fLoaded;
	}

	/**
	 * Dismissed right away here, while in the real SDK the user closes it.
	 */
	public void show() {
		fLoaded = false;
		fListener.onInterstitialDisplayed(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fListener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
	}
}
