/*
 * Turns the cache service's broadcasts into updates on the list screen it was built with. Status
 * and load changes redraw the list. A finished or already-cached download that was requested with
 * autoplay starts that track playing. Deleting a file from this playlist and cache errors both
 * show a toast. It reads and writes the activity's package-private fields (playlist, audioService,
 * cacheTask) directly, and it only runs between the activity's onStart, which registers it, and
 * onStop, which unregisters it.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7212$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast7212 activity;

    public Podcast7212$AudioCacheServiceReceiver(Podcast7212 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast7212 activity = this.activity;
        String action = intent.getAction();
        // STATUS_CHANGE only redraws the rows, so they reflect the cache service's new state for
        // each item.
        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // FROM_URI carries the track URI the download was requested with, as the context
            // menu's DOWNLOAD intent sets it; a missing or empty value makes the broadcast a
            // no-op.
            String downloadFilename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (downloadFilename != null && downloadFilename.length() > 0) {
                int trackIndex = -1;
                if (this.activity.playlist != null) {
                    // The index stays -1 when there is no playlist or the URI is not in it, and
                    // then nothing happens.
                    trackIndex = this.activity.playlist.indexOfUri(downloadFilename);
                }
                if (trackIndex != -1) {
                    // Only downloads flagged AUTOPLAY start playback. The playlist is handed to
                    // the bound service first, so the TRACK_INDEX sent next refers to a position
                    // in this playlist.
                    if (intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.refreshPlaylist();
                            this.activity.audioService.setPlaylistActive(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this.activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
                        // Sends the same PLAYER_TYPE value that startAudioService uses when
                        // binding.
                        playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                        this.activity.startService(playIntent);
                        // Binds to the playback service if this screen is neither bound nor in the
                        // middle of binding.
                        this.activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            String downloadFilename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (downloadFilename != null && downloadFilename.length() > 0) {
                // Toasts only when the deleted file's URI belongs to the playlist shown here.
                if (this.activity.playlist != null && this.activity.playlist.indexOfUri(downloadFilename) != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            // Only the load of this screen's own cache file starts a state refresh task. The task
            // is stored on the activity so that onStop can cancel it.
            if (filename != null && filename.equals("Podcast7212_cache.dat")) {
                this.activity.cacheTask = new CacheStateRefreshTask(this.activity);
                if (this.activity.cacheTask != null) {
                    this.activity.cacheTask.execute();
                }
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
            // A missing or empty error message shows no toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(Podcast7212$AudioCacheServiceReceiver.this.activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
