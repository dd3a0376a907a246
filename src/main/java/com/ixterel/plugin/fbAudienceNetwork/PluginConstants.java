/*
 * Shared strings: the Lua event name, the provider field, and the ad type names that Lua passes to
 * load, show and isLoaded.
 */
package com.ixterel.plugin.fbAudienceNetwork;

public class PluginConstants {
    public static final String EVENT_NAME = "adsRequest";
    public static final String PROVIDER_NAME = "fbAudienceNetwork";
    public static final String INTERSTITIAL_AD_TYPE = "interstitial";
    public static final String BANNER_AD_TYPE = "banner";
}
