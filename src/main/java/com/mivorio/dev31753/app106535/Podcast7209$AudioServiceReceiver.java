/*
 * Reflects audio service broadcasts in the podcast list screen, but only while the service's
 * playlist is the screen's own, as isPlaylistActive decides. State changes redraw the list rows,
 * position changes move the seek bar and the time label, and errors replace the track title text.
 * The screen registers it in onStart and drops it in onStop.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast7209$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7209 podcast;

    public Podcast7209$AudioServiceReceiver(Podcast7209 activity) {
        podcast = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Broadcasts about some other playlist are dropped, so this list never shows the progress
        // of tracks it does not hold; with no service bound, everything is dropped.
        if (this.podcast.isPlaylistActive()) {
            if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
                int playerType = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
                final BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop sets seekBar to null, so position updates are skipped until the bar is
                // set again.
                if (this.podcast.seekBar != null) {
                    // The position is read in milliseconds, defaulting to 0 when the extra is
                    // absent. It is used both as the seek bar progress and, formatted, as the time
                    // label.
                    int position = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.showCurrentTime(
                        TimeFormatter.formatMillis(position));
                }
            } else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
                final String errorMessage =
                    intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // showTrackTitle also stores the text in statusText, so the error is saved
                    // with the instance state and shown again after recreation.
                    this.podcast.showTrackTitle(errorMessage);
                }
            }
        }
    }
}
