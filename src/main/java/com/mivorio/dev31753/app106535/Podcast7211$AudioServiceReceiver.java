/*
 * Updates the podcast list activity from the audio playback service's broadcasts, but only while
 * that service is playing the activity's own playlist. State changes redraw the list, position
 * changes move the seek bar and time text, and errors replace the track title text.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * {@code BroadcastReceiver} to handle broadcasts from the {@code AudioService}.
 * @see BroadcastReceiver
 * @see AudioService
 */
public class Podcast7211$AudioServiceReceiver extends BroadcastReceiver {
  final Podcast7211 podcast;

  public Podcast7211$AudioServiceReceiver(Podcast7211 podcast) {
    this.podcast = podcast;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Broadcasts about another playlist would put wrong positions and titles on this screen, so
    // they are all dropped here.
    if (!podcast.isPlayingCurrentPlaylist()) {
      return;
    }

    if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
      final int playerType =
          intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
      {
        final BaseAdapter adapter = (BaseAdapter)(podcast.getListAdapter());
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
      // The seek bar is nulled in the activity's onStop, so position updates arriving after that
      // are skipped.
      if (podcast.seekBar != null) {
        final int seekPosition =
            intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
        podcast.seekBar.setProgress(seekPosition);
        // The same millisecond value drives both the seek bar progress and the formatted time
        // label.
        podcast.setTimeText(TimeFormatter.formatMillis(seekPosition));
      }
    } else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    } else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
    } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
      final String errorMessage =
          intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
      // The error text is shown in the title view and also kept in the activity's status text, so
      // it survives recreation.
      if (errorMessage != null) {
        podcast.setTrackTitle(errorMessage);
      }
    }
  }
}
