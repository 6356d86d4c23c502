package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class SettingsUtils
{
    private SettingsUtils()
    {
    }

    /** True when a network connection is up (the audio service passes itself). */
    static boolean isConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
