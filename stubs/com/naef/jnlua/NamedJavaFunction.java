/*
 * Stand-in for JNLua's NamedJavaFunction: a JavaFunction that LuaState.register stores under its name.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
