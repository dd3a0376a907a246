/*
 * Provides two helpers shared by the plugin functions. One checks Google Play Services
 * availability and returns a code, an error flag and a readable message. The other sends a
 * Hashtable event to a Lua listener on the Corona runtime thread. init uses both and reports the
 * availability result through dispatchListener.
 */
package com.ixterel.plugin.google.plus;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.LuaState;

import java.util.Hashtable;

public class Utils {

    /**
     * Holds the result of the availability check. code keeps its default of 0 when no activity
     * exists, because the check is not made in that case.
     */
    static class AvailabilityResult {
        int code;
        boolean isError;
        String errorMessage;
    }

    static AvailabilityResult isGooglePlayServicesAvailable() {
        final AvailabilityResult res = new AvailabilityResult();
        res.isError = false;
        // errorMessage starts empty, so a SUCCESS result keeps "", and so does any error code that
        // the switch below does not list.
        res.errorMessage = "";
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity == null) {
            res.isError = true;
            res.errorMessage = "Google Play Services require alive CoronaActivity";
        } else {
            final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            final int result = availability.isGooglePlayServicesAvailable(coronaActivity);
            res.code = result;
            // Any code other than SUCCESS counts as an error, including codes that have no message
            // below.
            if (result != ConnectionResult.SUCCESS) {
                res.isError = true;
            }
            switch (result) {
                case ConnectionResult.SUCCESS:
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    res.errorMessage = "Google Play Services are disabled";
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    res.errorMessage = "Google Play Services are invalid";
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    res.errorMessage = "Google Play Services require an update";
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    res.errorMessage = "Google Play Services are updating";
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    res.errorMessage = "Google Play Services are missing";
                    break;
            }
        }
        return res;
    }

    /**
     * Dispatches the event to the listener and optionally deletes its reference
     */
    static void dispatchListener(final int listener, final Hashtable event, final boolean deleteRef) {
        // These are the same guards as the task senders in LuaLoader. Without a positive reference
        // or an available runtime, the event is dropped and the reference is not freed.
        if (listener > 0) {
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity != null && coronaActivity.getRuntimeTaskDispatcher() != null && coronaActivity.getRuntimeTaskDispatcher().isRuntimeAvailable()) {
                final CoronaRuntimeTask task = new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(final CoronaRuntime runtime) {
                        final LuaState L = runtime.getLuaState();
                        // The Hashtable is pushed as a Lua table on top of the stack, and
                        // dispatchEvent then passes it to the listener.
                        CoronaLua.pushHashtable(L, event);
                        try {
                            CoronaLua.dispatchEvent(L, listener, 0);
                        } catch (final Exception ex) {
                            Log.d("Corona", "Utils.dispatchListener failed : " + ex.getMessage());
                        }
                        // Deletion comes after the try block, so when deleteRef is set the
                        // reference is freed even if dispatch throws.
                        if (deleteRef) {
                            CoronaLua.deleteRef(L, listener);
                        }
                    }
                };
                coronaActivity.getRuntimeTaskDispatcher().send(task);
            }
        }
    }

}
