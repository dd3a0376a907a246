/*
 * Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs tasks with the runtime on
 * the main looper, where the stand-in runtime's Lua runs; tasks for a disposed runtime are dropped.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime fRuntime;

	public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		fRuntime = runtime;
	}

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		this(CoronaRuntimeProvider.getRuntimeByLuaState(luaState));
	}

	public boolean isRuntimeAvailable() {
		return fRuntime != null && !fRuntime.wasDisposed();
	}

	public void send(final CoronaRuntimeTask task) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isRuntimeAvailable()) {
					task.executeUsing(fRuntime);
				}
			}
		});
	}
}
