/*
 * Checks that fetchDeferredAppLinkData hands Lua one event describing the deferred app link, taken
 * here from the facebook.deferredAppLink system property, or an error event when none is set.
 */
package com.ixterel.plugin.facebook.v4;

import static org.junit.Assert.assertEquals;

import com.ixterel.LuaApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @After
    public void noDeferredLink() {
        // The property is process-wide, so it is cleared to leave the next test without a link.
        System.clearProperty("facebook.deferredAppLink");
    }

    private String fetch() {
        return lua("fb = require 'com.ixterel.plugin.facebook.v4' calls = 0 "
                + "fb.fetchDeferredAppLinkData(function(e) calls = calls + 1 got = e end) return got");
    }

    @Test
    public void deferredAppLinkReachesLua() {
        System.setProperty("facebook.deferredAppLink", "https://play.example/level?ref=ad&promo_code=P1&level=3");
        start();
        fetch();
        // ref and promo_code become their own fields, the remaining query parameters land in
        // argument, and the callback ran once.
        assertEquals("appLinkData false https://play.example/level?ref=ad&promo_code=P1&level=3 ad P1 3 1", lua("return table.concat({got.name, "
                + "tostring(got.isError), got.targetUri, got.ref, got.promotionCode, got.argument.level, calls}, ' ')"));
    }

    @Test
    public void noDeferredLinkIsAnError() {
        start();
        fetch();
        assertEquals("true nil", lua("return tostring(got.isError) .. ' ' .. tostring(got.targetUri)"));
    }
}
