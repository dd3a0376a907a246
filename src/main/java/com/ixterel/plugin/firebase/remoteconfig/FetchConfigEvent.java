package com.ixterel.plugin.firebase.remoteconfig;

import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

/**
 * Runs on the Corona runtime thread and delivers one "fetchConfig" event to a Lua listener, then
 * releases that listener's registry reference.
 */
public class FetchConfigEvent implements CoronaRuntimeTask {

  private int refListener;
  private boolean isError;

  public FetchConfigEvent(int refListener, boolean isError) {
    this.refListener = refListener;
    this.isError = isError;
  }

  @Override
  public void executeUsing(CoronaRuntime coronaRuntime) {
    // REFNIL means no listener was passed; a disposed runtime has no usable Lua state, so the event is
    // dropped and the reference is not released.
    if (refListener != CoronaLua.REFNIL && coronaRuntime != null && !coronaRuntime.wasDisposed()) {
      LuaState luaState = coronaRuntime.getLuaState();
      CoronaLua.newEvent(luaState, "fetchConfig");
      luaState.pushBoolean(this.isError);
      luaState.setField(-2, "isError");
      try {
        CoronaLua.dispatchEvent(luaState, refListener, 0);
      } catch (Exception e) {
        Log.d("Corona", String.valueOf(e.getMessage()));
      }
      // Runs whether or not dispatch threw, so each reference is freed exactly once.
      CoronaLua.deleteRef(luaState, refListener);
    }
  }
}
