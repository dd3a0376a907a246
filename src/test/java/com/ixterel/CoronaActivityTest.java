/*
 * Exercises CoronaActivity under Robolectric: the splash image that covers the screen until queued
 * main-looper work removes it, the delivery of launcher intents to Lua's onNewIntent listeners,
 * and the span of lifecycle steps during which key events are swallowed. Each test starts the app
 * through LuaApp, drives the lifecycle through its ActivityController, and reads the outcome back
 * from Lua or from a private field.
 */
package com.ixterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CoronaActivityTest extends LuaApp {
    private Object splashView() throws Exception {
        // fSplashView is private in the Corona base class and is null again once the splash has
        // been removed.
        Field field = com.ansca.corona.CoronaActivity.class.getDeclaredField("fSplashView");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void splashCoversTheScreenUntilTheEngineRemovesIt() throws Exception {
        start();
        LinearLayout splash = (LinearLayout) splashView();
        ViewGroup content = (ViewGroup) splash.getParent();
        // The splash shares its parent with the overlay view, so both sit in the same content
        // layer.
        assertSame(content, activity.getOverlayView().getParent());
        ImageView image = (ImageView) splash.getChildAt(0);
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        int width = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
        int height = ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight();
        // The bitmap must cover the real screen size in both directions and be wider than 160
        // pixels; the image view is laid out at the bitmap's width.
        assertTrue(width >= screen.x && height >= screen.y && width > 160);
        assertEquals(width, image.getLayoutParams().width);

        // Runs every queued main-looper task, the splash removal among them.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertNull(splashView());
        assertEquals(-1, content.indexOfChild(splash));
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launcherRelaunchReachesLua() {
        start();
        lua("Runtime:addEventListener('onNewIntent', function(e) got = e end)");
        Bundle nested = new Bundle();
        nested.putString("b", "two");
        // Each extra type is converted for Lua: strings, numbers and booleans as values, the
        // nested Bundle as a table, the int array as a list, and the nested Intent as nil.
        Intent intent = launcher().putExtra("s", "x").putExtra("n", 7).putExtra("d", 1.5)
                .putExtra("flag", true).putExtra("bundle", nested).putExtra("list", new int[] {4, 5})
                .putExtra("intent", new Intent("unconvertible")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.newIntent(intent);
        idle();
        // With no data Uri, url is an empty string rather than nil.
        assertEquals("", lua("return got.url"));
        assertEquals(Intent.ACTION_MAIN, lua("return got.androidIntent.action"));
        assertEquals(Intent.CATEGORY_LAUNCHER, lua("return got.androidIntent.categories[1]"));
        assertEquals("x 7 1.5 true two 4 5 nil", lua("local e = got.androidIntent.extras "
                + "return table.concat({e.s, e.n, e.d, tostring(e.flag), e.bundle.b, e.list[1], e.list[2], tostring(e.intent)}, ' ')"));
        // Flags arrive as their integer value, the added NEW_TASK flag included.
        assertEquals(String.valueOf(intent.getFlags()), lua("return got.androidIntent.flags"));

        controller.newIntent(launcher().setData(Uri.parse("game://level/3")));
        idle();
        assertEquals("game://level/3", lua("return got.url"));
    }

    @Test
    public void otherIntentsReachNoListener() {
        start();
        lua("Runtime:addEventListener('onNewIntent', function(e) got = e end)");
        // Neither a VIEW intent nor a MAIN intent without the launcher category reaches the
        // listener.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://x")));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        idle();
        assertEquals("nil", lua("return tostring(got)"));
    }

    @Test
    public void keysAreSwallowedFromStateSaveToResumeOrRestore() {
        start();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // While the activity runs, key events are passed on (false); after a state save they are
        // consumed (true) until resume.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        controller.resume();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        // Saving and stopping opens the same swallowing span again, and restoreInstanceState
        // closes it.
        controller.pause().saveInstanceState(state).stop();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        controller.restoreInstanceState(state);
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
    }
}
