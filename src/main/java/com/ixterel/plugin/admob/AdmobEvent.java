package com.ixterel.plugin.admob;

import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.ads.AdRequest;
import com.naef.jnlua.LuaState;

import org.json.JSONObject;

/**
 * Runs on the Corona runtime thread and builds an "adsRequest" Lua event for the registered
 * listener.
 */
public class AdmobEvent implements CoronaRuntimeTask {

    private static final String EVENT_NAME = "adsRequest";
    private static final String PROVIDER_NAME = "admob";

    private int refListener;
    private String phase;
    private String adType;
    /**
     * The value -1 means unset, and it is still sent as-is if a "failed" event never gets a code.
     */
    private int errorCode = -1;
    private int rewardedAmount = -1;
    private String rewardedType;

    public AdmobEvent(int listener, String phase, String adType) {
        super();
        this.refListener = listener;
        this.phase = phase;
        this.adType = adType;
    }

    public AdmobEvent(int listener, String phase) {
        this(listener, phase, null);
    }

    public void setRewardedType(String rewardedType) {
        this.rewardedType = rewardedType;
    }

    public void setRewardedAmount(int rewardedAmount) {
        this.rewardedAmount = rewardedAmount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void executeUsing(CoronaRuntime coronaRuntime) {
        // The event is skipped when no listener was given or the runtime has been disposed,
        // because the Lua state is invalid then.
        if (refListener != CoronaLua.REFNIL && coronaRuntime != null && !coronaRuntime.wasDisposed()) {
            final LuaState luaState = coronaRuntime.getLuaState();
            // The event table must be on the Lua stack top before dispatchEvent, which consumes
            // it.
            toEvent(luaState);

            try {
                CoronaLua.dispatchEvent(luaState, this.refListener, 0);
            } catch (Exception e) {
                // Dispatch errors are logged and not rethrown. e.getMessage() may be null.
                Log.d("Corona", e.getMessage());
            }
        }
    }

    private void toEvent(LuaState luaState) {
        CoronaLua.newEvent(luaState, EVENT_NAME);

        // Each push is followed by setField(-2, ...), which stores the value into the event table
        // just below it on the stack and pops it.
        luaState.pushString(phase);
        luaState.setField(-2, "phase");
        luaState.pushString(PROVIDER_NAME);
        luaState.setField(-2, "provider");

        if (adType != null) {
            luaState.pushString(adType);
            luaState.setField(-2, "type");
        }

        // Only "failed" events carry isError, data and response.
        if ("failed".equals(phase)) {
            luaState.pushBoolean(true);
            luaState.setField(-2, "isError");

            final JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                data.put("errorMsg", getErrorReason(errorCode));
            } catch (Exception e) {
                // Ignore
            }
            // The data field is sent as a JSON string, for example {"errorCode":3,"errorMsg":"no
            // fill"} when the code is ERROR_CODE_NO_FILL.
            luaState.pushString(data.toString());
            luaState.setField(-2, "data");

            luaState.pushString(getErrorReasonResponse(errorCode));
            luaState.setField(-2, "response");
        }

        // Only "reward" events carry reward data. The amount is -1 and the item may be absent when
        // the setters were not called.
        if ("reward".equals(phase)) {
            final JSONObject data = new JSONObject();
            try {
                data.put("rewardItem", rewardedType);
                data.put("rewardAmount", rewardedAmount);
            } catch (Exception e) {
                // Ignore
            }
            luaState.pushString(data.toString());
            luaState.setField(-2, "data");
        }
    }

    /**
     * Any code outside the four AdRequest constants maps to "unknown error".
     */
    public static String getErrorReason(int code) {
        String msg = "unknown error";
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: // Something happened
                // internally;for instance, an invalid response was received from the ad server.
                msg = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST: // The ad request was invalid; for instance, the ad unit ID was incorrect.
                msg = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR: // The ad request was unsuccessful due to network connectivity.
                msg = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL: // The ad request was successful, but no ad was returned due to lack of ad inventory.
                msg = "no fill";
                break;
        }
        return msg;
    }

    /**
     * A longer text goes into the event's response field, and unmatched codes give "unknown
     * response".
     */
    public static String getErrorReasonResponse(int code) {
        String msg = "unknown response";
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: // Something happened
                // internally;for instance, an invalid response was received from the ad server.
                msg = "Something happened internally; for instance, an invalid response was received from the ad server.";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST: // The ad request was invalid; for instance, the ad unit ID was incorrect.
                msg = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR: // The ad request was unsuccessful due to network connectivity.
                msg = "The ad request was unsuccessful due to network connectivity.";
                break;
            case AdRequest.ERROR_CODE_NO_FILL: // The ad request was successful, but no ad was returned due to lack of ad inventory.
                msg = "The ad request was successful, but no ad was returned due to lack of ad inventory.\n";
                break;
        }
        return msg;
    }
}
