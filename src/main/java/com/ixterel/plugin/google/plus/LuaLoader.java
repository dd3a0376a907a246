/*
 * Exposes init, login, share and isConnected to Lua and connects each one to Google Play Services
 * sign-in or share activities. init builds the sign-in options and the API client, and login uses
 * that client, so init has to be called first. login and share store a Lua listener reference in a
 * field and launch an activity on the UI thread. When the activity returns, they queue a runtime
 * task that calls the listener. Results arrive asynchronously, and none of the Lua calls return
 * values.
 */
package com.ixterel.plugin.google.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Hashtable;

public class LuaLoader implements JavaFunction {

	private static final String TAG = "Corona";
	private GoogleApiClient googleApiClient;
	private GoogleSignInOptions gso;
	/**
	 * Listener fields hold Lua registry references, with REFNIL meaning none.
	 */
	private int luaLoginListener = CoronaLua.REFNIL;
	private int luaGooglePlusShareListener = CoronaLua.REFNIL;

	@Override
	public int invoke(LuaState L) {
		// Registers the four functions under the library name passed as the first argument.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new InitWrapper(), new LoginWrapper(), new ShareWrapper(), new IsConnectedWrapper()};
		String libName = L.toString(1);
		L.register(libName, luaFunctions);
		return 0;
	}

	private class IsConnectedWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isConnected";
		}

		@Override
		public int invoke(LuaState L) {
			// Reports false before init has run, and also while the client is still connecting.
			L.pushBoolean(LuaLoader.this.googleApiClient != null && LuaLoader.this.googleApiClient.isConnected());
			return 1;
		}
	}

	private class InitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			// When the first argument is a function, it is the listener and the scopes table moves
			// from argument 1 to argument 2. For example, init(fn, {"email"}) reads scopes at 2,
			// and init({"email"}) reads them at 1.
			final int listenerId = (L.isFunction(1) ? CoronaLua.newRef(L, 1) : CoronaLua.REFNIL);
			int paramsIdx = listenerId > 0 ? 2 : 1;
			final ArrayList<String> scopes = new ArrayList<>();
			if (L.isTable(paramsIdx)) {
				final int n = L.length(paramsIdx);
				// Lua arrays start at 1, hence i + 1. Non-string entries are skipped, and each
				// value read is popped so the stack stays balanced.
				for (int i = 0; i < n; ++i) {
					L.rawGet(paramsIdx, i + 1);
					if (L.isString(-1)) {
						scopes.add(L.toString(-1));
					}
					L.pop(1);
				}
			}

			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			// Only "email", "profile" and "id" have an effect. Other names are ignored, and a
			// duplicate name repeats the same request.
			for (String scope : scopes) {
				if ("email".equals(scope)) {
					builder.requestEmail();
				} else if ("profile".equals(scope)) {
					builder.requestProfile();
				} else if ("id".equals(scope)) {
					builder.requestId();
				}
			}
			LuaLoader.this.gso = builder.build();
			// The client is built and connected here, so isConnected turns true once it is.
			LuaLoader.this.googleApiClient =
					new GoogleApiClient.Builder(CoronaEnvironment.getApplicationContext())
							.addApi(Auth.GOOGLE_SIGN_IN_API, LuaLoader.this.gso)
							.build();
			LuaLoader.this.googleApiClient.connect();
			// Availability is checked after connect has been called. The init event reports it,
			// but it does not stop the client from being built.
			final Utils.AvailabilityResult res = Utils.isGooglePlayServicesAvailable();
			final Hashtable<Object, Object> event = new Hashtable<Object, Object>();
			event.put("name", "init");
			event.put("isError", res.isError);
			if (res.isError) {
				event.put("errorMessage", res.errorMessage);
				event.put("errorCode", res.code);
			}
			// The init listener is called once, and its reference is freed afterwards because
			// deleteRef is true.
			Utils.dispatchListener(listenerId, event, true);
			return 0;
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		dispatchEventLogin(result);
	}

	private void dispatchEventLogin(GoogleSignInResult result) {
		// No task is queued when there is no listener or the runtime is unavailable, so the result
		// is dropped in those cases.
		if (this.luaLoginListener > 0) {
			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity != null && coronaActivity.getRuntimeTaskDispatcher() != null && coronaActivity.getRuntimeTaskDispatcher().isRuntimeAvailable()) {
				final GoogleSignInTask task = new GoogleSignInTask(this.luaLoginListener, result);
				coronaActivity.getRuntimeTaskDispatcher().send(task);
			}
		}
	}

	/**
	 * The task already holds the listener reference. This method only checks that a listener
	 * exists and that the runtime can accept tasks.
	 */
	private void dispatchEventShareGooglePlus(GooglePlusShareTask googleShareTask) {
		if (this.luaGooglePlusShareListener > 0) {
			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity != null && coronaActivity.getRuntimeTaskDispatcher() != null && coronaActivity.getRuntimeTaskDispatcher().isRuntimeAvailable()) {
				coronaActivity.getRuntimeTaskDispatcher().send(googleShareTask);
			}
		}
	}

	private class LoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "login";
		}

		@Override
		public int invoke(LuaState L) {
			// Each call frees the previous reference and stores the new listener.
			CoronaLua.deleteRef(L, LuaLoader.this.luaLoginListener);
			// If the first argument is not a function, the listener is cleared. The sign-in still
			// runs, but its result is not reported.
			LuaLoader.this.luaLoginListener = (L.isFunction(1) ? CoronaLua.newRef(L, 1) : CoronaLua.REFNIL);
			requestLogin(CoronaEnvironment.getCoronaActivity());
			return 0;
		}
	}

	private class ShareWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "share";
		}

		@Override
		public int invoke(LuaState L) {
			// Arguments are (options?, listener?). If argument 1 is a table, it is taken as the
			// options and the listener is looked for at 2; otherwise the listener is looked for at
			// 1.
			int index = 1;
			Hashtable options = null;
			if (L.isTable(index)) {
				options = CoronaLua.toHashtable(L, 1);
				index++;
			}
			LuaLoader.this.luaGooglePlusShareListener = L.isFunction(index) ? CoronaLua.newRef(L, index) : CoronaLua.REFNIL;
			requestShare(CoronaEnvironment.getCoronaActivity(), options);
			return 0;
		}
	}

	private void requestLogin(final CoronaActivity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(LuaLoader.this.googleApiClient);
				// The handler is registered before the activity starts. The id it returns is used
				// as the request code, which routes the activity result back to this handler.
				final int signInId = activity.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
					@Override
					public void onHandleActivityResult(CoronaActivity cActivity, int requestCode, int resultCode, Intent data) {
						// The handler unregisters itself on its first call, so each launch
						// produces one answer.
						cActivity.unregisterActivityResultHandler(this);
						if (resultCode == Activity.RESULT_OK) {
							final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
							handleSignInResult(result);
						} else {
							handleSignInResult(null);
						}
					}
				});
				activity.startActivityForResult(signInIntent, signInId);
			}
		});
	}

	private void requestShare(final CoronaActivity activity, final Hashtable options) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PlusShare.Builder builder = new PlusShare.Builder(activity.getApplicationContext());
					builder.setType("text/plain");
					// With no options table, the share opens with only the plain-text type set.
					if (options != null) {
						// The "title" value is used as the share text; values that are not strings
						// are left out.
						if (options.get("title") instanceof String) builder.setText((String) options.get("title"));
						if (options.get("link") instanceof String) builder.setContentUrl(Uri.parse((String) options.get("link")));
					}
					Intent shareIntent = builder.getIntent();
					final int shareId = activity.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
						@Override
						public void onHandleActivityResult(CoronaActivity cActivity, int requestCode, int resultCode, Intent data) {
							cActivity.unregisterActivityResultHandler(this);
							// RESULT_OK marks the share as done. Any other code, including a
							// cancel, is reported with isError true.
							if (resultCode == Activity.RESULT_OK) {
								dispatchEventShareGooglePlus(new GooglePlusShareTask(luaGooglePlusShareListener, true));
							} else {
								dispatchEventShareGooglePlus(new GooglePlusShareTask(luaGooglePlusShareListener, false));
							}
							// The field is cleared because the queued task already holds its own
							// copy of the reference and frees it when it runs.
							LuaLoader.this.luaGooglePlusShareListener = CoronaLua.REFNIL;
						}
					});
					activity.startActivityForResult(shareIntent, shareId);
				}
			});
		}
	}

}
