/*
 * Stand-in for the Corona engine's CoronaData: a value that knows how to push itself to Lua.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public abstract class CoronaData {
	public abstract boolean pushTo(LuaState luaState);
}
