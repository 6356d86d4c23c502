/*
 * Keeps the Podcast7208 list in step with the playback service while the service is playing that
 * screen's playlist, and drops broadcasts that arrive while it holds any other playlist. State
 * changes redraw the rows, position updates move the seek bar and the elapsed-time label, and
 * errors become the status text.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7208$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast7208 podcast;
    
    public Podcast7208$AudioServiceReceiver(final Podcast7208 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlaylistActive is false when the service is unbound or holds a different playlist, so
        // nothing below runs in those cases.
        if (this.podcast.isPlaylistActive()) {
            if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
                intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
                final BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is cleared in onStop, so updates that arrive without one are
                // skipped. The same position sets the bar's progress and, once formatted by
                // TimeFormatter.formatMillis, the elapsed-time label, which is looked up once and
                // then reused.
                if (this.podcast.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
                    this.podcast.seekBar.setProgress(position);
                    final String time = TimeFormatter.formatMillis(position);
                    if (this.podcast.currentTimeView == null) {
                        this.podcast.currentTimeView = (TextView)this.podcast.findViewById(R.id.time_current);
                    }
                    if (this.podcast.currentTimeView != null) {
                        this.podcast.currentTimeView.setText(time);
                    }
                }
            }
            else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for now-playing text in this list.
            }
            else if (!"com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
                // setStatusText also stores the message, so it survives recreation of the
                // activity.
                if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.podcast.setStatusText(errorMessage);
                    }
                }
            }
        }
    }
}
