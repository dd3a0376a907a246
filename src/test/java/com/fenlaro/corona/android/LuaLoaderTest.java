/*
 * Drives Corona's media calls from Lua and checks, through Robolectric shadows and reflection on
 * MediaManager's private fields, that sounds load, play, change volume and stop through
 * NewMediaManager. mediaManager() fetches the manager on the runtime thread and field() reads
 * private fields, so each check can compare a Lua-visible sound id with the Android player or
 * SoundPool id behind it. The volume shadow's map is static and outlives a test, so the setup
 * clears it before each one.
 */
package com.fenlaro.corona.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.MediaManager;
import com.ansca.corona.NewMediaManager;
import com.ixterel.LuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LuaLoaderTest.VolumeSoundPool.class)
public class LuaLoaderTest extends LuaApp {
    /** Records the stream volumes that Android's SoundPool is given. */
    @Implements(SoundPool.class)
    public static class VolumeSoundPool extends ShadowSoundPool {
        /**
         * Keyed by the streamID argument of setVolume; only the left volume is kept.
         */
        static final Map<Integer, Float> volumes = new HashMap<>();

        @Implementation
        protected void setVolume(int streamID, float leftVolume, float rightVolume) {
            volumes.put(streamID, leftVolume);
        }
    }

    @Before
    public void playAnySound() {
        // Gives every data source media info, so the shadow player can prepare any sound path the
        // Lua code plays.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
        VolumeSoundPool.volumes.clear();
    }

    private MediaManager mediaManager() {
        // A one-slot array lets the anonymous task hand its result back; idle() runs the sent task
        // before the slot is read.
        final MediaManager[] manager = new MediaManager[1];
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                manager[0] = runtime.getController().getMediaManager();
            }
        });
        idle();
        return manager[0];
    }

    /**
     * Pass null as object to read a static field, as the stream-count check does.
     */
    private static Object field(Class<?> owner, Object object, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void soundsLoadPlayAndStopThroughTheNewMediaManager() throws Exception {
        start();
        lua("android = require 'com.fenlaro.corona.android'");
        assertTrue(mediaManager() instanceof NewMediaManager);
        assertEquals(8, field(MediaManager.class, null, "SOUNDPOOL_STREAMS"));
        // newEventSound returns the same id that getCurrentSoundID reports right after the load.
        assertEquals("true", lua("tap = media.newEventSound('sounds/tap.wav') return tostring(android.getCurrentSoundID() == tap)"));
        lua("media.playSound('sounds/tap.wav') music = android.getCurrentSoundID()");
        // playSound's id is the key of its MediaPlayer in myMediaPlayers, which is how the test
        // reaches the Android player.
        MediaPlayer player = (MediaPlayer) ((Map<?, ?>) field(MediaManager.class, mediaManager(), "myMediaPlayers"))
                .get(Integer.parseInt(lua("return music")));
        assertTrue(player.isPlaying());
        lua("android.setMediaVolume(music, 0.25)");
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
        lua("android.stopMedia(music)");
        assertFalse(player.isPlaying());
    }

    @Test
    public void aFailedLoadGivesSoundIdZero() {
        start();
        // Both a failed event-sound load and a failed playSound leave getCurrentSoundID at 0.
        assertEquals("0 0", lua("local android = require 'com.fenlaro.corona.android' "
                + "media.newEventSound('sounds/none.wav') local a = android.getCurrentSoundID() "
                + "media.playSound('sounds/none.wav') return a .. ' ' .. android.getCurrentSoundID()"));
    }

    @Test
    public void aSoundPoolVolumeGoesToItsStream() throws Exception {
        start();
        lua("android = require 'com.fenlaro.corona.android' tap = media.newEventSound('sounds/tap.wav')");
        // The event sound's Lua id maps to its SoundPool sound id through myIdToSoundPoolIdMap.
        int soundPoolId = (Integer) ((Map<?, ?>) field(MediaManager.class, mediaManager(), "myIdToSoundPoolIdMap"))
                .get(Integer.parseInt(lua("return tap")));
        lua("android.setMediaVolume(tap, 0.5)");
        // The recorded map is read with the SoundPool sound id, so this expects setVolume to
        // receive that id as its stream id.
        assertEquals(0.5f, VolumeSoundPool.volumes.get(soundPoolId), 0);
    }
}
