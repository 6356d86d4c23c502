/*
 * A shared AnalyticsManager, reached through getInstance(), forwards screen views and events to an
 * analytics tracker. init() builds the tracker only when the static enabled flag is set and a
 * context is given. On the first init that leaves a tracker while appContext was still null, it
 * also registers an OptOutListener and wraps the current default uncaught-exception handler.
 * Tracking calls do nothing until a tracker exists, and nothing while enabled is false.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;

import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.as;
import com.google.analytics.tracking.android.bn;
import com.google.analytics.tracking.android.s;
import com.google.analytics.tracking.android.v;

public final class AnalyticsManager
{
    /**
     * Static gate checked by init, trackScreen and trackEvent; while false no tracker is built and
     * nothing is sent.
     */
    private static boolean enabled = false;
    Context appContext;
    private ap analytics;
    private bn tracker;

    private AnalyticsManager()
    {
    }

    AnalyticsManager(byte b)
    {
        this();
    }

    public static AnalyticsManager getInstance()
    {
        return AnalyticsManagerHolder.INSTANCE;
    }

    public final void init(Context context)
    {
        // Read before appContext is assigned below, so it is true only when no earlier init set a
        // context; later calls rebuild the tracker but do not wrap the exception handler again.
        boolean initTracker = appContext == null;

        if (context != null && enabled)
        {
            appContext = context.getApplicationContext();
            analytics = ap.a(context);
            tracker = analytics.a("UA-00000000-0");
            tracker.a(true);
            tracker.b("4.0.6");
        }

        if (initTracker && tracker != null)
        {
            setOptOutListener(new OptOutListener(this));

            v.a().a(300);
            // The handler that was the default until now is passed into the new one before the new
            // one replaces it.
            s sHandler =
                new s(tracker, v.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext);
            Thread.setDefaultUncaughtExceptionHandler(sHandler);
        }
    }

    public final void setOptOutListener(as listener)
    {
        if (analytics != null)
        {
            analytics.a(listener);
        }
    }

    public final void trackScreen(String screenName)
    {
        if (tracker != null && enabled)
        {
            tracker.c(screenName);
        }
    }

    public final void trackEvent(String category, String action, String label, Long value)
    {
        if (tracker != null && enabled)
        {
            final String packageName= "com.mivorio.dev31753.app106535";

            // A null label becomes the package name; the empty label sent by trackEmptyEvent is
            // not null and passes through unchanged.
            if (label == null)
            {
                label = packageName;
            }

            tracker.a(category, action, label, value);
        }
    }

    public final void setTrackingEnabled(boolean trackingEnabled)
    {
        if (analytics != null)
        {
            analytics.b(trackingEnabled);
        }
    }

    public final void trackEmptyEvent()
    {
        trackEvent("", "", "", 0L);
    }
}
