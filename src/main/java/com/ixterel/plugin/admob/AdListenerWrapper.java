/*
 * Turns ad SDK lifecycle callbacks into AdmobEvent tasks for a Lua listener, and tracks whether an
 * ad is currently loaded. Each callback first calls the SDK base method, then updates the loaded
 * flag, then builds an event with a phase string and the ad type. It passes that event to
 * sendEvent, which hands it to the Corona runtime's task dispatcher. Subclasses supply the ad type
 * and can send phases of their own through sendEvent.
 */
package com.ixterel.plugin.admob;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.AdListener;

/**
 * Base ad listener that forwards ad lifecycle events to the Lua listener.
 */
public class AdListenerWrapper extends AdListener {

    /**
     * REFNIL means no Lua listener is registered, and AdmobEvent then skips dispatch.
     */
    protected int refListener = CoronaLua.REFNIL;
    protected String adType;
    /**
     * Set to true only by a load; any close, failure, open or leave-application callback sets it
     * back to false.
     */
    private boolean isLoaded;

    protected AdListenerWrapper(String adType, int listener) {
        super();
        this.adType = adType;
        this.refListener = listener;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        setLoaded(true);
        sendEvent(new AdmobEvent(this.refListener, "loaded", adType));
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        setLoaded(false);
        sendEvent(new AdmobEvent(this.refListener, "closed", adType));
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        setLoaded(false);

        // The error code travels with the event, and AdmobEvent turns it into error text; without
        // setErrorCode it stays -1, which maps to the unknown case.
        AdmobEvent event = new AdmobEvent(this.refListener, "failed", adType);
        event.setErrorCode(errorCode);
        sendEvent(event);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // An opened ad counts as used, so isLoaded() stays false until the next load.
        setLoaded(false);

        sendEvent(new AdmobEvent(this.refListener, "displayed", adType));
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        setLoaded(false);

        sendEvent(new AdmobEvent(this.refListener, "clicked", adType));
    }

    /**
     * Events are dropped without notice when there is no Corona activity or the runtime is
     * unavailable; otherwise the dispatcher runs the event on the runtime, where AdmobEvent
     * dispatches it to Lua.
     */
    protected final void sendEvent(AdmobEvent event) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null) {
            final CoronaRuntimeTaskDispatcher dispatcher = coronaActivity.getRuntimeTaskDispatcher();
            if (dispatcher != null && dispatcher.isRuntimeAvailable()) {
                dispatcher.send(event);
            }
        }
    }
}
