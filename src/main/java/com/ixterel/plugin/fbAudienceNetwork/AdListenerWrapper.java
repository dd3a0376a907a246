/*
 * Turns ad SDK callbacks into AdsRequestEvent tasks for the Corona runtime and keeps a loaded flag
 * that Lua can query. Each callback first updates the flag. It then builds an event carrying the
 * Lua listener reference, a phase, the ad type and the placement id, and passes it to sendEvent.
 * Subclasses reuse sendEvent and refListener to add their own phases.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class AdListenerWrapper implements AdListener {

    /**
     * Lua registry reference placed in every event. The value is copied at construction, so a
     * later init does not change it for this listener.
     */
    protected int refListener = CoronaLua.REFNIL;
    protected String adType;
    private boolean isLoaded;

    protected AdListenerWrapper(String adType, int refListener) {
        this.adType = adType;
        this.refListener = refListener;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    protected final void sendEvent(AdsRequestEvent event) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        if (coronaActivity != null) {
            final CoronaRuntimeTaskDispatcher dispatcher = coronaActivity.getRuntimeTaskDispatcher();
            // When there is no activity or the runtime is unavailable, the event is dropped rather
            // than queued.
            if (dispatcher != null && dispatcher.isRuntimeAvailable()) {
                dispatcher.send(event);
            }
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        setLoaded(false);
        final AdsRequestEvent event = new AdsRequestEvent(refListener, "failed", adType, ad.getPlacementId());
        event.setErrorCode(adError.getErrorCode());
        event.setErrorMessage(adError.getErrorMessage());
        sendEvent(event);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        setLoaded(true);
        sendEvent(new AdsRequestEvent(refListener, "loaded", adType, ad.getPlacementId()));
    }

    @Override
    public void onAdClicked(Ad ad) {
        setLoaded(false);
        sendEvent(new AdsRequestEvent(refListener, "clicked", adType, ad.getPlacementId()));
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
