/*
 * A runtime task that carries one ad event to Lua. Listeners build it on the SDK's callback
 * thread, and the Corona dispatcher later runs executeUsing on the runtime. That call builds an
 * adsRequest event table and passes it to the listener referenced at construction.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import org.json.JSONObject;

public class AdsRequestEvent implements CoronaRuntimeTask {
    private int errorCode;
    private String phase;
    private String adType;
    private String errorMessage;
    private int refListener;
    private String placementId;

    public AdsRequestEvent(int listener, String phase, String adType, String placementId) {
        // -1 marks a failure whose code was never set, and it then appears in the data and
        // response fields.
        errorCode = -1;
        refListener = listener;
        this.phase = phase;
        this.adType = adType;
        this.placementId = placementId;
    }

    /**
     * Used for the init event, which has no ad type or placement, so those fields are left out of
     * the table.
     */
    public AdsRequestEvent(int listener, String phase) {
        this(listener, phase, null, null);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void executeUsing(CoronaRuntime coronaRuntime) {
        // REFNIL means init got no function, so nothing is dispatched.
        if (refListener != CoronaLua.REFNIL && coronaRuntime != null && !coronaRuntime.wasDisposed()) {
            final LuaState luaState = coronaRuntime.getLuaState();
            toEvent(luaState);

            try {
                // Takes the event table that toEvent left on top of the stack; 0 asks for no
                // return values.
                CoronaLua.dispatchEvent(luaState, refListener, 0);
            } catch (Exception ex) {
                Log.d("Corona", ex.getMessage());
            }
        }
    }


    private void toEvent(final LuaState luaState) {
        CoronaLua.newEvent(luaState, PluginConstants.EVENT_NAME);

        luaState.pushString(phase);
        // Each setField(-2, ...) pops the value just pushed and stores it in the event table
        // beneath it, so the table stays on top.
        luaState.setField(-2, "phase");

        luaState.pushString(PluginConstants.PROVIDER_NAME);
        luaState.setField(-2, "provider");

        if (adType != null) {
            luaState.pushString(adType);
            luaState.setField(-2, "type");
        }

        if (placementId != null) {
            luaState.pushString(placementId);
            luaState.setField(-2, "placementId");
        }

        // Only failures add isError and the error details; other phases carry just phase,
        // provider, type and placementId.
        if ("failed".equals(phase)) {
            luaState.pushBoolean(true);
            luaState.setField(-2, "isError");

            final JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                if (null != errorMessage) {
                    data.put("errorMsg", errorMessage);
                }
            } catch (Exception ex) {
            }

            luaState.pushString(data.toString());
            luaState.setField(-2, "data");

            // With code 2 and no message, this gives "Error Code: 2. Reason: ".
            String response = String.format("Error Code: %d. Reason: %s",errorCode, errorMessage != null? errorMessage: "");
            luaState.pushString(response);
            luaState.setField(-2, "response");
        }
    }
}
