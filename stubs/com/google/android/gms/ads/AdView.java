/*
 * Stand-in for Google Mobile Ads' AdView: a plain banner of its ad size that loads as AdResponder
 * says; a tap on it is a click that leaves the application.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
	private String fAdUnitId;
	private AdSize fAdSize;
	private AdListener fListener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fListener != null) {
					fListener.onAdLeftApplication();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		fAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		fAdSize = adSize;
	}

	public AdSize getAdSize() {
		return fAdSize;
	}

	public void setAdListener(AdListener listener) {
		fListener = listener;
	}

	/**
	 * A missing ad unit id fails the load here; the real AdView throws IllegalStateException.
	 */
	public void loadAd(AdRequest request) {
		setMinimumWidth(fAdSize.getWidthInPixels(getContext()));
		setMinimumHeight(fAdSize.getHeightInPixels(getContext()));
		AdResponder.load(getContext(), fAdUnitId, request, fListener, null);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		fListener = null;
	}
}
