/*
 * Stand-in for the Corona engine's CoronaRuntime: one Lua state with the globals that the engine
 * gives (display, system, Runtime, media, print) and require of Java plugins, which maps
 * require "a.b.c" to the class a.b.c.LuaLoader and calls it with the module name.
 */
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CoronaRuntime {
	/**
	 * In this stub, display and system are empty tables and Runtime has only addEventListener and
	 * dispatchEvent. In the Corona engine, Runtime also has removeEventListener, and display and
	 * system are full libraries.
	 */
	private static final String RUNTIME_LUA =
			"display = {}\n"
			+ "system = {}\n"
			+ "Runtime = { listeners = {} }\n"
			+ "function Runtime:addEventListener(name, listener)\n"
			+ "  self.listeners[name] = self.listeners[name] or {}\n"
			+ "  table.insert(self.listeners[name], listener)\n"
			+ "end\n"
			+ "function Runtime:dispatchEvent(event)\n"
			+ "  for _, listener in ipairs(self.listeners[event.name] or {}) do listener(event) end\n"
			+ "end\n";

	private final LuaState fLuaState = new LuaState();
	private final Controller fController;
	private int fLastSoundId;
	private boolean fWasDisposed;

	CoronaRuntime(Context context) {
		fController = new Controller(this, context);
		try {
			fLuaState.load(new ByteArrayInputStream(RUNTIME_LUA.getBytes("UTF-8")), "=runtime");
			fLuaState.call(0, 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		fLuaState.getGlobal("package");
		fLuaState.getField(-1, "loaders");
		fLuaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				String name = L.toString(1);
				try {
					L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").newInstance());
				} catch (ClassNotFoundException e) {
					L.pushString("\n\tno Java plugin '" + name + ".LuaLoader'");
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				return 1;
			}
		});
		fLuaState.rawSet(-2, fLuaState.length(-2) + 1);
		fLuaState.setTop(0);

		// The media table here holds only newEventSound and playSound, while Corona's media
		// library has more functions, such as playEventSound and stopSound.
		fLuaState.newTable();
		fLuaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				fController.getMediaManager().loadEventSound(++fLastSoundId, L.checkString(1));
				L.pushInteger(fLastSoundId);
				return 1;
			}
		});
		fLuaState.setField(-2, "newEventSound");
		fLuaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				MediaManager mediaManager = fController.getMediaManager();
				mediaManager.loadSound(++fLastSoundId, L.checkString(1));
				mediaManager.playMedia(fLastSoundId, false);
				return 0;
			}
		});
		fLuaState.setField(-2, "playSound");
		fLuaState.setGlobal("media");
		CoronaRuntimeProvider.add(this);
	}

	/**
	 * Runs a Lua chunk, as the engine runs the game's main.lua.
	 */
	void run(InputStream chunk, String name) throws IOException {
		fLuaState.load(chunk, "=" + name);
		fLuaState.call(0, 0);
	}

	public LuaState getLuaState() {
		return fLuaState;
	}

	public Controller getController() {
		return fController;
	}

	public boolean wasDisposed() {
		return fWasDisposed;
	}

	void dispose() {
		fWasDisposed = true;
		CoronaRuntimeProvider.remove(this);
	}
}
