package plugin.googleAnalytics;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Hashtable;

/**
 * Registers the googleAnalytics functions. All SDK calls are posted to the UI thread.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    private CoronaRuntimeTaskDispatcher taskDispatcher;

    public LuaLoader() {
        // Registering in the constructor lets onLoaded receive the runtime when it loads.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Wrapper function for CoronaGoogleAnalytics.init().
     *
     * @param L The Lua state.
     * @return The number of return variables pushed to Lua.
     */
    private int invokeInit(LuaState L) {

        String lAppName;
        String lTrackId;

        String appname = "";
        String track_id = "";
        // All three options default to true when the options table omits them, including ad ID
        // collection.
        boolean lEnableAdIDCollection = true;
        boolean lEnableAutoActivityTracking = true;
        boolean lEnableExceptionReporting = true;

        // Check and retrieve appName
        if (LuaType.STRING != L.type(1)) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.init(appName, trackId): appName expected, got "
                    + L.typeName(1));
        }
        lAppName = L.toString(1);

        // Check and retrieve trackId
        if (LuaType.STRING != L.type(2)) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.init(appName, trackId): trackId expected, got "
                    + L.typeName(2));
        }
        lTrackId = L.toString(2);

        // check for nonempty
        if (lAppName.length() <= 0) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.init(appName, trackId): appName must not be empty");
        }
        if (lTrackId.length() <= 0) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.init(appName, trackId): trackId must not be empty");
        }

        // assign
        appname = lAppName;
        track_id = lTrackId;

        // Check for optional parameters
        if (L.isTable(3)) {
            // Each present option is cast to Boolean, so a non-boolean value throws
            // ClassCastException. Absent keys keep their defaults.
            Hashtable<Object, Object> params = CoronaLua.toHashtable(L, 3);

            if (params.containsKey("adIDCollection")) {
                lEnableAdIDCollection = (Boolean) params.get("adIDCollection");
            }
            if (params.containsKey("autoActivityTracking")) {
                lEnableAutoActivityTracking = (Boolean) params.get("autoActivityTracking");
            }
            if (params.containsKey("exceptionReporting")) {
                lEnableExceptionReporting = (Boolean) params.get("exceptionReporting");
            }
        }

        // assign
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        // Final copies are needed so the Runnable can capture them.
        final String appname_ = appname;
        final String track_id_ = track_id;
        final boolean enableAdIDCollection = lEnableAdIDCollection;
        final boolean enableAutoActivityTracking = lEnableAutoActivityTracking;
        final boolean enableExceptionReporting = lEnableExceptionReporting;
        // Without an activity nothing is initialized and Lua gets no error. Later log calls would
        // then throw from getInstance.
        if (coronaActivity != null) {
            Runnable runnableActivity = new Runnable() {
                @Override
                public void run() {
                    CoronaGoogleAnalytics.init(coronaActivity,
                        appname_,
                        track_id_,
                        enableAdIDCollection,
                        enableAutoActivityTracking,
                        enableExceptionReporting);
                }
            };
            // Init runs later on the UI thread, not before this returns. Log calls are posted the
            // same way in call order, so a log made right after init runs after it.
            coronaActivity.runOnUiThread(runnableActivity);
        }

        return 0;
    }

    /**
     * Wrapper function for CoronaGoogleAnalytics.logEvent().
     *
     * @param L The Lua state.
     * @return The number of return variables pushed to Lua.
     */
    private int invokeLogEvent(LuaState L) {
        String lCategory;
        String lAction;
        // The label is empty when argument 3 is absent or not a string.
        String lLabel = "";
        // -1 marks "no value".
        double lValue = -1;

        // Check and retrieve Category
        if (LuaType.STRING != L.type(1)) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.logEvent(category, action,label,value): category expected, got "
                    + L.typeName(1));
        }
        lCategory = L.toString(1);

        // Check and retrieve Action
        if (LuaType.STRING != L.type(2)) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.logEvent(category, action,label,value): action expected, got "
                    + L.typeName(2));
        }
        lAction = L.toString(2);

        // Check and retrieve label
        if (LuaType.STRING == L.type(3)) {
            lLabel = L.toString(3);
        }

        // Check and retrieve value
        if (LuaType.NUMBER != L.type(4)) {
            lValue = -1;
        } else {
            lValue = L.toNumber(4);
        }

        // check for nonempty
        if (lCategory.length() <= 0) {
            throw new IllegalArgumentException("ERROR: plugin.googleAnalytics.logEvent(category, action,label,value)): category must not be empty");
        }
        if (lAction.length() <= 0) {
            throw new IllegalArgumentException("ERROR: plugin.googleAnalytics.logEvent(category, action,label,value)): action must not be empty");
        }
        final String category = lCategory;
        final String action = lAction;
        final String label = lLabel;
        final double value = lValue;

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null) {
            Runnable runnableActivity = new Runnable() {
                @Override
                public void run() {
                    // Any value at or below -1 sends the event without a value, e.g. -5 sends
                    // none. A value of 0 is sent.
                    if ( value <= -1 ) {
                        CoronaGoogleAnalytics.logEvent(category, action, label);
                    } else {
                        CoronaGoogleAnalytics.logEvent(category, action, label, value);
                    }
                }
            };
            coronaActivity.runOnUiThread(runnableActivity);
        }

        return 0;
    }

    /**
     * Wrapper function for CoronaGoogleAnalytics.logScreenName().
     *
     * @param L The Lua state.
     * @return The number of return variables pushed to Lua.
     */
    private int invokeLogScreenName(LuaState L) {
        String lScreenName;

        // Check and retrieve screenName
        if (LuaType.STRING != L.type(1)) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.logScreenName(screenName): screenName expected, got "
                    + L.typeName(1));
        }
        lScreenName = L.toString(1);

        // check for nonempty
        if (lScreenName.length() <= 0) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.logScreenName(screenName): screenName must not be empty");
        }
        final String screenName = lScreenName;

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null) {
            Runnable runnableActivity = new Runnable() {
                @Override
                public void run() {
                    CoronaGoogleAnalytics.logScreenName(screenName);
                }
            };
            coronaActivity.runOnUiThread(runnableActivity);
        }
        return 0;
    }

    /**
     * Wrapper function for CoronaGoogleAnalytics.logException().
     *
     * @param L The Lua state.
     * @return The number of return variables pushed to Lua.
     */
    private int invokeLogException(LuaState L) {
        String lException;

        // Check and retrieve exception
        if (LuaType.STRING != L.type(1)) {
            throw new IllegalArgumentException("ERROR: googleAnalytics.invokeLogException(exception): exception expected, got "
                    + L.typeName(1));
        }
        lException = L.toString(1);

        // check for nonempty
        if (lException.length() <= 0) {
            throw new IllegalArgumentException("ERROR: plugin.googleAnalytics.invokeLogException(exception): exception must not be empty");
        }

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        // The Lua message is wrapped in an Exception so StandardExceptionParser can build a
        // description. The thread name in it is the UI thread's.
        final Exception javaException = new Exception(lException);
        if (coronaActivity != null) {
            Runnable runnableActivity = new Runnable() {
                @Override
                public void run() {
                    CoronaGoogleAnalytics.logException(javaException);
                }
            };
            coronaActivity.runOnUiThread(runnableActivity);
        }
        return 0;
    }


    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new InitWrapper(),
                new LogEventWrapper(),
                new LogScreenNameWrapper(),
                new LogExceptionWrapper()
        };

        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // Set up a dispatcher for running tasks on the Corona runtime.
        taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Release the task dispatcher.
        taskDispatcher = null;
    }

    /**
     * Implements the googleAnalytics.init() Lua function.
     */
    private class InitWrapper implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeInit(L);
        }
    }

    /**
     * Implements the googleAnalytics.logEvent() Lua function.
     */
    private class LogEventWrapper implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "logEvent";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeLogEvent(L);
        }
    }

    /**
     * Implements the googleAnalytics.logScreenName() Lua function.
     */
    private class LogScreenNameWrapper implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "logScreenName";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeLogScreenName(L);
        }
    }

    /**
     * Implements the googleAnalytics.logException() Lua function.
     */
    private class LogExceptionWrapper implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "logException";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeLogException(L);
        }
    }
}
