/*
 * Bridges rewarded-video SDK callbacks to Lua. Each callback updates a loaded flag and sends an
 * AdmobEvent tagged "rewardedVideo" that carries the Lua reference given at construction. Only the
 * loaded callback sets the flag true; each other callback clears it. Reward events add the reward
 * type and amount, and failure events add the error code.
 */
package com.ixterel.plugin.admob;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedVideoAdListenerWrapper implements RewardedVideoAdListener {
	private static final String AD_TYPE = "rewardedVideo";

	/**
	 * Copied at construction, so a later change to LuaLoader's reference does not reach this
	 * listener.
	 */
	private int refListener = CoronaLua.REFNIL;
	private boolean isLoaded;

	public RewardedVideoAdListenerWrapper (int refListener) {
		this.refListener = refListener;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public boolean isLoaded () {
		return isLoaded;
	}


	// Listener methods (callbacks)
	@Override
	public void onRewardedVideoAdLoaded() {
		setLoaded(true);
		// Dispatch loaded event
		sendEvent(new AdmobEvent(refListener, "loaded", AD_TYPE));
	}

	/**
	 * The event is dropped without an error when there is no activity, no dispatcher, or the
	 * runtime is unavailable.
	 */
	private void sendEvent(AdmobEvent event) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if ( activity != null ) {
			CoronaRuntimeTaskDispatcher dispatcher = activity.getRuntimeTaskDispatcher();
			if ( dispatcher != null && dispatcher.isRuntimeAvailable() ) {
				dispatcher.send(event);
			}
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
		setLoaded(false);
		// Dispatch displayed event
		sendEvent(new AdmobEvent(refListener, "displayed", AD_TYPE));
	}

	@Override
	public void onRewardedVideoStarted() {
		setLoaded(false);
		// Dispatch started event
		sendEvent(new AdmobEvent(refListener, "started", AD_TYPE));
	}

	@Override
	public void onRewardedVideoAdClosed() {
		setLoaded(false);
		// Dispatch closed event
		sendEvent(new AdmobEvent(refListener, "closed", AD_TYPE));
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		setLoaded(false);
		// Dispatch reward event
		AdmobEvent event = new AdmobEvent(refListener, "reward", AD_TYPE);

		// The reward type and amount come straight from the SDK's RewardItem.
		event.setRewardedType(rewardItem.getType());
		event.setRewardedAmount(rewardItem.getAmount());

		sendEvent(event);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		setLoaded(false);
		// Dispatch clicked event
		sendEvent(new AdmobEvent(refListener, "clicked", AD_TYPE));
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		setLoaded(false);
		// Dispatch failed event
		AdmobEvent event = new AdmobEvent(refListener, "failed", AD_TYPE);
		// The SDK's error code is passed to Lua unchanged.
		event.setErrorCode(errorCode);
		sendEvent(event);
	}
}
