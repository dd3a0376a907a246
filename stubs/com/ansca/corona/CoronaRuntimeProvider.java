/*
 * Stand-in for the Corona engine's CoronaRuntimeProvider: finds the live runtime that owns a Lua state.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.HashMap;

public class CoronaRuntimeProvider {
	private static final HashMap<LuaState, CoronaRuntime> sRuntimes = new HashMap<LuaState, CoronaRuntime>();

	static synchronized void add(CoronaRuntime runtime) {
		sRuntimes.put(runtime.getLuaState(), runtime);
	}

	static synchronized void remove(CoronaRuntime runtime) {
		sRuntimes.remove(runtime.getLuaState());
	}

	public static synchronized CoronaRuntime getRuntimeByLuaState(LuaState luaState) {
		return sRuntimes.get(luaState);
	}
}
