/*
 * Mirrors the audio service's broadcasts onto the list screen, but only while the service holds
 * this screen's playlist. A state change redraws the list. A position change moves the seek bar
 * and the current-time label. An error message replaces the track title.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7212$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7212 activity;

    public Podcast7212$AudioServiceReceiver(Podcast7212 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is dropped, errors included, while the service plays another playlist;
        // isPlaylistPlaying is also false when either the service or the playlist is null.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
                intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // SEEK_POSITION is treated as milliseconds, the unit formatMillis formats; a
                    // missing extra gives 0.
                    int seek_position = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seek_position);
                    // The label is looked up once and cached on the activity until onStop clears
                    // it.
                    if (this.activity.currentTimeView == null) {
                        this.activity.currentTimeView = (TextView) this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.currentTimeView != null) {
                        this.activity.currentTimeView.setText(TimeFormatter.formatMillis(seek_position));
                    }
                }
            } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the message as status text, so it survives recreation
                // through the saved state.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
