/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd: loads as AdResponder says; a show opens, starts,
 * rewards one "coin" and closes.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdResponder;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Context fContext;
	private RewardedVideoAdListener fListener;
	private boolean fLoaded;

	public RewardedVideoAd(Context context) {
		fContext = context;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		fListener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		AdResponder.load(fContext, adUnitId, request, null, new AdResponder.Callback() {
			@Override
			public void onLoaded(boolean loaded) {
				fLoaded = loaded;
				if (loaded) {
					fListener.onRewardedVideoAdLoaded();
				} else {
					fListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isLoaded() {
		return fLoaded;
	}

	/**
	 * This stub runs every callback even when nothing is loaded; Google Mobile Ads shows nothing
	 * then and gives no reward.
	 */
	public void show() {
		fLoaded = false;
		fListener.onRewardedVideoAdOpened();
		fListener.onRewardedVideoStarted();
		fListener.onRewarded(new RewardItem() {
			@Override
			public String getType() {
				return "coin";
			}

			@Override
			public int getAmount() {
				return 1;
			}
		});
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fListener.onRewardedVideoAdClosed();
			}
		});
	}
}
