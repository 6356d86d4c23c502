/*
 * Reports whether the device's active network is up by asking ConnectivityManager for the active
 * NetworkInfo.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityChecker
{
    /** True when the active network is connected. */
    static boolean isConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
