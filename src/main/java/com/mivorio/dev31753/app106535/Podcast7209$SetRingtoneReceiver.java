/*
 * Receives the ringtone service's result broadcasts, one for a sound that was set and one for an
 * error, while the podcast list screen is started. It matches only these two action names.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7209$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast7209 podcast;

    public Podcast7209$SetRingtoneReceiver(Podcast7209 activity) {
        podcast = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
