/*
 * Exposes AdMob banner, interstitial and rewarded-video ads to Lua as a library of named
 * functions, which invoke registers. init stores a Lua callback reference, starts the Mobile Ads
 * SDK, and builds the three listener objects around that reference. It also posts the creation of
 * a hidden banner container into the Corona overlay. load builds an AdRequest from the test
 * devices, test mode and keywords, then hands the ad to a loader for its type; show, hide,
 * isLoaded and height act on or read the objects built earlier, so init must run before them. View
 * and ad work goes to the UI thread through postOnUIThread.
 */
package com.ixterel.plugin.admob;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Registered as a Corona runtime listener in its constructor, so app suspend and resume pause and
 * resume the banner, and exit frees the Lua reference.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	// adLayout layout
	private LinearLayout adLayout;

	// AdMob Objects
	private AdView adView;
	private InterstitialAd interstitialAd;
	private RewardedVideoAdListenerWrapper rewardedVideoAdListener;

	// listeners
	private BannerAdListener bannerAdListener;
	private InterstitialAdListener interstitialAdListener;

	/**
	 * Set from init's params; when true, load adds the device from AdUtils.getMyTestDevice to the
	 * request.
	 */
	private boolean testMode = false;

	// Lua listener
	private int refListener = CoronaLua.REFNIL;

	// test devices
	private List<String> testDevices;

	/**
	 * Basic constructor
	 */
	public LuaLoader() {
		CoronaEnvironment.addRuntimeListener(this);
		testDevices = new ArrayList<String>();
	}

	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L) {

		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new AddTestDeviceWrapper(),
				new InitWrapper(),
				new LoadWrapper(),
				new IsLoadedWrapper(),
				new ShowWrapper(),
				new HideWrapper(),
				new HeightWrapper()
		};

		// Corona passes the library name as the first argument; register leaves the new module
		// table on the stack, which is the single value returned.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime coronaRuntime) { }

	@Override
	public void onStarted(CoronaRuntime coronaRuntime) { }

	@Override
	public void onSuspended(final CoronaRuntime coronaRuntime) {
		// The pause runs on the UI thread because AdView is a view; it does nothing if no banner
		// has been loaded yet.
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.pause();
				}
			}
		});
	}

	@Override
	public void onResumed(final CoronaRuntime coronaRuntime) {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.resume();
				}
			}
		});
	}

	@Override
	public void onExiting(CoronaRuntime coronaRuntime) {
		// The reference is freed and cleared. The listeners built by init still hold the old value.
		CoronaLua.deleteRef(coronaRuntime.getLuaState(), refListener);
		refListener = CoronaLua.REFNIL;
	}

	/**
	 * The isLoaded check skips the request when the current interstitial already holds an ad.
	 */
	private synchronized void loadInterstitial(final AdRequest adRequest, final AdListener listener) {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd != null && !interstitialAd.isLoaded()) {
					interstitialAd.setAdListener(listener);
					interstitialAd.loadAd(adRequest);
				}
			}
		});
	}

	/**
	 * Replaces any previous banner: the old view is removed from the container and destroyed
	 * before a new AdView is built. The listener receives the new view and has its loaded flag
	 * reset before the request, so isLoaded reads false until the listener reports a load. The
	 * container must already exist; when init was called first, its runnable is ahead of this one
	 * in the UI queue.
	 */
	private synchronized void loadBannerAd(final String adUnitId, final AdSize adSize,
										   final AdRequest adRequest, final BannerAdListener listener) {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adLayout.removeView(adView);
					adView.destroy();
				}

				if ( CoronaEnvironment.getCoronaActivity() != null ) {

					adView = new AdView(CoronaEnvironment.getCoronaActivity());
					listener.setAdView(adView);
					adView.setAdUnitId(adUnitId);
					adView.setAdSize(adSize);
					adLayout.addView(adView);
					adView.setAdListener(listener);

					listener.setLoaded(false);
					adView.loadAd(adRequest);
				}
			}
		});
	}

	private synchronized void loadRewardedVideoAd(final String adUnitId, final AdRequest adRequest, final RewardedVideoAd rewardedVideoAd) {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The listener is set on every load, so the instance reports to the listener built
				// by the most recent init.
				rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
				rewardedVideoAd.loadAd(adUnitId, adRequest);
			}
		});
	}

	private synchronized void showInterstitial() {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}

	/**
	 * Gravity is rebuilt from NO_GRAVITY on each call, so an unrecognised x or y leaves that axis
	 * with no gravity. For example, x "right" and y "bottom" give RIGHT|BOTTOM. With
	 * keepVisibility true only the position changes: a hidden container stays hidden and no
	 * displayed event is sent.
	 */
	private synchronized void showBannerAd(final String x, final String y,
										   final boolean keepVisibility) {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (adLayout != null) {

					if (!keepVisibility) {
						adLayout.setVisibility(View.VISIBLE);
					}

					// The cast holds because invokeInit gave the container FrameLayout params.
					FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
					lParams.gravity = Gravity.NO_GRAVITY;
					if ("left".equals(x)) {
						lParams.gravity = lParams.gravity | Gravity.LEFT;
					} else if ("right".equals(x)) {
						lParams.gravity = lParams.gravity | Gravity.RIGHT;
					} else if ("center".equals(x)) {
						lParams.gravity = lParams.gravity | Gravity.CENTER_HORIZONTAL;
					}
					if ("top".equals(y)) {
						lParams.gravity = lParams.gravity | Gravity.TOP;
					} else if ("bottom".equals(y)) {
						lParams.gravity = lParams.gravity | Gravity.BOTTOM;
					} else if ("center".equals(y)) {
						lParams.gravity = lParams.gravity | Gravity.CENTER_VERTICAL;
					}
					adLayout.setLayoutParams(lParams);
					// The displayed event is sent only when the container is visible after this
					// call.
					if (adLayout.getVisibility() == View.VISIBLE) {
						bannerAdListener.onDisplayed();
					}
				}
			}
		});
	}

	private synchronized void showRewardedVideo(final RewardedVideoAd rewardedVideoAd) {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (rewardedVideoAd.isLoaded()) {
					rewardedVideoAd.show();
				}
			}
		});
	}

	/**
	 * GONE also frees the banner's layout space; the hidden event is sent on every call, even when
	 * the container was already hidden.
	 */
	private synchronized void hideBannerAd() {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (adLayout != null) {
					adLayout.setVisibility(View.GONE);
					bannerAdListener.onHidden();
				}
			}
		});
	}

	/**
	 * The new container starts GONE, centred at the top, and is added to the overlay before the
	 * init event is sent. The event carries the value of refListener at the time the runnable
	 * runs.
	 */
	private void invokeInit() {
		postOnUIThread(new Runnable() {
			@Override
			public void run() {

				// adLayout layout
				FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				// A container from an earlier init leaves the overlay with its banner.
				if (adLayout != null) CoronaEnvironment.getCoronaActivity().getOverlayView().removeView(adLayout);
				adLayout = new LinearLayout(CoronaEnvironment.getCoronaActivity());
				adLayout.setLayoutParams(lParams);
				adLayout.setVisibility(View.GONE);
				CoronaEnvironment.getCoronaActivity().getOverlayView().addView(adLayout);

				// return event
				CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new AdmobEvent(refListener, "init"));

			}
		});
	}

	private class AddTestDeviceWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "addTestDevice";
		}

		@Override
		public int invoke(LuaState L) {

			// checkString raises a Lua error when the argument is not a string.
			String testDevice = L.checkString(1);

			testDevices.add(testDevice);

			return 0;			
		}
	}

	private class InitWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {

			// The previous reference is freed before it is replaced; a non-function first argument
			// keeps the old callback.
			if (L.isFunction( 1 ))	{
				CoronaLua.deleteRef(L, refListener);
				refListener = CoronaLua.newRef(L,1);
			}

			// application id
			String appId = null;

			if (L.isTable( 2 )) {

				Hashtable<?, ?> params = CoronaLua.toHashtable(L, 2);

				if (params.containsKey("appId")) {
					appId = (String) params.get("appId");
				}

				if (params.containsKey("testMode")) {
					// A value of another Lua type makes these casts throw a ClassCastException;
					// numbers are read through Number because Lua numbers arrive as a numeric
					// wrapper.
					testMode = (Boolean) params.get("testMode");
				}

				MobileAds.Settings mobileAdsSettings = new MobileAds.Settings();
				if (params.containsKey("settings")) {
					Hashtable<?, ?> settings = (Hashtable<?, ?>) params.get("settings");

					if (settings.containsKey("trackingId")) {
						mobileAdsSettings.setTrackingId((String) settings.get("trackingId"));
					}

					if (settings.containsKey("googleAnalyticsEnabled")) {
						mobileAdsSettings.setGoogleAnalyticsEnabled((Boolean) settings.get("googleAnalyticsEnabled"));
					}
				}

				// Without an appId, the settings built above are not passed to the SDK.
				if (appId != null) {
					/**
					 * Initialize Google Mobile Ads SDK
					 */
					MobileAds.initialize(CoronaEnvironment.getApplicationContext(), appId, mobileAdsSettings);
				} else {
					MobileAds.initialize(CoronaEnvironment.getApplicationContext());
				}

				if (params.containsKey("appMuted")) {
					boolean muted = (Boolean) params.get("appMuted");
					/**
					 * Set whether or not your app's audio is muted.
					 */
					MobileAds.setAppMuted(muted);
				}

				if (params.containsKey("appVolume")) {
					float volume = ((Number) params.get("appVolume")).floatValue();
					/**
					 * Set the app's audio volume.
					 */
					MobileAds.setAppVolume(volume);
				}
			} else {
				MobileAds.initialize(CoronaEnvironment.getApplicationContext());
			}

			// Fresh listeners are built on each init with the current reference, so loaded state
			// held by earlier listeners is dropped.
			bannerAdListener = new BannerAdListener(refListener);
			interstitialAdListener = new InterstitialAdListener(refListener);
			rewardedVideoAdListener = new RewardedVideoAdListenerWrapper(refListener);

			invokeInit();

			return 0;
		}	

	}

	/**
	 * Each stored test device is uppercased before it is added to the builder.
	 */
	private AdRequest.Builder createRequestBuilder() {
		AdRequest.Builder builder = new AdRequest.Builder();

		for (String testDevice : testDevices) {
			builder.addTestDevice(testDevice.toUpperCase());
		}

		return builder;
	}

	private class LoadWrapper implements NamedJavaFunction {
		
		@Override
		public String getName() {
			return "load";
		}

		@Override
		public int invoke(LuaState L) {
			// Get the ad type
			String type = L.checkString(1);

			Hashtable<?, ?> params = CoronaLua.toHashtable(L, 2);

			String adUnitId = (String) params.get("adUnitId");

			// Create an AdRequestBuilder
			AdRequest.Builder requestBuilder = createRequestBuilder();

			// Both flags are fixed at false for every request.
			boolean tagForChildDirectedTreatment = false;
			boolean setIsDesignedForFamilies = false;

			// tagForChildDirectedTreatment & setIsDesignedForFamilies
			requestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
			requestBuilder.setIsDesignedForFamilies(setIsDesignedForFamilies);

			if (testMode) {
				// Set AdMob test mode
				requestBuilder.addTestDevice(AdUtils.getMyTestDevice());
			}

			List<String> keywords = null;

			if (params.containsKey("keywords")) {
				// A Lua keyword array arrives as a Hashtable keyed by index, and Hashtable values
				// come in no defined order, so the keyword order may differ from the Lua array.
				keywords = new ArrayList<String>(((Hashtable<?, String>) params.get("keywords")).values());
			}

			if (keywords != null) {

				for (String string : keywords) {
					requestBuilder.addKeyword(string);
				}

			}

			// Build the request
			AdRequest adRequest = requestBuilder.build();

			// An unrecognised type builds the request and then does nothing with it.
			if ("interstitial".equals(type)) { // load interstitial

				if (CoronaEnvironment.getCoronaActivity() != null) {
					// A new InterstitialAd replaces the previous one on each interstitial load.
					interstitialAd = new InterstitialAd(CoronaEnvironment.getCoronaActivity());
					interstitialAd.setAdUnitId(adUnitId);

					loadInterstitial(adRequest, interstitialAdListener);
				}

			} else if ("banner".equals(type)) { // load banner

				// An empty string is passed to AdUtils when no adSize is given.
				String adSize = "";
				if (params.containsKey("adSize")) {
					adSize = (String) params.get("adSize");
				}
				AdSize parsedAdSize = AdUtils.getAdSizeFromString(adSize);
				loadBannerAd(adUnitId, parsedAdSize, adRequest, bannerAdListener);

			}else if ("rewardedVideo".equals(type)) { // load rewarded video

				if (CoronaEnvironment.getCoronaActivity() != null) {

					RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(CoronaEnvironment.getCoronaActivity());

					loadRewardedVideoAd(adUnitId, adRequest, rewardedVideoAd);
				}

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
		public int invoke(LuaState L) {				
			// Get the ad type
			String type = L.checkString(1);
			
			boolean isLoaded = false;

			// An unrecognised type returns false; the listeners are built by init, so init must
			// run first.
			if ("interstitial".equals(type)) {
				isLoaded = interstitialAdListener.isLoaded();
			} else if ("banner".equals(type)) {
				isLoaded = bannerAdListener.isLoaded();
			}else if ("rewardedVideo".equals(type)) {
				isLoaded = rewardedVideoAdListener.isLoaded();
			}

			L.pushBoolean(isLoaded);
			
			return 1;
		}
	}

	private class ShowWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "show";
		}

		@Override
		public int invoke(LuaState L) {
			// Get the ad type
			String type = L.checkString(1);
			Hashtable<?, ?> params = null;
			if (L.isTable(2)) {
				params = CoronaLua.toHashtable(L, 2);
			}

			if ("interstitial".equals(type)) { // show interstitial
				showInterstitial();
			} else if ("banner".equals(type)) { // show banner
				// The defaults, centre and top, match the gravity invokeInit gives the container.
				String x = "center";
				String y = "top";
				boolean keepVisibility = false;

				if (params != null) {

					if (params.containsKey("x")) {
						x = (String) params.get("x");
					}

					if (params.containsKey("y")) {
						y = (String) params.get("y");
					}

					if (params.containsKey("keepVisibility")) {
						keepVisibility = (Boolean) params.get("keepVisibility");
					}

				}

				showBannerAd(x, y, keepVisibility);
			}else if ("rewardedVideo".equals(type)) { // show rewarded video
				RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(CoronaEnvironment.getCoronaActivity());

				showRewardedVideo(rewardedVideoAd);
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
		public int invoke(LuaState L) {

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
		public int invoke(LuaState L) {						
			
			// The height comes from the banner listener, which receives the AdView in
			// loadBannerAd.
			int height = bannerAdListener.getHeight();

			L.pushInteger(height);
			
			return 1;

		}
	}	
	
	/**
	 * When no Corona activity exists, the runnable is dropped without an error.
	 */
	private void postOnUIThread(Runnable runnable) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if ( activity != null ) {
			activity.runOnUiThread( runnable );
		}
	}

}
