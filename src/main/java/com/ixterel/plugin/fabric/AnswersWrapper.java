/*
 * Exposes the Answers analytics calls to Lua as a table of two functions. The constructor builds
 * the table on the Lua stack and leaves it there for the caller to store. logCustom copies a Lua
 * table's number and string entries onto a CustomEvent before logging it.
 */
package com.ixterel.plugin.fabric;

import com.ansca.corona.CoronaLua;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class AnswersWrapper {
    /**
     * The new table stays on top of the Lua stack when the constructor returns, so the caller must
     * store or pop it.
     */
    AnswersWrapper(LuaState L) {

        // create and push a new table
        L.newTable();

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                AddToCartEvent event = new AddToCartEvent();
                if (L.isTable(1)) {
                    CoronaLua.toHashtable(L,1);
                }
                Answers.getInstance().logAddToCart(event);
                return 0;
            }
        });
        // setField(-2, ...) assigns the pushed function to the table just below it and pops the
        // function, which puts the table back on top for the next entry.
        L.setField(-2, "logAddToCart");

        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String eventName = L.checkString(1);
                CustomEvent customEvent = new CustomEvent(eventName);
                if (L.isTable(2)) {
                    Hashtable table = CoronaLua.toHashtable(L,2);
                    Set<Map.Entry> entries = table.entrySet();
                    for (Map.Entry entry : entries) {
                        // Keys are cast to String, so a key that is not a String throws
                        // ClassCastException.
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        // Only Number and String values become attributes; booleans, nested tables
                        // and other types are skipped without an error.
                        if (value instanceof Number) {
                            customEvent.putCustomAttribute(key, (Number) value);
                        } else if (value instanceof String) {
                            customEvent.putCustomAttribute(key, (String) value);
                        }
                    }
                }
                Answers.getInstance().logCustom(customEvent);
                return 0;
            }
        });

        L.setField(-2,"logCustom");
    }
}
