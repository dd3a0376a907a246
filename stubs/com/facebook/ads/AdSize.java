/*
 * Stand-in for Audience Network's AdSize, in dp; a width of -1 spans the parent.
 */
package com.facebook.ads;

public class AdSize {
	public static final AdSize BANNER_320_50 = new AdSize(320, 50);
	public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
	public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
	public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);
	public static final AdSize INTERSTITIAL = new AdSize(0, 0);

	private final int fWidth;
	private final int fHeight;

	public AdSize(int width, int height) {
		fWidth = width;
		fHeight = height;
	}

	public int getWidth() {
		return fWidth;
	}

	public int getHeight() {
		return fHeight;
	}
}
