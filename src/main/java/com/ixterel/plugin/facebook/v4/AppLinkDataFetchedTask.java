/*
 * Carries the result of a deferred app-link fetch onto the Corona runtime and delivers it to a Lua
 * listener. executeUsing builds an "appLinkData" event table from the AppLinkData fields and
 * dispatches it to the listener reference. It then frees that reference, so each task delivers at
 * most once.
 */
package com.ixterel.plugin.facebook.v4;

import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.LuaState;

import java.util.Hashtable;
import java.util.Set;

public class AppLinkDataFetchedTask implements CoronaRuntimeTask {
	/**
	 * Lua registry reference to the listener function, or CoronaLua.REFNIL when there is none. It
	 * is deleted after dispatch.
	 */
	private int refListener;
	private AppLinkData appLinkData;

	public AppLinkDataFetchedTask(int listener, AppLinkData appLinkData) {
		refListener = listener;
		this.appLinkData = appLinkData;
	}

	@Override
	public void executeUsing(CoronaRuntime coronaRuntime) {
		if (refListener != CoronaLua.REFNIL && coronaRuntime != null && !coronaRuntime.wasDisposed()) {
			LuaState L = coronaRuntime.getLuaState();

			// toEvent leaves the event table on the stack, and dispatchEvent passes it to the
			// listener.
			toEvent(L);
            try{
                CoronaLua.dispatchEvent(L, refListener, 0);
            } catch (Exception e){
                // An exception from the listener is logged rather than rethrown, so the deleteRef
                // below still runs.
                Log.d("Corona", e.getMessage());
            }
			CoronaLua.deleteRef(L,refListener);
		}
	}

    private void toEvent(LuaState L) {

        CoronaLua.newEvent(L, "appLinkData");
        // A null result yields an event holding only isError = true. Otherwise each field is set
        // only when its getter returns non-null, and isError is false.
        if (appLinkData != null) {
            if (appLinkData.getRef() != null) {
                L.pushString(appLinkData.getRef());
                L.setField(-2, "ref");
            }

            if (appLinkData.getPromotionCode() != null) {
                L.pushString(appLinkData.getPromotionCode());
                L.setField(-2, "promotionCode");
            }

            if (appLinkData.getTargetUri() != null) {
                L.pushString(appLinkData.getTargetUri().toString());
                L.setField(-2, "targetUri");
            }

            if (appLinkData.getArgumentBundle() != null) {
                Hashtable table = bundleToHashtable(appLinkData.getArgumentBundle());
                CoronaLua.pushHashtable(L, table);
                L.setField(-2, "argument");
            }

            if (appLinkData.getRefererData() != null) {
                Hashtable table = bundleToHashtable(appLinkData.getRefererData());
                CoronaLua.pushHashtable(L, table);
                L.setField(-2, "refererData");
            }

            L.pushBoolean(false);
            L.setField(-2, "isError");
        } else {
            L.pushBoolean(true);
            L.setField(-2, "isError");
        }
    }

    private Hashtable bundleToHashtable(Bundle bundle) {
        Hashtable table = new Hashtable();
        Set<String> names = bundle.keySet();
        for (String name : names) {
            Object value = bundle.get(name);
            // Only Boolean, String and Number values are copied, and entries of any other type are
            // dropped from the Lua table.
            if (value instanceof Boolean || value instanceof String || value instanceof Number) {
                table.put(name, value);
            }
        }

        return table;
    }
}
