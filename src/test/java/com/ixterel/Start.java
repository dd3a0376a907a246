package com.ixterel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start (see the README): launches the app under Robolectric as the manifest declares
 * it and runs the Lua file named by -Dlua as the game's main.lua, then lets the posted work and
 * events run to the end.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start extends LuaApp {
    @Test
    public void run() throws Exception {
        // The host's media player plays any sound file that it can open.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
        // Like every Android device, the host's has an ANDROID_ID before the app is created.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f2a9c0d41e7b863");
        // -Dlua must name a readable file. Without the property, Paths.get receives null and the
        // run fails before the app starts.
        String main = new String(Files.readAllBytes(Paths.get(System.getProperty("lua"))), StandardCharsets.UTF_8);
        start();
        // The whole file runs as one chunk, like main.lua, and its return value is ignored.
        lua(main);
        // Runs every queued task, delayed ones included, until none remain.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
