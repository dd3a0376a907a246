/*
 * Sends the result of a share to a Lua listener on the Corona runtime thread. It raises a "share"
 * event whose isError field is the opposite of wasShared, and then frees the listener reference.
 */
package com.ixterel.plugin.google.plus;

import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

public class GooglePlusShareTask implements CoronaRuntimeTask {

    private int refListener = CoronaLua.REFNIL;
    private boolean wasShared = false;

    public GooglePlusShareTask(final int listener, boolean wasShared) {
        this.refListener = listener;
        this.wasShared = wasShared;
    }

    @Override
    public void executeUsing(final CoronaRuntime runtime) {
        // Registry references are positive. REFNIL, or any value of zero or below, means there is
        // no listener, so nothing is pushed or freed.
        if (this.refListener > 0) {
            final LuaState L = runtime.getLuaState();
            CoronaLua.newEvent(L, "share");
            L.pushBoolean(!this.wasShared);
            L.setField(-2, "isError");
            try {
                CoronaLua.dispatchEvent(L, this.refListener, 0);
            } catch (final Exception ex) {
                Log.d("Corona", "dispatchEvent GooglePlusShareTask failed " + ex.getMessage());
            }
            // This runs after the try block, so the reference is freed even when dispatch throws.
            CoronaLua.deleteRef(L, this.refListener);
        }
    }
}
