/*
 * Stand-in for Google Mobile Ads' AdSize: the banner sizes in dp; SMART_BANNER spans the screen's
 * width and is 32, 50 or 90 dp high by the screen's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int fWidth;
	private final int fHeight;

	/**
	 * This stub has no range check; Google Mobile Ads rejects negative sizes other than its
	 * full-width and auto-height markers with IllegalArgumentException.
	 */
	public AdSize(int width, int height) {
		fWidth = width;
		fHeight = height;
	}

	public int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return fWidth == -1 ? metrics.widthPixels : Math.round(fWidth * metrics.density);
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = fHeight;
		if (height == -2) {
			float screenHeight = metrics.heightPixels / metrics.density;
			height = screenHeight <= 400 ? 32 : (screenHeight <= 720 ? 50 : 90);
		}
		return Math.round(height * metrics.density);
	}
}
