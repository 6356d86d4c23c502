/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Podcast7208 screen,
 * which registers it in onStart; it compares the action with both names and changes no state in
 * either case.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7208$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast7208 podcast;
    
    public Podcast7208$SetRingtoneReceiver(final Podcast7208 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev31753.app106535.SetRingtoneService.ERROR".equals(action);
        }
    }
}
