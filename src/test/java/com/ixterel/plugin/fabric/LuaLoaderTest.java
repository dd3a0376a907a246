/*
 * Checks the Fabric plugin's Crashlytics and Answers calls from Lua, reading back what they
 * recorded through the message of the error that c.crash raises and through the Answers log tag.
 * The setup clears Fabric's static kit map, so kits started by earlier tests in the same JVM do
 * not carry over.
 */
package com.ixterel.plugin.fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixterel.LuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Before
    public void startWithoutKits() throws Exception {
        Field kits = Fabric.class.getDeclaredField("sKits");
        kits.setAccessible(true);
        ((Map<?, ?>) kits.get(null)).clear();
        start();
        lua("fabric = require 'com.ixterel.plugin.fabric' c = fabric.crashlytics");
    }

    @Test
    public void crashlyticsAndAnswers() {
        lua("fabric.init({'crashlytics', 'answers', 'beta', 'unknown'})");
        // An unknown kit name is logged under the Corona tag.
        assertTrue(logs("Corona").contains("No support kit name unknown"));
        String crash = lua("c.setUserIdentifier('u-1') c.setUserName('Ann') "
                + "c.setValue('b', true) c.setValue('n', 1.5) c.setValue('s', 'x') c.setValue('t', {}) "
                + "c.setInt('i', 3) c.setLong('l', 3.9) c.setFloat('f', 0.5) "
                + "c.log('m1') c.log('tag', 'm2') c.log(c.LOG_WARN, 'tag', 'm3') "
                + "local ok, e = pcall(c.crash) return tostring(ok) .. ' ' .. e");
        // Keys come out sorted, setLong(3.9) is stored as 3, a log with one argument gets priority
        // 3 and tag EzOs, and LOG_WARN gives priority 5.
        assertTrue(crash, crash.startsWith("false ") && crash.endsWith("Crashlytics crash: user u-1 (Ann), "
                + "keys {b=true, f=0.5, i=3, l=3, n=1.5, s=x}, log [3/EzOs: m1, 3/tag: m2, 5/tag: m3]"));

        lua("fabric.answers.logCustom('level', {score = 10, name = 'x', won = true}) fabric.answers.logAddToCart()");
        // Numeric attributes become doubles, and the boolean won is left out.
        assertEquals("[level {name=x, score=10.0}, addToCart]", logs("Answers").toString());
    }

    @Test
    public void beforeInitOnlyCrashActs() {
        // Before init the setters raise no error, and the crash below shows they recorded nothing.
        assertEquals("true", lua("c.setUserIdentifier('u') c.setUserName('n') c.log('m') c.setValue('k', 1) "
                + "c.setInt('i', 1) c.setLong('l', 1) c.setFloat('f', 1) return tostring(true)"));
        assertEquals("false", lua("return tostring(pcall(c.crash))"));
        lua("fabric.init({'crashlytics'})");
        String crash = lua("return select(2, pcall(c.crash))");
        assertTrue(crash, crash.endsWith("user null (null), keys {}, log []"));
    }

    @Test
    public void setUserIdentifierWithoutAStringIsUnknown() {
        lua("fabric.init({'crashlytics'}) c.setUserIdentifier() c.setUserName({})");
        String crash = lua("return select(2, pcall(c.crash))");
        // A missing identifier and a non-string name fall back to the texts shown.
        assertTrue(crash, crash.contains("user Unknown (Unknow)"));
    }
}
