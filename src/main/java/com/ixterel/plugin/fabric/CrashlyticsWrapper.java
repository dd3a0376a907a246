/*
 * Exposes Crashlytics reporting to Lua as a table of functions and log-priority constants. The
 * constructor pushes one table and fills it with a closure per call, each registered by pushing it
 * and then setting a field. Every closure except crash first checks that Crashlytics.getInstance()
 * and its core are non-null, so those calls do nothing until the kit exists. The finished table is
 * left on the Lua stack for the caller to store.
 */
package com.ixterel.plugin.fabric;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class CrashlyticsWrapper {
    /**
     * The table stays on the Lua stack when the constructor returns, and the caller stores it
     * under a field name.
     */
    CrashlyticsWrapper(LuaState L) {

        // create and push a new table
        L.newTable();

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                Crashlytics crashlytics = Crashlytics.getInstance();
                crashlytics.core.crash();
                return 0;
            }
        });
        // Each setField(-2, name) pops the pushed function into the table, which keeps the table
        // on top for the next registration.
        L.setField(-2,"crash");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                // When the instance or its core is null, the function returns without doing
                // anything and pushes no results.
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    String userIdentifier;
                    // Any argument that isString rejects, nil included, falls back to a
                    // placeholder identifier.
                    if (luaState.isString(1)) {
                        userIdentifier = luaState.toString(1);
                    } else {
                        userIdentifier = "Unknown";
                    }
                    Crashlytics.getInstance().core.setUserIdentifier(userIdentifier);
                }
                return 0;
            }
        });
        L.setField(-2, "setUserIdentifier");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    String username;
                    if (luaState.isString(1)) {
                        username = luaState.toString(1);
                    } else {
                        username = "Unknow";
                    }
                    Crashlytics.getInstance().core.setUserName(username);
                }
                return 0;
            }
        });
        L.setField(-2, "setUserName");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    // The number of arguments picks the overload. With 3 it uses priority, tag and
                    // message. With 2 it uses tag and message at DEBUG. With 1 it logs the message
                    // at DEBUG with a fixed tag. With 0 nothing is logged. For example,
                    // log(LOG_WARN, "net", "timeout") logs "timeout" under tag "net" at priority
                    // Log.WARN.
                    int top = luaState.getTop();
                    if (top >= 3) {
                        // checkInteger and checkString raise a Lua error on a wrong type, and
                        // arguments after the third are ignored.
                        Crashlytics.getInstance().core.log(luaState.checkInteger(1), luaState.checkString(2), luaState.checkString(3));
                    } else if (top == 2) {
                        Crashlytics.getInstance().core.log(Log.DEBUG, luaState.checkString(1), luaState.checkString(2));
                    } else if (top == 1) {
                        Crashlytics.getInstance().core.log(Log.DEBUG, "EzOs", luaState.checkString(1));
                    }
                }
                return 0;
            }
        });
        L.setField(-2, "log");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    String key = luaState.checkString(1);
                    // The value's Lua type picks the setter. A nil, table or function value is
                    // ignored, and every number is stored as a double, so 3 becomes 3.0.
                    LuaType type = luaState.type(2);
                    if (LuaType.BOOLEAN == type) {
                        Crashlytics.getInstance().core.setBool(key, luaState.toBoolean(2));
                    } else if (LuaType.NUMBER == type) {
                        Crashlytics.getInstance().core.setDouble(key, luaState.toNumber(2));
                    } else if (LuaType.STRING == type) {
                        Crashlytics.getInstance().core.setString(key, luaState.toString(2));
                    }
                }
                return 0;
            }
        });
        L.setField(-2, "setValue");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    // Argument 2 is read with toInteger and no type check, while the key must be a
                    // string.
                    Crashlytics.getInstance().core.setInt(luaState.checkString(1), luaState.toInteger(2));
                }
                return 0;
            }
        });
        L.setField(-2, "setInt");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    // The Lua number passes through a double and is truncated toward zero by
                    // longValue, so 2.9 becomes 2 and -2.9 becomes -2. Integers above 2^53 lose
                    // precision.
                    Crashlytics.getInstance().core.setLong(luaState.checkString(1), Double.valueOf(luaState.toNumber(2)).longValue());
                }
                return 0;
            }
        });
        L.setField(-2, "setLong");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                if (Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null) {
                    // The double is narrowed to float, so a value such as 0.1 is stored as the
                    // nearest float.
                    Crashlytics.getInstance().core.setFloat(luaState.checkString(1),Double.valueOf(luaState.toNumber(2)).floatValue());
                }
                return 0;
            }
        });
        L.setField(-2, "setFloat");


        // Lua code passes these Android Log priorities, from VERBOSE to ASSERT, as the first
        // argument of log.
        L.pushInteger(Log.VERBOSE);
        L.setField(-2, "LOG_VERBOSE");

        L.pushInteger(Log.DEBUG);
        L.setField(-2, "LOG_DEBUG");

        L.pushInteger(Log.INFO);
        L.setField(-2, "LOG_INFO");

        L.pushInteger(Log.WARN);
        L.setField(-2, "LOG_WARN");

        L.pushInteger(Log.ERROR);
        L.setField(-2, "LOG_ERROR");

        L.pushInteger(Log.ASSERT);
        L.setField(-2, "LOG_ASSERT");
    }
}
