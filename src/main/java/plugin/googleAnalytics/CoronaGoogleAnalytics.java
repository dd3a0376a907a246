package plugin.googleAnalytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles all interaction with The Google Analytics SDK. CoronaGoogleAnalytics is a singleton and must be called CoronaGoogleAnalytics.init()
 * before any other methods.
 */
public class CoronaGoogleAnalytics {
    /**
     * Set once by init and holds the same Tracker that mTrackers caches for APP.
     */
    static Tracker gtracker;
    /**
     * Targets for Google Analytics. APP records analytics for the library's application.
     */
    public static enum Target {
        APP
    }

    private static CoronaGoogleAnalytics sInstance;

    private final Context mContext;

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

    private String appname;
    private String track_id;

    private boolean mEnableAdIDCollection = false;
    private boolean mEnableAutoActivityTracking = true;
    private boolean mEnableExceptionReporting = true;

    /**
     * Private constructor. Use the init method to initialize CoronaGoogleAnalytics
     * @param context The application's context.
     * @param name The application's name.
     * @param trackid The application's trackid.
     * @param enableAdIDCollection Enable AdId tracking (bool).
     * @param enableAutoActivityTracking Enable Activity tracking (bool).
     * @param enableExceptionReporting Enable exception reporting (bool).
     */
    private CoronaGoogleAnalytics(Context context, String name, String trackid, boolean enableAdIDCollection, boolean enableAutoActivityTracking, boolean enableExceptionReporting) {
        // Keeps the application context so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        appname = name;
        track_id = trackid;
        mEnableAdIDCollection = enableAdIDCollection;
        mEnableAutoActivityTracking = enableAutoActivityTracking;
        mEnableExceptionReporting = enableExceptionReporting;
    }

    /**
     * Initializes CoronaGoogleAnalytics. Call before any other methods.
     *
     * @param context The application's context.
     * @param trackid The application's trackid.
     */
    public static synchronized void init(Context context,
                                         String name, String trackid,
                                         boolean enableAdIDCollection, boolean enableAutoActivityTracking, boolean enableExceptionReporting) {
        // Only the first call has any effect. Later calls with a different name, track id or flags
        // are ignored.
        if (sInstance == null) {
            sInstance = new CoronaGoogleAnalytics(context,
                    name, trackid,
                    enableAdIDCollection, enableAutoActivityTracking, enableExceptionReporting);
            // Creates the APP tracker immediately rather than on the first log call.
            gtracker = sInstance.get(Target.APP);
        }
    }

    /**
     * Returns the initialized CoronaGoogleAnalytics instance. Must first call init().
     * @return The CoronaGoogleAnalytics instance.
     */
    public static synchronized CoronaGoogleAnalytics getInstance() {
        if (sInstance == null) {
            // Every static log method goes through here, so logging before init throws this
            // exception.
            throw new IllegalStateException("ERROR: googleAnalytics Call init() before getInstance()");
        }
        return sInstance;
    }

    /**
     * Logs an event to Google Analytics with a category (the type of event), an action string (what the user did),
     * a label string (more specific info), and a value.
     *
     * @param category The category.
     * @param action The action.
     * @param label The label.
     * @param value The value.
     */
    public static void logEvent(String category,
                                String action,
                                String label,
                                double value) {
        Tracker t = CoronaGoogleAnalytics.getInstance().get(CoronaGoogleAnalytics.Target.APP);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue((long)value)
                .build());
        // Sends queued hits now instead of waiting for the next periodic dispatch.
        GoogleAnalytics.getInstance(CoronaGoogleAnalytics.getInstance().mContext).dispatchLocalHits();
    }

    /**
     * Same as the overload above, but the hit carries no value field.
     */
    public static void logEvent(String category,
                                String action,
                                String label) {
        Tracker t = CoronaGoogleAnalytics.getInstance().get(CoronaGoogleAnalytics.Target.APP);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        GoogleAnalytics.getInstance(CoronaGoogleAnalytics.getInstance().mContext).dispatchLocalHits();
    }

    /**
     * Logs a screen viewing.
     * @param screenName The name of the screen.
     */
    public static void logScreenName(String screenName) {
        Tracker t = CoronaGoogleAnalytics.getInstance().get(CoronaGoogleAnalytics.Target.APP);
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(CoronaGoogleAnalytics.getInstance().mContext).dispatchLocalHits();
    }

    /**
     * Logs an exception.
     * @param exception The exception.
     */
    public static void logException(Exception exception) {
        // A null exception is ignored. No dispatchLocalHits call follows, so this hit waits for
        // the next dispatch.
        if (exception != null) {
            Tracker t = CoronaGoogleAnalytics.getInstance().get(CoronaGoogleAnalytics.Target.APP);
            t.send(new HitBuilders.ExceptionBuilder().setDescription(
                    new StandardExceptionParser(CoronaGoogleAnalytics.getInstance().mContext, null)
                            .getDescription(Thread.currentThread().getName(),
                                    exception))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Returns appropriate Google Analytics Tracker.
     *
     * @param target The variable specifying what tracker to return. Currently only Target.App.
     * @return Google Analytics tracker.
     */
    public synchronized Tracker get(Target target) {
        // Lazily creates one tracker per target and caches it. Synchronization keeps concurrent
        // first callers from creating two.
        if (!mTrackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(mContext).newTracker(track_id);
                    tracker.setAppName(appname);
                    // Session timeout in seconds: 5*60 = 300, i.e. five minutes.
                    tracker.setSessionTimeout(5*60);
                    tracker.enableAutoActivityTracking(mEnableAutoActivityTracking);
                    tracker.enableAdvertisingIdCollection(mEnableAdIDCollection);
                    tracker.enableExceptionReporting(mEnableExceptionReporting);
                    // 100 percent sampling, so every hit is kept.
                    tracker.setSampleRate(100d);
                    mTrackers.put(target, tracker);
                    break;
                default:
                    // Cannot be reached while APP is the only Target; a new target needs its own
                    // case.
                    throw new IllegalArgumentException("ERROR: googleAnalytics Unhandled analytics target " + target);
            }
        }
        return mTrackers.get(target);
    }
}
