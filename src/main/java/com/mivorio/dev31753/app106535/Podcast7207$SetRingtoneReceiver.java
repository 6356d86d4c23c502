/*
 * Receives the ringtone service's result broadcasts while the list activity has it registered
 * between onStart and onStop; onReceive compares the action against both result names but changes
 * no state for either outcome.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7207$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast7207 podcast;

    public Podcast7207$SetRingtoneReceiver(Podcast7207 context) {
        this.podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev31753.app106535.SetRingtoneService.ERROR".equals(action);
        }
    }
}
