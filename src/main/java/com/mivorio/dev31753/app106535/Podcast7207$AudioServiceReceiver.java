/*
 * Updates the list activity from playback-service broadcasts, but only while the service is
 * playing this activity's playlist, so events for another list leave the screen unchanged. State
 * changes redraw the rows, position changes move the seek bar and the elapsed-time label, and
 * errors replace the track title text.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast7207$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7207 podcast;

    public Podcast7207$AudioServiceReceiver(Podcast7207 context) {
        this.podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked on every broadcast; isPlayingThisPlaylist is false when the service is unbound
        // or no playlist is loaded.
        if (this.podcast.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
                intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop clears the seek bar, so position updates arriving after that are skipped.
                if (this.podcast.seekBar != null) {
                    // The same value is used as seek bar progress and as milliseconds for the time
                    // label; a missing extra counts as 0.
                    int position = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
            } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.podcast.setTrackTitle(error);
                }
            }
        }
    }
}
