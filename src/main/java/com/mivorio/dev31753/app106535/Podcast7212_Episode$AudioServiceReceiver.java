/*
 * Keeps the episode screen's play and pause buttons, seek bar and status label in step with
 * broadcasts from the audio service. A state change is applied only if it comes from player type 2
 * and describes the shown track in the screen's playlist. Any other state change resets the
 * progress display and shows the play button. Position updates move the seek bar and are saved in
 * the cache as the file's resume point. A track change makes the screen display the new index.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7212_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7212_Episode episode;

    public Podcast7212_Episode$AudioServiceReceiver(Podcast7212_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
            int type = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev31753.app106535.extra.CURRENT_ITEM");
            // All five conditions must hold. For example, if the playlist's current index is 3
            // while the screen shows track 5, the else branch runs and the display is reset even
            // though playback goes on elsewhere.
            if (type == 2 && (episode.playlist != null) && (item != null) && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameItem(episode.playlist.getCurrentItem())) {
                // Enum valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                episode.setPlayButtonsVisible(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    episode.updateProgress();
                    episode.startBlinking();
                    // resolveStatus keeps a known cache state such as DOWNLOADED on the label. It
                    // uses PLAYING only when the cache reports NONE or is unbound.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentFileUri(), CacheState.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    episode.stopBlinking();
                    episode.setStatus(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    episode.resetProgress();
                    episode.startBlinking();
                    episode.setStatus(episode.resolveStatus(episode.getCurrentFileUri(), CacheState.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    episode.startBlinking();
                    if (episode.playlist != null) {
                        AudioItem i = episode.playlist.getItem(episode.trackIndex);
                        if (i != null && i.isRemote() && (episode.audioCache == null || !episode.audioCache.isPinned(i.getUri()))) {
                            // Buffering is shown only for a remote item that the cache has not
                            // pinned, or when no cache is bound.
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                // The menu is refreshed only for Playing, after the label and buttons are set.
                if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) episode.updateMenuItems();
            } else {
                // The shown track is not the one this event describes, so the screen falls back to
                // its idle look: bar at zero, play button visible.
                episode.resetProgress();
                episode.setPlayButtonsVisible(false);
                episode.startBlinking();
            }
        } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
            // isCurrentFile rejects a null or empty URI, so a POSITION_CHANGED without the FILE
            // extra does nothing.
            if (episode.isCurrentFile(uri)) {
                int seekPos = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // getSeekBar has just assigned the field, so the field is used directly. The
                    // position is in milliseconds, the same unit as the bar's max.
                    episode.seekBar.setProgress(seekPos);
                    episode.setCurrentTime(TimeFormatter.formatMillis(seekPos));
                }
                if (episode.audioCache != null) {
                    // Saved as the file's resume point, which restoreProgress and updateProgress
                    // read back through getCount.
                    episode.audioCache.setCount(uri, seekPos);
                }
            }
        } else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now-playing text is not shown on this screen.
        } else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", -1);
            // The same index is skipped to avoid a redraw. A missing extra gives -1, which is
            // passed to showTrack unless the screen already shows -1.
            if (trackIndex != episode.trackIndex) {
                episode.showTrack(trackIndex);
            }
        } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
            if (episode.audioService != null) {
                // ERROR is shown only while the audio service is bound. The broadcast is not
                // checked against the shown track.
                episode.setStatus(CacheState.ERROR);
            }
        }
    }
}
