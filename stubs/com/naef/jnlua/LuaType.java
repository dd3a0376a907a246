/*
 * Stand-in for JNLua's LuaType: the Lua value types, in Lua 5.1's order.
 */
package com.naef.jnlua;

public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

	public String displayText() {
		return name().toLowerCase();
	}
}
