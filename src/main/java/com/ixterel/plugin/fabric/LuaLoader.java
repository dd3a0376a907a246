package com.ixterel.plugin.fabric;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Arrays;

/**
 * Implements the Lua interface for the Fabric plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {

    private class InitWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Stays null when no table is passed, so Fabric starts with no kits.
            Kit[] kits = null;
            if (luaState.isTable(1)) {
                int length = luaState.length(1);
                // The array is sized to the list length, then cut to the kits found, so an unknown
                // name leaves no null slot.
                kits = new Kit[length];
                int count = 0;
                for (int i = 0; i < length; i++) {
                    // Lua arrays are 1-based, hence i+1.
                    luaState.rawGet(1,i+1);
                    String kit = luaState.toString(-1);
                    // Pops the element so the table stays at index 1 for the next rawGet.
                    luaState.pop(1);

                    if ("crashlytics".equals(kit)) {
                        kits[count++] = new Crashlytics();
                    } else if ("answers".equals(kit)) {
                        kits[count++] = new Answers();
                    } else if ("beta".equals(kit)) {
                        kits[count++] = new Beta();
                    } else {
                        Log.i("Corona", "No support kit name " + kit);
                    }
                }
                kits = Arrays.copyOf(kits, count);
            }

            if (kits != null) {
                // Uses the application context rather than an activity.
                Fabric.with(CoronaEnvironment.getApplicationContext(), kits);
            } else {
                Fabric.with(CoronaEnvironment.getApplicationContext());
            }

            return 0;
        }
    }

    /**
     * Called when this library is first loaded in the runtime.
     * <p>
     * This method must return an integer value which indicates the number of values pushed onto the Lua stack.
     *
     * @param L Reference to the Lua state needing to be initialized.
     * @return Returns the number of values that the library pushed onto the Lua stack.
     * Returning a zero (0) indicates that the library did not return any values.
     *
     * @see com.ansca.corona.CoronaLua
     * @see com.naef.jnlua.LuaState
     */
    @Override
    public int invoke(LuaState L) {

        // Only init is a top-level function; the crashlytics and answers tables are attached
        // below.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new InitWrapper()
        };

        String libName = L.toString(1);
        // register leaves the library table on top of the stack, so each setField(-2, ...) below
        // targets it.
        L.register(libName, luaFunctions);

        // Each wrapper pushes its own table, which setField(-2, ...) then pops into the library
        // table.
        new CrashlyticsWrapper(L);
        L.setField(-2,"crashlytics");

        new AnswersWrapper(L);
        L.setField(-2,"answers");

        // Returns the library table left on the stack.
        return 1;
    }
}
