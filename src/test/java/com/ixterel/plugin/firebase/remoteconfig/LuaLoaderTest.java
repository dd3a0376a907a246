/*
 * Checks the Remote Config Lua module under Robolectric, where each test starts the app and
 * requires the module into the global rc before running Lua through lua(). One test sets defaults
 * with init, reads them back by type and by prefix, then fetches and activates. The other checks
 * what every call gives before init.
 */
package com.ixterel.plugin.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;

import com.ixterel.LuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Before
    public void startWithRemoteConfig() {
        start();
        lua("rc = require 'com.ixterel.plugin.firebase.remoteconfig'");
    }

    @Test
    public void defaultsAndFetch() {
        assertEquals("true", lua("return tostring(rc.init{debug = true, "
                + "defaultConfig = {app_title = 'Blocks', app_level = 10, app_rate = 0.5, app_on = true}})"));
        assertEquals("Blocks 10 0.5 true", lua("return table.concat({rc.getString('app_title'), rc.getLong('app_level'), "
                + "rc.getDouble('app_rate'), tostring(rc.getBoolean('app_on'))}, ' ')"));
        // Keys are expected in sorted order, not in the order they appear in the defaults table.
        assertEquals("app_level app_on app_rate app_title", lua("return table.concat(rc.getKeysByPrefix('app_'), ' ')"));
        // With a second argument 'other', the test expects an empty string, 0 and false in place
        // of the defaults.
        assertEquals("'' 0 false", lua("return \"'\" .. rc.getString('app_title', 'other') .. \"' \" .. "
                + "rc.getLong('app_level', 'other') .. ' ' .. tostring(rc.getBoolean('app_on', 'other'))"));
        // fetchConfig is called here with a number before the callback, and below with the
        // callback alone; both forms must report isError false.
        lua("rc.fetchConfig(60, function(e) fetched = e end)");
        assertEquals("fetchConfig false false", lua("return fetched.name .. ' ' .. tostring(fetched.isError) .. ' ' "
                + ".. tostring(rc.activateFetched())"));
        lua("fetched = nil rc.fetchConfig(function(e) fetched = e end)");
        assertEquals("false", lua("return tostring(fetched.isError)"));
    }

    @Test
    public void beforeInitNothingIsServed() {
        // fetched stays nil because, before init, the callback is not run at all; the key table is
        // empty and each getter gives nil.
        assertEquals("0 nil nil nil nil false", lua("rc.fetchConfig(function(e) fetched = e end) "
                + "return table.concat({#rc.getKeysByPrefix('app'), tostring((rc.getString('a'))), tostring((rc.getLong('a'))), "
                + "tostring((rc.getBoolean('a'))), tostring(fetched), tostring(rc.activateFetched())}, ' ')"));
    }
}
