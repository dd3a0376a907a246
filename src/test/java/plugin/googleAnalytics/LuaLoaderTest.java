/*
 * Checks the googleAnalytics Lua module under Robolectric. The first test reads the hits back from
 * messages logged under the tag GoogleAnalytics. The second catches argument errors in Lua and
 * compares the endings of their messages.
 */
package plugin.googleAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixterel.LuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Before
    public void startWithAnalytics() {
        start();
        lua("ga = require 'plugin.googleAnalytics'");
    }

    /**
     * pcall gives false and the error message when the call fails, and select(2, ...) keeps only
     * that message for lua to return as a string.
     */
    private String error(String call) {
        return lua("return select(2, pcall(function() " + call + " end))");
    }

    @Test
    public void hitsAreSent() {
        lua("ga.init('Blocks', 'UA-1', {adIDCollection = false}) "
                + "ga.logEvent('game', 'start', 'level', 3) ga.logEvent('game', 'end') "
                + "ga.logScreenName('menu') ga.logException('boom')");
        List<String> hits = new ArrayList<>();
        // Only messages starting with tid= count as hits, so other lines logged under the same tag
        // are ignored.
        for (String message : logs("GoogleAnalytics")) {
            if (message.startsWith("tid=")) {
                hits.add(message);
            }
        }
        assertEquals(4, hits.size());
        // logEvent with four arguments fills el and ev. With two arguments, as in the next hit, el
        // is empty and ev is absent. cd is null for events and holds the name only on the
        // screenview hit.
        assertEquals("tid=UA-1 an=Blocks cd=null {t=event, ec=game, ea=start, el=level, ev=3}", hits.get(0));
        assertEquals("tid=UA-1 an=Blocks cd=null {t=event, ec=game, ea=end, el=}", hits.get(1));
        assertEquals("tid=UA-1 an=Blocks cd=menu {t=screenview}", hits.get(2));
        // Only a prefix is checked, because the exception description goes on after the opening
        // brace.
        assertTrue(hits.get(3), hits.get(3).contains("{t=exception, exd=Exception: boom {"));
    }

    @Test
    public void wrongArgumentsRaiseLuaErrors() {
        // The test compares only the end of each message, so any position prefix that Lua adds in
        // front of the error text does not matter.
        assertTrue(error("ga.init('', 'UA-1')").endsWith("ERROR: googleAnalytics.init(appName, trackId): appName must not be empty"));
        assertTrue(error("ga.init('Blocks')").endsWith("trackId expected, got no value"));
        assertTrue(error("ga.logEvent('game', '')").endsWith("action must not be empty"));
        assertTrue(error("ga.logEvent(nil, 'start')").endsWith("category expected, got nil"));
        assertTrue(error("ga.logScreenName('')").endsWith("screenName must not be empty"));
        assertTrue(error("ga.logException({})").endsWith("exception expected, got table"));
    }
}
