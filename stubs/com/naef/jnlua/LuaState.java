/*
 * Stand-in for JNLua's LuaState: the stack API that the project and the engine stand-in call,
 * handed on to LuaJ 2.0.3 (Lua 5.1). Each call from Lua into a JavaFunction gets a stack frame of
 * its own holding its arguments; a Java exception thrown there becomes a Lua error that pcall
 * catches.
 */
package com.naef.jnlua;

import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;
	public static final int MULTRET = -1;

	private final LuaTable globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private int nextRef = 1;
	private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	// Stack access

	private int absIndex(int index) {
		return (index < 0 && index != REGISTRYINDEX) ? stack.size() + index + 1 : index;
	}

	private LuaValue value(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int i = absIndex(index);
		return (i >= 1 && i <= stack.size()) ? stack.get(i - 1) : LuaValue.NONE;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size();
	}

	public void setTop(int index) {
		int top = absIndex(index);
		while (stack.size() > top) {
			stack.remove(stack.size() - 1);
		}
		while (stack.size() < top) {
			stack.add(LuaValue.NIL);
		}
	}

	public void pop(int count) {
		setTop(-count - 1);
	}

	public void pushValue(int index) {
		push(value(index));
	}

	public void insert(int index) {
		stack.add(absIndex(index) - 1, popValue());
	}

	// Push

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushInteger(int n) {
		push(LuaValue.valueOf(n));
	}

	public void pushNumber(double n) {
		push(LuaValue.valueOf(n));
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushJavaFunction(final JavaFunction function) {
		push(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				ArrayList<LuaValue> caller = stack;
				stack = new ArrayList<LuaValue>();
				for (int i = 1; i <= args.narg(); i++) {
					stack.add(args.arg(i));
				}
				try {
					int count = function.invoke(LuaState.this);
					int first = Math.max(0, stack.size() - count);
					return LuaValue.varargsOf(stack.subList(first, stack.size()).toArray(new LuaValue[0]));
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException e) {
					throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
				} finally {
					stack = caller;
				}
			}
		});
	}

	public void newTable() {
		push(new LuaTable());
	}

	public void newTable(int arrayCount, int recordCount) {
		push(LuaValue.tableOf(arrayCount, recordCount));
	}

	// Type checks and reads

	public LuaType type(int index) {
		LuaValue v = value(index);
		return v == LuaValue.NONE ? null : LuaType.values()[v.type()];
	}

	public String typeName(int index) {
		LuaType type = type(index);
		return type == null ? "no value" : type.displayText();
	}

	public boolean isBoolean(int index) {
		return value(index).isboolean();
	}

	public boolean isFunction(int index) {
		return value(index).isfunction();
	}

	public boolean isNumber(int index) {
		return value(index).isnumber();
	}

	public boolean isString(int index) {
		return value(index).isstring();
	}

	public boolean isTable(int index) {
		return value(index).istable();
	}

	public boolean toBoolean(int index) {
		return value(index).toboolean();
	}

	public int toInteger(int index) {
		LuaValue v = value(index);
		return v.isnumber() ? v.checknumber().toint() : 0;
	}

	public double toNumber(int index) {
		LuaValue v = value(index);
		return v.isnumber() ? v.checknumber().todouble() : 0;
	}

	public String toString(int index) {
		LuaValue v = value(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public int length(int index) {
		return value(index).length();
	}

	public String checkString(int index) {
		if (!isString(index)) {
			throw new LuaError("bad argument #" + index + " (string expected, got " + typeName(index) + ")");
		}
		return toString(index);
	}

	public int checkInteger(int index) {
		if (!isNumber(index)) {
			throw new LuaError("bad argument #" + index + " (number expected, got " + typeName(index) + ")");
		}
		return toInteger(index);
	}

	// Tables

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, popValue());
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void setGlobal(String name) {
		globals.set(name, popValue());
	}

	public void rawGet(int index, int key) {
		push(value(index).rawget(key));
	}

	public void rawSet(int index, int key) {
		LuaValue table = value(index);
		table.rawset(key, popValue());
	}

	/**
	 * Pops a key and pushes the next key and value of the table at index; false at the end.
	 */
	public boolean next(int index) {
		LuaValue table = value(index);
		Varargs entry = table.next(popValue());
		if (entry.arg1().isnil()) {
			return false;
		}
		push(entry.arg1());
		push(entry.arg(2));
		return true;
	}

	/**
	 * Pops a value and stores it in the table at index under a new integer key, which it returns.
	 */
	public int ref(int index) {
		LuaValue table = value(index);
		LuaValue v = popValue();
		if (v.isnil()) {
			return -1;
		}
		// Unlike luaL_ref, numbers freed by unref are never handed out again, and one counter
		// serves every table.
		int reference = nextRef++;
		table.rawset(reference, v);
		return reference;
	}

	public void unref(int index, int reference) {
		value(index).rawset(reference, LuaValue.NIL);
	}

	/**
	 * Creates the global table of a dotted name (or reuses it), stores the functions in it, sets
	 * package.loaded[moduleName] and leaves the table on the stack.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue table = globals;
		for (String part : moduleName.split("\\.")) {
			LuaValue next = table.get(part);
			if (!next.istable()) {
				next = new LuaTable();
				table.set(part, next);
			}
			table = next;
		}
		globals.get("package").get("loaded").set(moduleName, table);
		push(table);
		for (NamedJavaFunction function : functions) {
			pushJavaFunction(function);
			setField(-2, function.getName());
		}
	}

	// Running code

	/**
	 * Compiles a chunk and pushes it as a function.
	 */
	public void load(InputStream inputStream, String chunkName) throws IOException {
		push(LoadState.load(inputStream, chunkName, globals));
	}

	/**
	 * Calls the function below the argCount arguments on the stack and pushes returnCount results
	 * (all of them with MULTRET).
	 */
	public void call(int argCount, int returnCount) {
		LuaValue[] args = new LuaValue[argCount];
		for (int i = argCount - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		// A Lua error leaves here as LuaJ's LuaError, where JNLua's call throws a
		// LuaRuntimeException.
		Varargs results = popValue().invoke(args);
		int count = returnCount == MULTRET ? results.narg() : returnCount;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}
}
