/*
 * Stand-in for Audience Network's AdView: a plain banner of its size; a load answers on the main
 * looper, loaded with a placement id and INVALID_REQUEST without; a tap on it is a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String fPlacementId;
	private AdListener fListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		fPlacementId = placementId;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		float density = context.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (Math.max(adSize.getWidth(), 0) * density));
		setMinimumHeight((int) (adSize.getHeight() * density));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fListener != null) {
					fListener.onAdClicked(AdView.this);
				}
			}
		});
	}

	@Override
	public String getPlacementId() {
		return fPlacementId;
	}

	public void setAdListener(AdListener listener) {
		fListener = listener;
	}

	/**
	 * Any nonempty placement id loads; the real AdView fetches remotely and can get no fill.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (fListener == null) {
					return;
				}
				if (fPlacementId != null && fPlacementId.length() > 0) {
					fListener.onAdLoaded(AdView.this);
				} else {
					fListener.onError(AdView.this, AdError.INVALID_REQUEST);
				}
			}
		});
	}

	public void destroy() {
		fListener = null;
	}
}
