/*
 * Tracks one banner AdView and reports banner-specific phases. On each load it records the ad's
 * pixel size. Only the first load after setAdView goes through the base load handling, and later
 * loads are reported as refreshes. wasDisplayed makes displayed and hidden alternate, so repeated
 * calls send no duplicate events. setAdView resets every counter and flag, so attaching a new view
 * starts the cycle over.
 */
package com.ixterel.plugin.admob;

import android.view.View;
import android.view.ViewGroup;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.AdView;

/**
 * Class handling the banner ad.
 */
public class BannerAdListener extends AdListenerWrapper {

    private static final String AD_TYPE = "banner";
    /**
     * Number of onAdLoaded calls since the last setAdView.
     */
    private int countLoaded;
    private AdView adView;
    private boolean wasDisplayed;
    private int bannerWidth, bannerHeight;

    public BannerAdListener(int listener) {
        super(AD_TYPE, listener);
        setAdView(null);
    }

    public void setAdView(AdView adV) {
        adView = adV;
        countLoaded = 0;
        wasDisplayed = false;
        bannerWidth = 0;
        bannerHeight = 0;
    }

    public int getHeight() {
        return bannerHeight;
    }

    public int getWidth() {
        return bannerWidth;
    }

    @Override
    public void onAdLoaded() {
        if (adView != null) {
            // Pixel sizes for the current screen density; both stay 0 until a load happens with a
            // non-null adView.
            bannerWidth = adView.getAdSize().getWidthInPixels(CoronaEnvironment.getApplicationContext());
            bannerHeight = adView.getAdSize().getHeightInPixels(CoronaEnvironment.getApplicationContext());
        }
        countLoaded++;
        // For loads 1, 2, 3 the events are loaded, refreshed, refreshed; only the first load sets
        // isLoaded through super.
        if (countLoaded == 1) {
            super.onAdLoaded();
            if (adView!= null && adView.getParent() != null) {
                ViewGroup vg = (ViewGroup) adView.getParent();
                // A displayed event is sent at once only if the parent container is visible;
                // otherwise it waits for a later onDisplayed call.
                if (vg.getVisibility() == View.VISIBLE) {
                    onDisplayed();
                }
            }
        } else {
            onRefreshed();
        }
    }

    private void onRefreshed() {
        sendEvent(new AdmobEvent(this.refListener, "refreshed", adType));
    }

    public void onHidden() {
        if (this.wasDisplayed) {
            this.wasDisplayed = false;
            sendEvent(new AdmobEvent(this.refListener, "hidden", adType));
        }
    }

    public void onDisplayed() {
        // Needs isLoaded, which is set only by a load counted as first, so once a close, open or
        // click clears it, no displayed event is sent until setAdView resets the count.
        if (isLoaded() && !wasDisplayed) {
            wasDisplayed = true;
            sendEvent(new AdmobEvent(this.refListener, "displayed", adType));
        }
    }
}
