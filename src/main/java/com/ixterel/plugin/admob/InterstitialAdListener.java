/*
 * Adapts the shared listener to interstitial ads, tagging each event "interstitial" and adding no
 * behaviour.
 */
package com.ixterel.plugin.admob;

/**
 * Class handling the interstitial ad.
 */
public class InterstitialAdListener extends AdListenerWrapper {

    private static final String AD_TYPE = "interstitial";

    public InterstitialAdListener(int listener) {
        super(AD_TYPE, listener);
    }
}
