/*
 * Stand-in for the Corona engine's CoronaLua: Lua references, events and table conversion.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.Hashtable;
import java.util.Map;

public class CoronaLua {
	public static final int REFNIL = -1;

	/**
	 * Keeps the value at index alive and returns a reference above 0 to it (REFNIL for nil).
	 */
	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	public static void deleteRef(LuaState L, int ref) {
		if (ref > 0) {
			L.unref(LuaState.REGISTRYINDEX, ref);
		}
	}

	/**
	 * Pushes a new event table with the given name.
	 */
	public static void newEvent(LuaState L, String eventName) {
		L.newTable();
		L.pushString(eventName);
		L.setField(-2, "name");
	}

	/**
	 * Calls the referenced listener with the event on top of the stack, which it consumes.
	 */
	public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
		L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
		L.insert(-2);
		L.call(1, nresults);
	}

	/**
	 * Hands the event on top of the stack, which it consumes, to Runtime:dispatchEvent.
	 */
	public static void dispatchRuntimeEvent(LuaState L, int nresults) {
		L.getGlobal("Runtime");
		L.getField(-1, "dispatchEvent");
		L.insert(-3);
		L.insert(-2);
		L.call(2, nresults);
	}

	/**
	 * Copies the table at index: numbers become Double, nested tables Hashtable; null where there
	 * is no table.
	 */
	public static Hashtable<Object, Object> toHashtable(LuaState L, int index) {
		if (!L.isTable(index)) {
			return null;
		}
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		if (index < 0) {
			index = L.getTop() + index + 1;
		}
		L.pushNil();
		while (L.next(index)) {
			table.put(toJava(L, -2), toJava(L, -1));
			L.pop(1);
		}
		return table;
	}

	private static Object toJava(LuaState L, int index) {
		switch (L.type(index)) {
			case BOOLEAN:
				return L.toBoolean(index);
			case NUMBER:
				return L.toNumber(index);
			case TABLE:
				return toHashtable(L, index);
			default:
				return L.toString(index);
		}
	}

	/**
	 * Pushes a table holding the map's string, number, boolean and map values.
	 */
	public static void pushHashtable(LuaState L, Map<?, ?> map) {
		L.newTable();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				L.pushBoolean((Boolean) value);
			} else if (value instanceof Number) {
				L.pushNumber(((Number) value).doubleValue());
			} else if (value instanceof Map) {
				pushHashtable(L, (Map<?, ?>) value);
			} else {
				L.pushString(String.valueOf(value));
			}
			L.setField(-2, String.valueOf(entry.getKey()));
		}
	}
}
