package com.ixterel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the manifest's CoronaApplication, then CoronaActivity) and runs
 * Lua in its runtime.
 */
public abstract class LuaApp {
    protected ActivityController<CoronaActivity> controller;
    protected CoronaActivity activity;

    protected CoronaActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the runtime exists before
        // lua() sends tasks.
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the posted work on the main looper, delayed work included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a Lua chunk in the runtime, lets the posted work run, and returns its result as text. */
    protected String lua(final String code) {
        // The one-element array lets the runtime task hand out its result. It is read only after
        // idle() has run the task.
        final String[] result = new String[1];
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(com.ansca.corona.CoronaRuntime runtime) {
                result[0] = run(runtime.getLuaState(), code);
            }
        });
        idle();
        return result[0];
    }

    static String run(LuaState L, String code) {
        try {
            // The "=" prefix makes Lua error messages name the source as plain "test".
            L.load(new ByteArrayInputStream(code.getBytes("UTF-8")), "=test");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The chunk must return one value. call(0, 1) leaves it on the stack, and it is popped
        // after reading so the stack stays balanced across calls.
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }

    /** Joins and empties the Lua list events, where a test's listener records what it got. */
    protected String events() {
        // The test must first have set up a global table named events.
        return lua("local text = table.concat(events, ' ') events = {} return text");
    }

    /** The messages logged under a tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Drops the runtime listeners that earlier apps in this JVM registered. */
    @After
    public void forgetListeners() throws Exception {
        // sListeners is static. Without clearing it, listeners from an earlier test's app would
        // still get events in the next one.
        Field listeners = CoronaEnvironment.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }
}
