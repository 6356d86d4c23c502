/*
 * Receives broadcasts from the audio cache service and reflects them on the owning episode screen.
 * onReceive dispatches on the intent action. LOADED matches on a cache file name and STATUS_CHANGE
 * on a FILE extra; every other branch needs a non-empty FROM_URI equal to the URL of the track
 * being shown, so events for other tracks are ignored. Matching events update the status text, the
 * download progress bar and the download/cancel/delete menu items through the episode's methods. A
 * finished download that carries AUTOPLAY also starts playback through the audio service.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7207_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * The activity that every branch reads and updates, including downloadProgress, handler and
   * trackIndex; the receiver keeps no other state of its own.
   */
  final Podcast7207_Episode episode;

  public Podcast7207_Episode$AudioCacheServiceReceiver(Podcast7207_Episode episode) {
    super();
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    // LOADED names a file, not a track URL. Menus are refreshed only when that name is the same
    // literal the episode passes to startSaving in onStop.
    if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
      final String cacheFilename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");

      if (cacheFilename != null && cacheFilename.equals("Podcast7207_cache.dat")) {
        episode.updateCacheMenuItems();
      }

    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      // A missing or empty URI is dropped before the comparison, so a null extra never reaches
      // equals.
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          episode.updateCacheMenuItems();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
    {
      // This file was downloaded
      final String remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");

      // DOWNLOADED and ALREADY_IN_CACHE share this branch, so a file that was already cached gets
      // the same hide-progress, menu refresh and optional autoplay as a fresh download.
      if (remoteUri != null && remoteUri.length() > 0 && remoteUri.equals(episode.getCurrentUrl())) {
          // Hide the progress since we are downloaded
        if (episode.downloadProgress == null) {
          // The bar is found lazily and cached in the episode's field. If the layout has no such
          // view it stays null and the hide step is skipped.
          episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }
        episode.updateCacheMenuItems();
        // With AUTOPLAY, both the status and the saved cache state become PLAYING, and a PLAY
        // intent for the shown trackIndex with player type 2 is sent. Player type 2 is the value
        // the episode also uses in its own PLAY and START intents. Without AUTOPLAY, both become
        // DOWNLOADED. A missing extra counts as false.
        if (intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
          final Intent playIntent
              = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, episode, AudioService.class);
          episode.updateStatus(CacheState.PLAYING);
          // saveCacheState also records the player's current position when the audio service is
          // bound, and records only the state when it is not. The status is set before the service
          // is started, so the label shows at once.
          episode.saveCacheState(remoteUri, CacheState.PLAYING);
          playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", episode.trackIndex);
          playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
          episode.startAudioService(playIntent);
        } else {
          episode.updateStatus(CacheState.DOWNLOADED);
          episode.saveCacheState(remoteUri, CacheState.DOWNLOADED);
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
      // The file has been deleted from the cache
      String remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          // The deleted text is shown now. A CacheReceiverRunnable is posted on the episode's
          // handler to run 4500 ms later. The toast is shown whether or not a runnable was posted.
          episode.setStatusText(context.getString(R.string.status_deleted));
          if (episode.handler != null) {
            episode.handler.postDelayed(new CacheReceiverRunnable(this), 4500);
          }
          Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
      String remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          episode.updateStatus(CacheState.CANCELLED);
          episode.updateCacheMenuItems();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
      // Check if the error is for us.
      String remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          // A non-empty ERROR_MESSAGE is formatted into the error_message string. Otherwise the
          // generic ERROR label comes from updateStatus.
          String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0) {
            episode.setStatusText(context.getString(R.string.error_message, errorMessage));
          } else {
            episode.updateStatus(CacheState.ERROR);
          }
          episode.updateCacheMenuItems();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // STATUS_CHANGE identifies the track by the FILE extra. It is compared with the shown
      // track's URL, just as FROM_URI is in the other branches.
      String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
      if (filename != null && filename.length() > 0) {
        if (filename.equals(episode.getCurrentUrl())) {
          String status = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATUS");
          if (status != null) {
            // status must be the exact name of a CacheState constant; Enum.valueOf throws
            // IllegalArgumentException for any other string. A null status never reaches this
            // line.
            CacheState newStatus = CacheState.valueOf(status);
            episode.updateStatus(newStatus);
            episode.updateCacheMenuItems();
          }
        }
      }
    }
  }
}
