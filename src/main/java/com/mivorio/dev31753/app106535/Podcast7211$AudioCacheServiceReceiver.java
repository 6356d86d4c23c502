/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list activity, using
 * the activity's package-level fields rather than its own state. Status changes and a reload of
 * the "Podcast7211_cache.dat" cache file redraw the list, and that reload also starts the
 * activity's cache task. A finished or already cached download whose URI is in the current
 * playlist can start playback when the broadcast asks for autoplay. Deletions of tracks in this
 * playlist and error messages are reported with toasts.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * {@code BroadcastReceiver} to handle broadcasts from the {@code AudioCacheService}.
 * @see BroadcastReceiver
 * @see AudioCacheService
 */
public class Podcast7211$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist, list adapter and audio service each broadcast acts on; the activity
   * creates this receiver in onStart and unregisters it in onStop.
   */
  final Podcast7211 podcast;

  public Podcast7211$AudioCacheServiceReceiver(Podcast7211 podcast) {
    this.podcast = podcast;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    final Podcast7211 activity7211 = podcast;
    final String action = intent.getAction();
    // Any cache status change can alter a row's download state, so the whole list is redrawn.
    if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action)
              || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      final String fromUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      // A broadcast without a source URI cannot be matched to a track, so it is ignored.
      if ((fromUri != null) && (fromUri.length() > 0)) {
        // -1 means "not in this playlist", and it stays -1 when there is no playlist, so autoplay
        // only ever starts tracks the activity is showing.
        int position = -1;
        if (podcast.playlist != null) {
          position = podcast.playlist.indexOfUri(fromUri);
        }
        if (position != -1) {
          final boolean shouldPlay =
              intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
          if (shouldPlay) {
            // The file should start playing as soon as it's downloaded
            if (podcast.audioService != null) {
              // The service is given this playlist before the play intent is sent so that the
              // track index below refers to the same list.
              podcast.audioService.setPlaylist(podcast.playlist);
              podcast.audioService.refreshPlaylist();
              podcast.audioService.setPlaylistActive(true);
            }
            final Intent playIntent =
                new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, podcast,
                    AudioService.class);
            // The index is the track's position in this playlist; for example a URI found at index
            // 4 is sent as TRACK_INDEX 4.
            playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", position);
            playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            podcast.startService(playIntent);
            // The play intent starts the service, and this binds to it if no binding exists or is
            // pending yet.
            podcast.startAudioBinding();
          }
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
      final String fromUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0)) {
        // Deletions of files that belong to other playlists produce no message here.
        if ((podcast.playlist != null) && (podcast.playlist.indexOfUri(fromUri) != -1)) {
          Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
      final String fileName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
      // Only loading of this podcast's own cache file starts the cache task; LOADED broadcasts for
      // other file names are ignored.
      if ((fileName != null) && fileName.equals("Podcast7211_cache.dat")) {
        podcast.startCacheTask();
        final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
      final String errorMessage =
          intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
      // Null or empty error messages are dropped rather than shown as an empty toast.
      if ((errorMessage != null) && (errorMessage.length() > 0)) {
        Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
      }
    }
  }
}
