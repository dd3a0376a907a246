/*
 * Exposes Firebase Remote Config to Lua as a library of named functions registered when the module
 * is required. init must succeed first: it sets developer mode and optional defaults, and sets the
 * shared hasInitialized flag. Every other function checks that flag and, while it is false,
 * returns nothing, false or an empty table. The getters read a value by key with an optional
 * namespace argument. fetchConfig starts an asynchronous fetch, activates the values on success
 * and queues a FetchConfigEvent to the Corona runtime so the Lua listener gets the result.
 */
package com.ixterel.plugin.firebase.remoteconfig;

import android.support.annotation.NonNull;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Implements the Lua interface for the plugin.
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "WeakerAccess"})
public class LuaLoader implements JavaFunction {

  // Used when fetchConfig gets no numeric first argument: 5 * 60 = 300 seconds.
  private static final int DEFAULT_CACHE_EXPIRATION_IN_SEC = 5 * 60;
  // Shared by all wrapper inner classes and written only by init; a failed init sets it back to
  // false, which disables the other functions until init succeeds again.
  boolean hasInitialized = false;

  public LuaLoader() {
  }

  /**
   * Called when this plugin is being loaded via the Lua require() function.
   *
   * @param luaState Reference to the Lua state that the require() function was called from.
   * @return Returns the number of values that the require() function will return.
   * <p/>
   * Returns 1, the library that the require() function is loading.
   */
  @Override
  public int invoke(LuaState luaState) {
    // Each wrapper supplies its own Lua name through getName, so the array order does not matter.
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
      new InitWrapper(),
      new FetchConfigWrapper(),
      new ActivateFetchedWrapper(),
      new GetBooleanWrapper(),
      new GetLongWrapper(),
      new GetDoubleWrapper(),
      new GetStringWrapper(),
      new GetKeysByPrefix(),
    };
    // Registers the functions under the module name that require passes as argument 1; the module
    // table left on the stack is the single return value.
    luaState.register(luaState.toString(1), luaFunctions);
    return 1;
  }

  // If there is no activity or dispatcher, the task is dropped and the Lua listener is never
  // called.
  private void dispatchEvent(CoronaRuntimeTask task) {
    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if (activity != null && activity.getRuntimeTaskDispatcher() != null) {
      activity.getRuntimeTaskDispatcher().send(task);
    }
  }

  // getKeysByPrefix(prefix [, namespace]) returns an array of the matching keys.
  private class GetKeysByPrefix implements NamedJavaFunction {

    @Override
    public String getName() {
      return "getKeysByPrefix";
    }

    @Override
    public int invoke(LuaState luaState) {
      // Same argument parsing as the getters: a string in argument 1 is the prefix and the
      // namespace is looked for in argument 2. Lua also counts numbers as strings here, so 42 is
      // read as "42".
      String prefix = null;
      int index = 1;
      if (luaState.isString(index)) {
        prefix = luaState.toString(index);
        index++;
      }
      if (prefix != null && hasInitialized) {
        String namespace = null;
        if (luaState.isString(index)) {
          namespace = luaState.toString(index);
        }
        Set<String> result;
        if (namespace == null) {
          result = FirebaseRemoteConfig.getInstance().getKeysByPrefix(prefix);
        } else {
          result = FirebaseRemoteConfig.getInstance().getKeysByPrefix(prefix, namespace);
        }
        // Builds a 1-based array with a size hint; the element order follows the Set's iteration
        // order.
        luaState.newTable(result.size(), 0);
        int i = 1;
        for (String str : result) {
          luaState.pushString(str);
          luaState.rawSet(-2, i);
          i++;
        }
      } else {
        // An empty table rather than nil, so the caller always gets something it can iterate.
        luaState.newTable(0, 0);
      }
      return 1;
    }
  }

  // getDouble(key [, namespace]); getLong, getString and getBoolean follow the same pattern.
  private class GetDoubleWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "getDouble";
    }

    @Override
    public int invoke(LuaState luaState) {
      String key = null;
      int index = 1;
      if (luaState.isString(index)) {
        key = luaState.toString(index);
        index++;
      }

      // Zero return values means Lua sees nil when the key is not a string or init has not
      // succeeded.
      int nReturnValues = 0;
      if (key != null && hasInitialized) {
        String namespace = null;
        if (luaState.isString(index)) {
          namespace = luaState.toString(index);
        }

        double value;
        if (namespace == null) {
          value = FirebaseRemoteConfig.getInstance().getDouble(key);
        } else {
          value = FirebaseRemoteConfig.getInstance().getDouble(key, namespace);
        }
        luaState.pushNumber(value);
        nReturnValues = 1;
      }
      return nReturnValues;
    }
  }

  private class GetLongWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "getLong";
    }

    @Override
    public int invoke(LuaState luaState) {
      String key = null;
      int index = 1;
      if (luaState.isString(index)) {
        key = luaState.toString(index);
        index++;
      }

      int nReturnValues = 0;
      if (key != null && hasInitialized) {
        String namespace = null;
        if (luaState.isString(index)) {
          namespace = luaState.toString(index);
        }

        long longValue;
        if (namespace == null) {
          longValue = FirebaseRemoteConfig.getInstance().getLong(key);
        } else {
          longValue = FirebaseRemoteConfig.getInstance().getLong(key, namespace);
        }
        // Pushed as a Lua number, so values outside the 32-bit range keep their value.
        luaState.pushNumber(longValue);
        nReturnValues = 1;
      }
      return nReturnValues;
    }
  }

  private class GetStringWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "getString";
    }

    @Override
    public int invoke(LuaState luaState) {
      String key = null;
      int index = 1;
      if (luaState.isString(index)) {
        key = luaState.toString(index);
        index++;
      }

      int nReturnValues = 0;
      if (key != null && hasInitialized) {
        String namespace = null;
        if (luaState.isString(index)) {
          namespace = luaState.toString(index);
        }

        // With a namespace, the value is looked up in that namespace instead of the default one.
        String value;
        if (namespace == null) {
          value = FirebaseRemoteConfig.getInstance().getString(key);
        } else {
          value = FirebaseRemoteConfig.getInstance().getString(key, namespace);
        }
        luaState.pushString(value);
        nReturnValues = 1;
      }
      return nReturnValues;
    }
  }

  private class GetBooleanWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "getBoolean";
    }

    @Override
    public int invoke(LuaState luaState) {
      String key = null;
      int index = 1;
      if (luaState.isString(index)) {
        key = luaState.toString(index);
        index++;
      }
      int nReturnValues = 0;
      if (key != null && hasInitialized) {
        String namespace = null;
        if (luaState.isString(index)) {
          namespace = luaState.toString(index);
        }

        boolean value;
        if (namespace == null) {
          value = FirebaseRemoteConfig.getInstance().getBoolean(key);
        } else {
          value = FirebaseRemoteConfig.getInstance().getBoolean(key, namespace);
        }
        // Pushed as a real Lua boolean, not a number or string.
        luaState.pushBoolean(value);
        nReturnValues = 1;
      }
      return nReturnValues;
    }
  }

  private class ActivateFetchedWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "activateFetched";
    }

    @Override
    public int invoke(LuaState luaState) {
      // Before init this returns false rather than nothing, so the caller always gets a boolean.
      boolean result = false;
      if (hasInitialized) {
        result = FirebaseRemoteConfig.getInstance().activateFetched();
      }
      luaState.pushBoolean(result);
      return 1;
    }
  }

  // fetchConfig([cacheExpiration,] [listener]): the arguments are positional, so the listener
  // moves to argument 2 only when a number comes first.
  private class FetchConfigWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "fetchConfig";
    }

    @Override
    public int invoke(LuaState luaState) {
      int nReturnValues = 0;
      if (hasInitialized) {
        int index = 1;
        // For example, fetchConfig(listener) uses 300 seconds and fetchConfig(60, listener) uses
        // 60.
        int cacheExpiration = DEFAULT_CACHE_EXPIRATION_IN_SEC;
        if (luaState.isNumber(index)) {
          cacheExpiration = luaState.toInteger(index);
          index++;
        }
        // Developer mode forces an expiration of 0 and overrides any passed value, so each fetch
        // skips the cached values.
        if (FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
          cacheExpiration = 0;
        }
        // The listener is held in the Lua registry; FetchConfigEvent deletes this reference after
        // dispatching. Without a function the reference stays REFNIL and no event reaches Lua.
        int ref = CoronaLua.REFNIL;
        if (luaState.isFunction(index)) {
          ref = CoronaLua.newRef(luaState, index);
        }

        // A final copy is needed so the anonymous listener below can capture it.
        final int listener = ref;
        Task<Void> task = FirebaseRemoteConfig.getInstance().fetch(cacheExpiration);
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            // On success the fetched values are activated at once, so the getters see them without
            // a call to activateFetched; isError is the negation of success.
            boolean isSuccessful = task.isSuccessful();
            if (isSuccessful) {
              FirebaseRemoteConfig.getInstance().activateFetched();
            }
            dispatchEvent(new FetchConfigEvent(listener, !isSuccessful));
          }
        });
      }
      // Returns nothing even when a fetch was started; the outcome arrives only through the
      // listener.
      return nReturnValues;
    }
  }

  // init([{debug = boolean, defaultConfig = table}]) returns true when the settings were applied.
  private class InitWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }

    @Override
    public int invoke(LuaState luaState) {
      // With no options table, developer mode is off and no defaults are set.
      boolean debug = false;
      Map<String, Object> defaultConfig = null;
      // Read the options table at optional index 1
      if (luaState.isTable(1)) {
        // Fetch 'debug'
        luaState.getField(1, "debug");
        // A missing or nil debug field reads as false.
        debug = luaState.toBoolean(-1);
        luaState.pop(1);

        //Fetch 'defaultConfig'
        luaState.getField(1, "defaultConfig");
        if (luaState.isTable(-1)) {
          Hashtable result = CoronaLua.toHashtable(luaState, -1);
          // Copies the Lua table, already converted to Java values, into the Map type that
          // setDefaults takes.
          defaultConfig = new HashMap<String, Object>(result);
        }
      }
      try {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(debug).build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        if (defaultConfig != null) {
          FirebaseRemoteConfig.getInstance().setDefaults(defaultConfig);
        }
        // Set only after both the settings and the defaults are applied; any exception leaves the
        // flag false.
        hasInitialized = true;
      } catch (Exception ex) {
        hasInitialized = false;
      }
      // Tells Lua whether the other functions will now work.
      luaState.pushBoolean(hasInitialized);
      return 1;
    }
  }
}
