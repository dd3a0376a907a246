/*
 * Registers the plugin's Lua library and bridges its calls to the ad SDK. Lua calls arrive on the
 * runtime thread. Each wrapper reads its arguments and, for ad work, posts a Runnable to the
 * activity's UI thread, while results return to Lua as AdsRequestEvent tasks through the runtime
 * dispatcher. init has to run first: it stores the Lua listener, creates both listeners and builds
 * the hidden banner container that load, show, hide, isLoaded and height rely on. The fields hold
 * the state shared between these threads.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    /**
     * Set by init, copied into each listener that init creates, and released on exit.
     */
    private int refListener = CoronaLua.REFNIL;
    /**
     * Grows with every id from init and addTestDevice, and the whole list, duplicates included, is
     * passed to the SDK each time.
     */
    private List<String> testDevices;
    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialAdListener;
    /**
     * The current banner, replaced and destroyed on each banner load and used only inside the
     * posted UI-thread Runnables.
     */
    private BannerAdView adView;
    /**
     * Overlay container that holds the banner. init creates it as GONE, and show positions it
     * through its gravity.
     */
    private LinearLayout adLayout;
    private BannerAdListener bannerAdListener;

    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);

        testDevices = new ArrayList<String>();
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param luaState Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     */
    @Override
    public int invoke(LuaState luaState) {

        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new AddTestDeviceWrapper(),
                new InitWrapper(),
                new LoadWrapper(),
                new IsLoadedWrapper(),
                new ShowWrapper(),
                new HideWrapper(),
                new HeightWrapper(),
        };
        // require passes the module name as argument 1. register builds the library table under
        // that name and leaves it on the stack, and returning 1 hands it back to Lua.
        String libName = luaState.toString(1);
        luaState.register(libName, luaFunctions);

        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {

    }

    @Override
    public void onStarted(CoronaRuntime runtime) {

    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {

    }

    @Override
    public void onResumed(CoronaRuntime runtime) {

    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // The reference is released in the exiting runtime's own Lua state.
        if (runtime != null && runtime.getLuaState() != null) {
            // Remove the Lua listener reference.
            CoronaLua.deleteRef(runtime.getLuaState(), refListener);
        }
    }

    private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {

            // A second init with a function releases the previous reference before storing the new
            // one. Without a function, the earlier reference is kept.
            if (luaState.isFunction(1)) {
                // Without a function argument refListener stays REFNIL and no events reach Lua.
                CoronaLua.deleteRef(luaState, refListener);
                refListener = CoronaLua.newRef(luaState, 1);
            }

            // Check for an options table.
            int index = 2;
            if (luaState.isTable(index)) {
                // Get the "testDevices" field's value.
                luaState.getField(index, "testDevices");
                if (luaState.isTable(-1)) {
                    // Fetch all the test devices ids
                    int top = luaState.getTop();
                    for (int i = 0; i < luaState.length(top); i++) {
                        luaState.rawGet(top, i + 1);
                        if (luaState.isString(-1)) {
                            String myTestDeviceId = luaState.toString(-1);
                            testDevices.add(myTestDeviceId);
                        }
                        // Popping each entry keeps the table at index top for the next rawGet.
                        luaState.pop(1);
                    }

                    // Only ids collected so far are passed; addTestDevice passes the ids added later.
                    AdSettings.addTestDevices(testDevices);
                }
                // Each getField pushes exactly one value, which is popped here, so the stack ends
                // as it began.
                luaState.pop(1);

                // isChildDirected
                luaState.getField(index, "isChildDirected");
                // A key of the wrong type is ignored and leaves that SDK setting unchanged.
                if (luaState.isBoolean(-1)) {
                    AdSettings.setIsChildDirected(luaState.toBoolean(-1));
                }
                luaState.pop(1);

                // videoAutoplay
                luaState.getField(index, "videoAutoplay");
                if (luaState.isBoolean(-1)) {
                    AdSettings.setVideoAutoplay(luaState.toBoolean(-1));
                }
                luaState.pop(1);

                // mediationService
                luaState.getField(index, "mediationService");
                if (luaState.isString(-1)) {
                    AdSettings.setMediationService(luaState.toString(-1));
                }
                luaState.pop(1);

                // urlPrefix
                luaState.getField(index, "urlPrefix");
                if (luaState.isString(-1)) {
                    AdSettings.setUrlPrefix(luaState.toString(-1));
                }
                luaState.pop(1);
            }

            // Listeners are rebuilt on every init and take the reference held now. isLoaded and
            // height read them, so both need init to have run.
            bannerAdListener = new BannerAdListener(refListener);
            interstitialAdListener = new InterstitialAdListener(refListener);

            // The init event is sent from the UI thread after the container exists, so a show that
            // Lua issues on receiving it finds adLayout set.
            invokeInit();

            return 0;
        }
    }

    private class AddTestDeviceWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "addTestDevice";
        }

        @Override
        public int invoke(LuaState luaState) {

            // checkString raises a Lua error when argument 1 is not a string.
            String testDevice = luaState.checkString(1);
            testDevices.add(testDevice);
            AdSettings.addTestDevices(testDevices);

            return 0;
        }
    }

    private class LoadWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load";
        }

        @Override
        public int invoke(LuaState luaState) {
            AdSize adSize;
            String adType = luaState.checkString(1);
            int index = 2;
            // placementId is read as a String from the options table at argument 2.
            Hashtable<Object, Object> data = CoronaLua.toHashtable(luaState, index);

            String placementId = (String) data.get("placementId");

            // An ad type other than interstitial or banner does nothing.
            if (PluginConstants.INTERSTITIAL_AD_TYPE.equals(adType)) {
                // Each interstitial load creates a new ad object, replacing the one that show
                // uses.
                interstitialAd = new InterstitialAd(CoronaEnvironment.getApplicationContext(), placementId);
                loadInterstitial(interstitialAdListener);
            } else if (PluginConstants.BANNER_AD_TYPE.equals(adType)) {
                String bannerSize = "";
                // Without bannerSize, the empty string falls through to the BANNER_HEIGHT_50
                // default.
                if (data.containsKey("bannerSize"))
                    bannerSize = (String) data.get("bannerSize");
                adSize = AdUtils.getAdSizeFromString(bannerSize);

                loadBannerAd(placementId, adSize, bannerAdListener);
            }

            return 0;
        }
    }

    private class IsLoadedWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "isLoaded";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Unknown ad types report false.
            boolean loaded = false;
            String adType = luaState.checkString(1);
            if (PluginConstants.INTERSTITIAL_AD_TYPE.equals(adType)) {
                loaded = interstitialAdListener.isLoaded();
            } else if (PluginConstants.BANNER_AD_TYPE.equals(adType)) {
                loaded = bannerAdListener.isLoaded();
            }

            luaState.pushBoolean(loaded);

            return 1;
        }
    }

    private class ShowWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState luaState) {

            String adType = luaState.checkString(1);

            Hashtable<Object, Object> data = null;
            int index = 2;
            // The options table is optional; without it, the banner uses the defaults below.
            if (luaState.isTable(index)) {
                data = CoronaLua.toHashtable(luaState, index);
            }

            if (PluginConstants.INTERSTITIAL_AD_TYPE.equals(adType)) {
                showInterstitial();
            } else if (PluginConstants.BANNER_AD_TYPE.equals(adType)) {
                // The defaults place the banner centered at the top. With keepVisibility true, the
                // container's current visibility is left as is, so a hidden banner is moved but
                // stays hidden.
                String x = "center";
                String y = "top";
                boolean keepVisibility = false;
                if (data != null) {
                    if (data.containsKey("x"))
                        x = (String) data.get("x");
                    if (data.containsKey("y"))
                        y = (String) data.get("y");

                    if (data.containsKey("keepVisibility")) {
                        keepVisibility = (Boolean) data.get("keepVisibility");
                    }
                }

                showBannerAd(x, y, keepVisibility);
            }

            return 0;
        }
    }

    private class HideWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "hide";
        }

        @Override
        public int invoke(LuaState luaState) {

            hideBannerAd();

            return 0;
        }
    }

    private class HeightWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "height";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Pixel height from the banner's last load, or 0 before any banner has loaded.
            int height = bannerAdListener.getHeight();
            luaState.pushInteger(height);

            return 1;
        }
    }

    /**
     * synchronized covers only the posting of the Runnable; its body runs later on the UI thread.
     */
    private synchronized void loadInterstitial(final InterstitialAdListener listener) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is attached before loadAd so that the load's callbacks reach it.
                interstitialAd.setAdListener(listener);
                interstitialAd.loadAd();
            }
        });

    }

    private synchronized void loadBannerAd(final String placementId, final AdSize adSize, final BannerAdListener listener) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one banner lives in the container, because the previous view is removed and
                // destroyed first.
                if (adView != null) {
                    adLayout.removeView(adView);
                    adView.destroy();
                }

                adView = new BannerAdView(CoronaEnvironment.getApplicationContext(), placementId, adSize);
                // setAdView clears the listener's load count and displayed state, so the new
                // view's first load reports loaded rather than refreshed.
                listener.setAdView(adView);

                // The view joins the container before loading, which gives onAdLoaded a parent
                // whose visibility it can check.
                adLayout.addView(adView);
                adView.setAdListener(listener);
                // isLoaded reports false until this view's load callback arrives.
                listener.setLoaded(false);

                adView.loadAd();
            }
        });
    }

    private synchronized void showInterstitial() {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing an interstitial that is absent or not yet loaded does nothing and sends
                // no event.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    private synchronized void showBannerAd(final String x, final String y, final boolean keepVisibility) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before init the container does not exist, and show has no effect.
                if (adLayout != null) {
                    if (!keepVisibility)
                        adLayout.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) adLayout.getLayoutParams();

                    // Gravity is rebuilt on each call, and an unrecognised x or y adds no bit for
                    // that axis. For example, x "right" and y "bottom" give RIGHT | BOTTOM.
                    adLayoutParams.gravity = Gravity.NO_GRAVITY;
                    if ("left".equals(x))
                        adLayoutParams.gravity |= Gravity.LEFT;
                    else if ("right".equals(x))
                        adLayoutParams.gravity |= Gravity.RIGHT;
                    else if ("center".equals(x))
                        adLayoutParams.gravity |= Gravity.CENTER_HORIZONTAL;

                    if ("top".equals(y))
                        adLayoutParams.gravity |= Gravity.TOP;
                    else if ("bottom".equals(y))
                        adLayoutParams.gravity |= Gravity.BOTTOM;
                    else if ("center".equals(y))
                        adLayoutParams.gravity |= Gravity.CENTER_VERTICAL;

                    // Setting the params again makes the layout apply the new gravity.
                    adLayout.setLayoutParams(adLayoutParams);

                    // onDisplayed also needs a loaded banner. If the banner has not loaded yet,
                    // onAdLoaded sends displayed later.
                    if (adLayout.getVisibility() == View.VISIBLE)
                        bannerAdListener.onDisplayed();
                }
            }
        });
    }

    private synchronized void hideBannerAd() {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // hide takes no arguments and acts only on the banner; interstitials are not affected.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adLayout != null) {
                        // hidden is sent only if displayed was sent before, and at most once per
                        // display.
                        adLayout.setVisibility(View.GONE);
                        bannerAdListener.onHidden();
                    }
                }
            });
        }
    }

    private void invokeInit() {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container wraps the banner and starts centered at the top of the overlay.
                FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

                // A container from an earlier init leaves the overlay with its banner.
                if (adLayout != null) CoronaEnvironment.getCoronaActivity().getOverlayView().removeView(adLayout);
                adLayout = new LinearLayout(CoronaEnvironment.getApplicationContext());
                adLayout.setLayoutParams(adLayoutParams);
                // It starts as GONE, so a loaded banner stays off screen until show.
                adLayout.setVisibility(View.GONE);
                CoronaEnvironment.getCoronaActivity().getOverlayView().addView(adLayout);

                // The init event goes straight to the dispatcher, without the runtime-availability
                // check that listener events go through.
                AdsRequestEvent event = new AdsRequestEvent(refListener, "init");
                CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(event);
            }
        });
    }
}
