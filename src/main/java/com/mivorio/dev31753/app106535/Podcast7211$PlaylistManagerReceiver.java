/*
 * Applies the playlist manager's results to the podcast list activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat reset to OFF and the activity's shuffle
 * mode, is attached to the audio service and rebound to the list, and the options menu is rebuilt.
 * A failed load falls back to expanding the playlist, and finishing expansion or an expansion
 * error hides the refresh progress that expandPlaylist showed. Whether the audio service should
 * receive the new playlist is decided before the activity's playlist field is replaced.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@code BroadcastReceiver} to handle broadcasts from the {@code Podcast7211_PlaylistManager}.
 */
public class Podcast7211$PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist, list and audio service these broadcasts update.
   */
  final Podcast7211 podcast;

  public Podcast7211$PlaylistManagerReceiver(
      Podcast7211 podcast) {
    this.podcast = podcast;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // The playlist manager loaded the saved copy of the playlist.
      boolean playingThisPlaylist =
          (podcast.audioService != null)
              && ((podcast.audioService.getPlaylist() == null)
              || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
      RepeatMode defaultRepeatMode = RepeatMode.OFF;
      ShuffleMode defaultShuffleMode = podcast.getShuffleMode();
      Playlist loadedPlaylist =
          intent
              .getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
      // A missing playlist extra leaves the current playlist and list untouched.
      if (loadedPlaylist != null) {
        // playingThisPlaylist was computed above against the previous playlist, before this
        // assignment replaces it; it is true when the service has no playlist or one with the same
        // track list.
        podcast.playlist = loadedPlaylist;
        // Repeat starts OFF on every loaded playlist, whatever the saved copy held.
        podcast.playlist.setRepeatMode(defaultRepeatMode);
        podcast.playlist.setShuffleMode(defaultShuffleMode);
        podcast.attachPlaylist(podcast.playlist);
        podcast.bindListAdapter(podcast.getListView());
        // Only the load path saves here; the expand path relies on the SAVE_AFTER_EXPANDING flag
        // that expandPlaylist sends with its request.
        podcast.savePlaylist();
        if (playingThisPlaylist) {
          podcast.audioService.setPlaylist(podcast.playlist);
          podcast.audioService.refreshPlaylist();
        }
        podcast.invalidateOptionsMenu();
      }
    } else if ("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // The playlist couldn't be loaded, so expand it instead.
      podcast.expandPlaylist();
    } else if ("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      boolean playingThisPlaylist =
          (podcast.audioService != null)
              && ((podcast.audioService.getPlaylist() == null)
              || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
      RepeatMode defaultRepeatMode = RepeatMode.OFF;
      ShuffleMode defaultShuffleMode = podcast.getShuffleMode();
      Playlist loadedPlaylist =
          intent
              .getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
      if (loadedPlaylist != null) {
        podcast.playlist = loadedPlaylist;
        podcast.playlist.setRepeatMode(defaultRepeatMode);
        podcast.playlist.setShuffleMode(defaultShuffleMode);
        podcast.attachPlaylist(podcast.playlist);
        podcast.bindListAdapter(podcast.getListView());
        if (playingThisPlaylist) {
          podcast.audioService.setPlaylist(podcast.playlist);
          podcast.audioService.refreshPlaylist();
        }
        podcast.invalidateOptionsMenu();
      }

      // Progress is hidden even when no playlist came back, so the refresh spinner never stays on
      // after expansion finishes.
      podcast.hideRefreshProgress();
    } else if ("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      // The current playlist was saved.
    } else if ("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String statusString =
          intent.getStringExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS");
      if (statusString != null) {
        // The status extra must be the exact name of a PlaylistStatus constant, since valueOf
        // throws for any other string; only ERROR_EXPANDING has an effect.
        final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        switch (status) {
          case ERROR_EXPANDING:
            podcast.hideRefreshProgress();
            break;
        }
      }
    }
  }
}
