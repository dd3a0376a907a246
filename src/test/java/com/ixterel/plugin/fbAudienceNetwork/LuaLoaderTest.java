/*
 * Runs the Audience Network plugin from Lua and checks the listener's events, the banner view in
 * the activity's overlay, and the AdSettings log. The setup's listener appends phase, type and
 * placement id, so a load without a placementId shows up as failed/banner with no @ part. events()
 * empties the list between steps, and last keeps the latest event for the error checks.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixterel.LuaApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Before
    public void startWithAudienceNetwork() {
        start();
        lua("fan = require 'com.ixterel.plugin.fbAudienceNetwork' events = {} "
                + "function listener(e) assert(e.name == 'adsRequest' and e.provider == 'fbAudienceNetwork') "
                + "events[#events + 1] = e.phase .. (e.type and ('/' .. e.type) or '') .. (e.placementId and ('@' .. e.placementId) or '') "
                + "last = e end");
    }

    private LinearLayout bannerLayout() {
        return (LinearLayout) activity.getOverlayView().getChildAt(0);
    }

    @Test
    public void bannerAndInterstitial() {
        lua("fan.init(listener, {testDevices = {'dev-1', 'dev-2'}, isChildDirected = true, videoAutoplay = false, "
                + "mediationService = 'corona', urlPrefix = 'beta'})");
        assertEquals("init", events());
        // init writes one AdSettings entry per option, in this order.
        assertEquals("[testDevices=[dev-1, dev-2], isChildDirected=true, videoAutoplay=false, mediationService=corona, urlPrefix=beta]",
                logs("AdSettings").toString());
        lua("fan.addTestDevice('dev-3')");
        // addTestDevice logs the whole device list as the sixth entry, after init's five.
        assertEquals("testDevices=[dev-1, dev-2, dev-3]", logs("AdSettings").get(5));

        lua("fan.load('banner', {placementId = 'p-banner', bannerSize = 'BANNER_HEIGHT_90'})");
        assertEquals("loaded/banner@p-banner true", events() + " " + lua("return tostring(fan.isLoaded('banner'))"));
        float density = activity.getResources().getDisplayMetrics().density;
        // BANNER_HEIGHT_90 is 90 dp, and height() truncates: density 1.5 gives 135, and 2.75 gives
        // 247.
        assertEquals(String.valueOf((int) (90 * density)), lua("return fan.height()"));
        BannerAdView banner = (BannerAdView) bannerLayout().getChildAt(0);
        // The banner spans the full display width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, banner.getWidthInPixels());
        lua("fan.show('banner', {x = 'right', y = 'center'})");
        assertEquals("displayed/banner@p-banner", events());
        // x = 'right' and y = 'center' map to RIGHT and CENTER_VERTICAL gravity.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) bannerLayout().getLayoutParams()).gravity);
        banner.performClick();
        idle();
        lua("fan.hide()");
        assertEquals("clicked/banner@p-banner hidden/banner@p-banner", events());
        assertEquals(View.GONE, bannerLayout().getVisibility());
        // Reloading the banner itself reports refreshed and keeps isLoaded true, even while the
        // banner is hidden.
        banner.loadAd();
        idle();
        assertEquals("refreshed/banner@p-banner true", events() + " " + lua("return tostring(fan.isLoaded('banner'))"));

        lua("fan.load('interstitial', {placementId = 'p-inter'})");
        assertEquals("loaded/interstitial@p-inter true", events() + " " + lua("return tostring(fan.isLoaded('interstitial'))"));
        lua("fan.show('interstitial')");
        // Showing an interstitial uses it up: after closed, isLoaded is false.
        assertEquals("displayed/interstitial@p-inter closed/interstitial@p-inter false",
                events() + " " + lua("return tostring(fan.isLoaded('interstitial'))"));
    }

    @Test
    public void aFailedLoadReportsTheErrorAndClearsIsLoaded() throws Exception {
        lua("fan.init(listener) fan.load('interstitial', {placementId = 'p-inter'})");
        assertEquals("true", lua("return tostring(fan.isLoaded('interstitial'))"));
        events();
        lua("fan.load('interstitial', {})");
        assertEquals("failed/interstitial false", events() + " " + lua("return tostring(fan.isLoaded('interstitial'))"));
        JSONObject data = new JSONObject(lua("return last.data"));
        // response is built from data's error code and message in this fixed form.
        assertEquals("Error Code: " + data.getInt("errorCode") + ". Reason: " + data.getString("errorMsg"), lua("return last.response"));
        assertEquals("true", lua("return tostring(last.isError)"));
    }

    @Test
    public void aHiddenBannerIsDisplayedOnlyWhenShown() {
        lua("fan.init(listener) fan.load('banner', {placementId = 'p-banner'})");
        assertEquals("init loaded/banner@p-banner", events());
        // keepVisibility on a hidden banner sends no event; a plain show then displays it.
        lua("fan.show('banner', {keepVisibility = true})");
        assertEquals("", events());
        lua("fan.show('banner')");
        assertEquals("displayed/banner@p-banner", events());
        // A failing reload of a loaded banner clears isLoaded.
        lua("fan.load('banner', {})");
        assertEquals("failed/banner false", events() + " " + lua("return tostring(fan.isLoaded('banner'))"));
    }
}
