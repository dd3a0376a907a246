package com.ixterel;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id and its tracking flag from Google Play Services.
 */
public class GoogleAdIdClient {
    private Context context;
    private AdvertisingIdClient.Info adIdInfo;

    public GoogleAdIdClient(Context context) {
        this.context = context;
    }

    /**
     * Returns false when Google Play Services cannot give the advertising id info.
     */
    public boolean setupAdIdInfo() {
        try {
            adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return true;
        } catch (Exception e) {
            // A failure leaves adIdInfo as it was, so an earlier result stays readable.
            Log.i("Corona", "AdvertisingIdClient error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Call only after setupAdIdInfo has returned true. Until then adIdInfo is null, and both
     * getters throw NullPointerException.
     */
    public boolean isAdTrackingEnabled() {
        return !adIdInfo.isLimitAdTrackingEnabled();
    }

    public String getAdvertisingId() {
        return adIdInfo.getId();
    }
}
