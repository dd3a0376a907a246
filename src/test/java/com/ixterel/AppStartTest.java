/*
 * Starts the app and checks that the manifest's CoronaApplication is in use and that Lua sees a
 * positive screen width and device info whose platform is android.
 */
package com.ixterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends LuaApp {
    @Test
    public void startsWithDeviceInfoInLua() throws Exception {
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoronaApplication);
        assertTrue(Integer.parseInt(lua("return display.realPixelWidth")) > 0);
        // system.getDeviceInfo() comes back to Java as JSON text.
        JSONObject info = new JSONObject(lua("return system.getDeviceInfo()"));
        assertEquals("android", info.getString("platform"));
    }
}
