// Stand-in for the ad layer's lifecycle hooks (no ad SDK is used): a banner would be placed into
// the content layout at the given AdPosition; this stand-in shows no ad, so every hook is empty.
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ActivityLifecycleHelper
{
    private ActivityLifecycleHelper()
    {
    }

    public static void onCreate(Activity activity)
    {
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout)
    {
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout, AdPosition position)
    {
    }

    public static void onStart(Activity activity)
    {
    }

    public static void onRestart()
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onBeforePause()
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop()
    {
    }

    public static void onDestroy(Activity activity)
    {
    }

    public static void onBackPressed(Activity activity)
    {
    }
}
