// Stand-in for the ad network layer (no ad SDK is used): it shows no ad.
package com.mivorio.dev31753.app106535;

import android.app.Activity;

public final class AdHelper
{
    private AdHelper()
    {
    }

    public static void setup(Activity activity)
    {
    }
}
