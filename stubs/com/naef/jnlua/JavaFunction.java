/*
 * Stand-in for JNLua's JavaFunction: a Java function that Lua can call. The arguments are on the
 * LuaState's stack; invoke returns how many values it left there as results.
 */
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState luaState);
}
