/*
 * Interstitial listener that adds displayed and closed phases. Both clear the loaded flag, since a
 * shown interstitial has to be loaded again before isLoaded reports true for it.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import com.facebook.ads.Ad;

public class InterstitialAdListener extends AdListenerWrapper
        implements com.facebook.ads.InterstitialAdListener {

    public InterstitialAdListener(int refListener) {
        super(PluginConstants.INTERSTITIAL_AD_TYPE, refListener);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        setLoaded(false);
        AdsRequestEvent event = new AdsRequestEvent(refListener, "displayed", adType, ad.getPlacementId());
        sendEvent(event);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        setLoaded(false);
        AdsRequestEvent event = new AdsRequestEvent(refListener, "closed", adType, ad.getPlacementId());
        sendEvent(event);
    }
}
