/*
 * Relays cache-service broadcasts to the owning list activity. Status changes and the load of this
 * podcast's cache file redraw the list rows. A finished or already-cached download starts
 * playback, but only when the broadcast asked for autoplay and the URI belongs to the activity's
 * playlist. Deletions of playlist tracks and cache errors are shown as toasts. It reads and writes
 * the activity's package-visible playlist and service fields directly; the activity registers it
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7207$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, services and list adapter every branch reads; it is fixed at
     * construction.
     */
    final Podcast7207 podcast;

    public Podcast7207$AudioCacheServiceReceiver(Podcast7207 context) {
        this.podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any cache state change may alter how rows look, so the adapter is told to redraw every
        // row.
        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // Stays -1 when no playlist is loaded, which is also indexOfUri's not-found result
                // and so rules out autoplay.
                int playlistIndex = -1;
                if (this.podcast.playlist != null) {
                    playlistIndex = this.podcast.playlist.indexOfUri(uri);
                }
                // Autoplay needs both the extra set to true and the URI to belong to this
                // playlist, so a finished download for another list never starts playback from
                // here.
                if (playlistIndex != -1 && intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
                    // When the service is bound it is pointed at this playlist first, so the PLAY
                    // intent's track index refers to the right list; when it is unbound the intent
                    // is still sent without that setup.
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.refreshPlaylist();
                        this.podcast.audioService.setPlaylistActive(true);
                    }
                    Intent audioIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this.podcast, AudioService.class);
                    audioIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", playlistIndex);
                    audioIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    this.podcast.startService(audioIntent);
                    // Binding afterwards gives the activity a service reference; startAudioService
                    // returns at once when a bind is already done or pending.
                    this.podcast.startAudioService();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // The toast appears only for a URI that belongs to this activity's playlist; deletions
            // of other files pass silently.
            if (uri != null && uri.length() > 0 && this.podcast.playlist != null && this.podcast.playlist.indexOfUri(uri) != -1) {
                Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            // Only this podcast's cache file starts the background refresh; loads of any other
            // file name are ignored.
            if (fileName != null && fileName.equals("Podcast7207_cache.dat")) {
                this.podcast.startCacheRefresh();
                BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
            // Null or empty messages are dropped instead of being shown as blank toasts.
            if (message != null && message.length() > 0) {
                Toast.makeText(this.podcast, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
