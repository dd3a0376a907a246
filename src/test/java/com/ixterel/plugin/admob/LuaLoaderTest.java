/*
 * Runs the AdMob plugin from Lua and checks the events its listener receives, the views it adds to
 * the activity's overlay, and the messages it logs under the Ads tag. The setup requires the
 * plugin and defines a listener that appends phase/type to the Lua list events and keeps the
 * latest event in last. events() reads and empties that list between steps, so each assertion sees
 * only the events of the step before it.
 */
package com.ixterel.plugin.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixterel.LuaApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Before
    public void startWithAdMob() {
        // Set before start so the device has an ANDROID_ID; its MD5 is what the test-device test
        // registers.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        start();
        lua("admob = require 'com.ixterel.plugin.admob' events = {} "
                + "function listener(e) assert(e.name == 'adsRequest' and e.provider == 'admob') "
                + "events[#events + 1] = e.phase .. (e.type and ('/' .. e.type) or '') last = e end");
    }

    private LinearLayout bannerLayout() {
        // The banner's LinearLayout is the overlay's first child and holds the AdView as its own
        // first child.
        return (LinearLayout) activity.getOverlayView().getChildAt(0);
    }

    private boolean logged(String text) {
        for (String message : logs("Ads")) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerInterstitialAndRewardedVideo() throws Exception {
        lua("admob.init(listener, {appId = 'app-1', testMode = true, appMuted = true, appVolume = 0.5})");
        assertEquals("init", events());
        assertTrue(logged("appMuted=true") && logged("appVolume=0.5") && logged("app-1"));

        lua("admob.load('banner', {adUnitId = 'banner-1', adSize = 'LARGE_BANNER'})");
        assertEquals("loaded/banner true", events() + " " + lua("return tostring(admob.isLoaded('banner'))"));
        assertTrue(logged("a test ad for banner-1"));
        float density = activity.getResources().getDisplayMetrics().density;
        // LARGE_BANNER is 100 dp tall, so height() is 100 times the density, rounded; at density
        // 1.5 that is 150.
        assertEquals(String.valueOf(Math.round(100 * density)), lua("return admob.height()"));
        lua("admob.show('banner', {x = 'left', y = 'bottom'})");
        assertEquals("displayed/banner", events());
        assertEquals(View.VISIBLE, bannerLayout().getVisibility());
        // x = 'left' and y = 'bottom' become the banner layout's gravity.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) bannerLayout().getLayoutParams()).gravity);
        bannerLayout().getChildAt(0).performClick();
        // Runs the posted work so the click event is in the list before hide adds its own.
        idle();
        lua("admob.hide()");
        assertEquals("clicked/banner hidden/banner", events());
        assertEquals(View.GONE, bannerLayout().getVisibility());

        lua("admob.load('interstitial', {adUnitId = 'inter-1'})");
        assertEquals("loaded/interstitial true", events() + " " + lua("return tostring(admob.isLoaded('interstitial'))"));
        lua("admob.show('interstitial')");
        // Showing an interstitial reports displayed and then closed within the one call.
        assertEquals("displayed/interstitial closed/interstitial", events());

        lua("admob.load('rewardedVideo', {adUnitId = 'reward-1'})");
        assertEquals("loaded/rewardedVideo true", events() + " " + lua("return tostring(admob.isLoaded('rewardedVideo'))"));
        lua("admob.show('rewardedVideo')");
        // A rewarded video goes through displayed, started, reward and closed.
        assertEquals("displayed/rewardedVideo started/rewardedVideo reward/rewardedVideo closed/rewardedVideo", events());
    }

    @Test
    public void aFailedLoadReportsTheErrorAndClearsIsLoaded() throws Exception {
        lua("admob.init(listener) admob.load('banner', {adUnitId = 'banner-1'})");
        assertEquals("true", lua("return tostring(admob.isLoaded('banner'))"));
        events();
        // A load with no adUnitId fails and turns isLoaded off, even though the earlier load
        // succeeded.
        lua("admob.load('banner', {})");
        assertEquals("failed/banner false", events() + " " + lua("return tostring(admob.isLoaded('banner'))"));
        assertEquals("true", lua("return tostring(last.isError)"));
        JSONObject data = new JSONObject(lua("return last.data"));
        assertEquals(AdRequest.ERROR_CODE_INVALID_REQUEST, data.getInt("errorCode"));
        assertEquals("invalid request", data.getString("errorMsg"));
        assertEquals("The ad request was invalid; for instance, the ad unit ID was incorrect.", lua("return last.response"));
        // An error code with no known reason maps to 'unknown error'.
        assertEquals("unknown error", AdmobEvent.getErrorReason(42));
    }

    @Test
    public void aHiddenBannerIsDisplayedOnlyWhenShown() {
        lua("admob.init(listener) admob.load('banner', {adUnitId = 'banner-1'})");
        assertEquals("init loaded/banner", events());
        // keepVisibility on a hidden banner sends no event and leaves it hidden.
        lua("admob.show('banner', {keepVisibility = true})");
        assertEquals("", events());
        assertEquals(View.GONE, bannerLayout().getVisibility());
        lua("admob.show('banner')");
        assertEquals("displayed/banner", events());
        ((AdView) bannerLayout().getChildAt(0)).loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals("refreshed/banner", events());
    }

    @Test
    public void testDevicesAndKeywordsReachTheRequest() {
        // The test device id is the MD5 of the ANDROID_ID set in the setup; the log then shows the
        // request as a test ad carrying the keywords.
        lua("admob.init(listener) admob.addTestDevice('" + AdUtils.md5("a1b2c3") + "') "
                + "admob.load('interstitial', {adUnitId = 'inter-2', keywords = {'puzzle'}})");
        assertTrue(logged("a test ad for inter-2 with keywords [puzzle]"));
    }
}
