/*
 * Turns playback broadcasts from the audio service into updates on the episode screen: the
 * play/pause buttons, seek bar, elapsed time, blinking time view and status text. STATE_CHANGED is
 * applied only when it comes from player type 2 and the service's current item is the track being
 * shown; otherwise the screen is put back to its idle look. POSITION_CHANGED moves the seek bar
 * and stores the position in the cache service. TRACK_CHANGED switches the shown track. ERROR sets
 * the error status while the audio service is bound.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7207_Episode$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose views, playlist and services each branch reads; it is set once in the
   * constructor.
   */
  final Podcast7207_Episode episode;

  public Podcast7207_Episode$AudioServiceReceiver(Podcast7207_Episode episode) {
    super();
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
      String state = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
      // A missing PLAYER_TYPE reads as 0. That fails the test against 2 below, so such a broadcast
      // only resets the screen.
      final int stateMode = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
      final AudioItem currentTrack = intent.getParcelableExtra("com.mivorio.dev31753.app106535.extra.CURRENT_ITEM");

      // Reset if the state comes from a different player or a different track
      if (stateMode != 2 || episode.playlist == null || currentTrack == null
          || episode.playlist.getCurrentIndex() != episode.trackIndex
          || currentTrack.isSameItem(episode.playlist.getCurrentItem()) == false) {
        // This branch is reached when any one of these holds: another player type, no playlist, no
        // current item, a playlist index that differs from trackIndex, or a different item. The
        // buttons show play, the time reads 0:00 and blinking stops. The early return skips all
        // state handling below.
        episode.resetProgress();
        episode.updatePlayPauseButtons(false);
        episode.stopBlinking();
        return ;
      }

      // The STATE extra must name a PlaybackState constant. Enum.valueOf throws
      // IllegalArgumentException for an unknown name and NullPointerException when the extra is
      // absent.
      PlaybackState serviceState = PlaybackState.valueOf(state);

      episode.updatePlayPauseButtons(serviceState == PlaybackState.Playing);
      if (serviceState == PlaybackState.Playing) {
        episode.refreshSeekBar();
        episode.stopBlinking();
        // While playing, a cache state for the URL takes priority. PLAYING shows only when the
        // cache service is unbound or reports NONE; for example, a file the cache reports as
        // DOWNLOADED keeps that label.
        episode.updateStatus(episode.getStatusOrDefault(episode.getCurrentUrl(), CacheState.PLAYING));
      } else if (serviceState == PlaybackState.Paused) {
        // When paused, the elapsed-time view starts blinking and the label is PAUSED whatever the
        // cache says.
        episode.startBlinking();
        episode.updateStatus(CacheState.PAUSED);
      } else if (serviceState == PlaybackState.Stopped) {
        episode.resetProgress();
        episode.stopBlinking();
        episode.updateStatus(episode.getStatusOrDefault(episode.getCurrentUrl(), CacheState.STOPPED));
      } else if (serviceState == PlaybackState.Preparing) {
        episode.stopBlinking();
        if (episode.playlist != null) {
          final AudioItem cachedTrack = episode.playlist.getItem(episode.trackIndex);

          // Buffering is shown only for a remote track that is not pinned in the cache, or when
          // the cache service is unbound. Local or pinned tracks keep their current status text.
          if (cachedTrack != null && cachedTrack.isRemote() && (episode.audioCacheService == null || !episode.audioCacheService.isPinned(cachedTrack.getUri()))) {
            episode.setStatusText(episode.getString(R.string.buffering));
          }
        }
      }

      // The string is parsed a second time here. Only Playing refreshes the go-to-current-track
      // item, which depends on which track the service is on.
      if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
        episode.updateMenuVisibility();
      }
      
    } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
          // Event came from AudioService - check if it is for us.
      final String remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
      
      // isCurrentFile returns false for a null or empty FILE, so positions without a file are
      // dropped as well.
      if (episode.isCurrentFile(remoteUri) == false) {
            // Notification for a different track
        return ;
      }
          // Update seekbar position to match the current position

      final int seekPosition = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
      
      if (episode.getSeekBar() != null) {
        // The position is in milliseconds. showTrack sets the bar's max to the duration in seconds
        // times 1000, and formatMillis renders the same value as the elapsed time.
        episode.seekBar.setProgress(seekPosition);
        episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
      }
      if (episode.audioCacheService != null) {
        // The last position is kept per URL, so restoreCachedPosition and refreshSeekBar can show
        // it after a restart or after switching tracks.
        episode.audioCacheService.setCount(remoteUri, seekPosition);
      }
    } else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      // Nothing to update for now-playing text changes
    } else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
      // Event came from AudioService - check if it is for us.
      
      int newTrackIndex = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", -1);
      // A missing TRACK_INDEX reads as -1. It still reaches showTrack unless trackIndex is also
      // -1, and showTrack stops early when the playlist returns no item for that index.
      if (newTrackIndex == episode.trackIndex) {
            // Already showing this track
        return;
      }
      episode.showTrack(newTrackIndex);
    } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
      // This broadcast carries no URL, so the error status is shown for any service error while
      // the service is bound, whichever track it concerns.
      if (episode.audioService != null) {
        episode.updateStatus(CacheState.ERROR);
      }
    }
  }
}
