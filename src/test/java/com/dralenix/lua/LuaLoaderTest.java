/*
 * Checks, through Lua run in the started app, how require finds modules once com.dralenix.lua is
 * loaded. Requiring the module adds one searcher to package.loaders, and modules then resolve from
 * the app's own external files directory ahead of shared storage and the assets. A missing module
 * and a module that fails while loading must raise different errors.
 */
package com.dralenix.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixterel.LuaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Test
    public void requireFindsLuaFilesInTheAssets() {
        start();
        // Counted before the module is required, so the later count shows that requiring it added
        // exactly one loader.
        int loaders = Integer.parseInt(lua("return #package.loaders"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                lua("return require('com.dralenix.lua').getSDCardDirectory()"));
        assertEquals(String.valueOf(loaders + 1), lua("return #package.loaders"));
        // The asset copy of levels/one.lua sets the global loadedFrom to 'assets', so the appended
        // word names where the module was found.
        assertEquals("one assets", lua("return require('levels.one') .. ' ' .. loadedFrom"));
        assertEquals("table", lua("return type(require('com.fenlaro.corona.android'))"));
    }

    @Test
    public void theAppsExternalStorageComesBeforeTheAssets() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "FenlaRoCoronaLua/levels/one.lua");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "loadedFrom = 'shared storage' return 'one'".getBytes(StandardCharsets.UTF_8));
        start();
        // Written after start because the activity supplies this directory; the expected result
        // shows this copy wins over the shared-storage file written before start.
        File own = new File(activity.getExternalFilesDir(null), "FenlaRoCoronaLua/levels/one.lua");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), "loadedFrom = 'own storage' return 'one'".getBytes(StandardCharsets.UTF_8));
        assertEquals("one own storage", lua("require 'com.dralenix.lua' return require('levels.one') .. ' ' .. loadedFrom"));
    }

    @Test
    public void aMissingOrBrokenModuleFailsRequire() {
        start();
        String error = lua("require 'com.dralenix.lua' local ok, e = pcall(require, 'levels.none') return e");
        assertTrue(error, error.contains("module 'levels.none' not found"));
        error = lua("local ok, e = pcall(require, 'levels.broken') return tostring(ok) .. ' ' .. e");
        // levels.broken must be found yet fail while loading, so pcall returns false with an error
        // that is not the not-found message.
        assertTrue(error, error.startsWith("false ") && !error.contains("not found"));
    }
}
