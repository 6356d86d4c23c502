/*
 * True when the activity's current configuration reports portrait; landscape and undefined
 * orientations both give false.
 */
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.content.res.Configuration;

final class OrientationChecker
{
    static boolean isPortrait(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
