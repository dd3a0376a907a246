/*
 * Stand-in for Google Mobile Ads' InterstitialAd: loads as AdResponder says; a show opens the ad
 * and closes it again.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Context fContext;
	private String fAdUnitId;
	private AdListener fListener;
	private boolean fLoaded;

	public InterstitialAd(Context context) {
		fContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		fAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		fListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdResponder.load(fContext, fAdUnitId, request, fListener, new AdResponder.Callback() {
			@Override
			public void onLoaded(boolean loaded) {
				fLoaded = loaded;
			}
		});
	}

	public boolean isLoaded() {
		return fLoaded;
	}

	/**
	 * This stub opens and closes the ad even when nothing is loaded; Google Mobile Ads shows
	 * nothing then.
	 */
	public void show() {
		fLoaded = false;
		fListener.onAdOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fListener.onAdClosed();
			}
		});
	}
}
