/*
 * Registers a Lua library with one function, fetchDeferredAppLinkData. The function stores an
 * optional Lua listener as a registry reference and starts the Facebook deferred app-link fetch.
 * The completion handler forwards the result to the Corona runtime as an AppLinkDataFetchedTask.
 */
package com.ixterel.plugin.facebook.v4;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {

	private class FetchDeferredAppLinkDataWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fetchDeferredAppLinkData";
		}

		@Override
		public int invoke(LuaState luaState) {
			int listener = CoronaLua.REFNIL;
			// Without a function in argument 1 the fetch still runs, but its result is never
			// delivered.
			if (luaState.isFunction(1)) {
				listener = CoronaLua.newRef(luaState, 1);
			}
			final int listenerFinal = listener;
			AppLinkData.fetchDeferredAppLinkData(CoronaEnvironment.getApplicationContext(), new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					// The result is not touched here. It is sent through the runtime's task
					// dispatcher, and the task reads it when it runs on the runtime.
					if (listenerFinal != CoronaLua.REFNIL) {
						CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                        if (activity != null) {
							CoronaRuntimeTaskDispatcher dispatcher = activity.getRuntimeTaskDispatcher();
							// When there is no activity or no available runtime, the result is
							// dropped.
							if (dispatcher != null && dispatcher.isRuntimeAvailable()) {
								dispatcher.send(new AppLinkDataFetchedTask(listenerFinal, appLinkData));
							}
                        }
					}
				}
			});

			return 0;
		}
	}

	@Override
	public int invoke(LuaState L) {

		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new FetchDeferredAppLinkDataWrapper()
		};

		String libName = L.toString(1);
		L.register(libName, luaFunctions);

		return 0;
	}
}
