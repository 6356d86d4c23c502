/*
 * Static pass-throughs from the screens to the AnalyticsManager singleton. Only init uses its
 * context. The activity arguments are ignored, and endSession does nothing. trackEvent sends a
 * null value with the category, action and label.
 */
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.content.Context;

/** The screens' analytics calls, handed on to AnalyticsManager (which stays disabled). */
public final class Analytics
{
    private Analytics()
    {
    }

    public static void init(Context context)
    {
        AnalyticsManager.getInstance().init(context);
    }

    public static void startSession(Activity activity, String screenName)
    {
        AnalyticsManager.getInstance().trackScreen(screenName);
    }

    public static void endSession(Activity activity)
    {
    }

    public static void trackEvent(String category, String action, String label)
    {
        AnalyticsManager.getInstance().trackEvent(category, action, label, null);
    }

    public static void setEnabled(Context context, boolean enabled)
    {
        AnalyticsManager.getInstance().setTrackingEnabled(enabled);
    }
}
