/*
 * Banner listener that reports the first load of a view as loaded and any later loads as
 * refreshed. It also tracks whether the banner is on screen, so displayed and hidden events come
 * in pairs. LuaLoader calls setAdView for each new view, which restarts the count. It calls
 * onDisplayed and onHidden as the container is shown or hidden.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

public class BannerAdListener extends AdListenerWrapper {

    private BannerAdView adView;
    /**
     * Number of loads for the current view; 1 means the first load and anything higher a refresh.
     */
    private int countLoaded;
    private boolean wasDisplayed;

    private int bannerWidth;
    private int bannerHeight;


    public BannerAdListener(int refListener) {
        super(PluginConstants.BANNER_AD_TYPE, refListener);
        setAdView(null);
    }

    public void setAdView(BannerAdView adView) {
        this.adView = adView;
        countLoaded = 0;
        wasDisplayed = false;

        // Sizes stay 0 until the first load, so height() reports 0 before then.
        bannerWidth = 0; bannerHeight = 0;
    }

    public int getHeight() {
        return bannerHeight;
    }

    public int getWidth() {
        return bannerWidth;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (adView != null) {
            // The size is re-read on every load, including refreshes.
            bannerWidth = adView.getWidthInPixels();
            bannerHeight = adView.getHeightInPixels();
        }

        countLoaded++;
        if (countLoaded == 1) {
            // First loaded
            super.onAdLoaded(ad);

            // trigger event displayed
            if (adView != null && adView.getParent() != null) {
                // adView has parent
                ViewGroup parent = (ViewGroup) adView.getParent();
                // If show ran before the ad loaded, its onDisplayed call was ignored, so displayed
                // is sent here once the container is visible.
                if (parent.getVisibility() == View.VISIBLE) {
                    onDisplayed();
                }
            }

        } else {
            // A refreshed banner is loaded again, even after a failure or a click.
            setLoaded(true);
            // trigger event refreshed
            onRefreshed();
        }
    }

    private void onRefreshed() {
        AdsRequestEvent event = new AdsRequestEvent(refListener, "refreshed", adType, adView.getPlacementId());
        sendEvent(event);
    }

    public void onHidden() {
        if (wasDisplayed) {
            wasDisplayed = false;
            AdsRequestEvent event = new AdsRequestEvent(refListener, "hidden", adType, adView.getPlacementId());
            sendEvent(event);
        }
    }

    public void onDisplayed() {
        if (isLoaded() && !wasDisplayed) {
            wasDisplayed = true;
            AdsRequestEvent event = new AdsRequestEvent(refListener, "displayed", adType, adView.getPlacementId());
            sendEvent(event);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        super.onError(ad, adError);

        // trigger event hidden
        onHidden();
    }
}
