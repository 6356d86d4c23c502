/*
 * Receives the ringtone service's result broadcasts for the podcast list activity; both recognised
 * actions, ringtone set and error, match empty branches, so receiving either changes nothing in
 * the activity.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@code BroadcastReceiver} to handle broadcasts from the {@code SetRingtoneService}.
 */
public class Podcast7211$SetRingtoneReceiver extends BroadcastReceiver {
  final Podcast7211 podcast;

  public Podcast7211$SetRingtoneReceiver(Podcast7211 podcast) {
    this.podcast = podcast;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Actions other than these two also fall through without effect.
    if ("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
