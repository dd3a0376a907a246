/*
 * Registers a Lua library that replaces the Corona runtime's media manager with a NewMediaManager
 * and exposes stopMedia, setMediaVolume and getCurrentSoundID. invoke must run first: it creates
 * the manager, installs it through CoronaNativeFactory, and keeps it in the field that
 * getCurrentSoundID reads. The other two functions pass a sound id straight to CoronaNativeFactory
 * for the runtime that owns the calling Lua state. That id is -1 when the first argument is not a
 * number.
 */
package com.fenlaro.corona.android;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaNativeFactory;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeProvider;
import com.ansca.corona.NewMediaManager;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {
	private NewMediaManager newMediaManager;

	@Override
	public int invoke(LuaState luaState) {
		CoronaRuntime runtime = CoronaRuntimeProvider
				.getRuntimeByLuaState(luaState);
		newMediaManager = new NewMediaManager(runtime,
				CoronaEnvironment.getCoronaActivity());
		CoronaNativeFactory.changeMediaManager(runtime, newMediaManager);

		NamedJavaFunction[] functions = { new StopMediaWrapper() , new SetMediaVolumeWrapper(), new GetCurrentSoundIDWrapper()};
		// The library is registered under the module name passed as the first Lua argument.
		luaState.register(luaState.toString(1), functions);
		return 1;
	}

	private class GetCurrentSoundIDWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "getCurrentSoundID";
		}

		@Override
		public int invoke(LuaState luaState) {
			if ( newMediaManager != null ) {
				luaState.pushInteger(newMediaManager.getCurrentSoundID());
			} else {
				// Reports 0 when invoke has not yet created the manager.
				luaState.pushInteger(0);
			}
			return 1;
		}

	}

	private class SetMediaVolumeWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setMediaVolume";
		}

		@Override
		public int invoke(LuaState luaState) {
			int id = -1;
			// Defaults apply per argument: setMediaVolume(3) sends id 3 with volume 1.0, and
			// setMediaVolume() sends id -1 with volume 1.0.
			float vol = 1;
			Log.i("Corona", "===SetMediaVolumeWrapper=== " + luaState.typeName(1));
			if (luaState.type(1) == LuaType.NUMBER) {
				id = luaState.toInteger(1);
			}
			if (luaState.type(2) == LuaType.NUMBER) {
				// The Lua number arrives as a double and is narrowed to float for the native call.
				vol = (float)luaState.toNumber(2);
			}
			CoronaRuntime runtime = CoronaRuntimeProvider
					.getRuntimeByLuaState(luaState);
			CoronaNativeFactory.setMediaVolume(runtime, id , vol);
			// Nothing is pushed, so the Lua call returns no values.
			return 0;
		}

	}

	private class StopMediaWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "stopMedia";
		}

		@Override
		public int invoke(LuaState luaState) {
			int id = -1;
			Log.i("Corona", "===StopMediaWrapper=== " + luaState.typeName(1));
			if (luaState.type(1) == LuaType.NUMBER) {
				id = luaState.toInteger(1);
			}
			CoronaRuntime runtime = CoronaRuntimeProvider
					.getRuntimeByLuaState(luaState);
			CoronaNativeFactory.stopMedia(runtime, id);
			return 0;
		}

	}

}
