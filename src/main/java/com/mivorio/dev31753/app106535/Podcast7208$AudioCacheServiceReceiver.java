/*
 * Reacts to the audio cache service's broadcasts for the Podcast7208 list screen, which registers
 * it in onStart and unregisters it in onStop. Status changes and a reloaded cache index redraw the
 * rows. A finished or already cached download starts playback when the request asked for autoplay
 * and the track is in the shown playlist. Deletions of shown tracks and error messages become
 * toasts, and all the state it reads and changes lives on the activity it was built with.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7208$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, services, list adapter and loadTask this receiver reads and
     * replaces.
     */
    final Podcast7208 podcast;
    
    public Podcast7208$AudioCacheServiceReceiver(final Podcast7208 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A state change for any cached item redraws every row, so the download indicators follow
        // it.
        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // Broadcasts without a source URI are ignored. The URI is looked up in the activity's
            // playlist, which gives -1 when the URI is not there or no playlist is loaded.
            if (fromUri != null && fromUri.length() > 0) {
                int trackIndex;
                if (this.podcast.playlist != null) {
                    trackIndex = this.podcast.playlist.indexOfUri(fromUri);
                }
                else {
                    trackIndex = -1;
                }
                // Playback starts only for a track of this playlist, and only when the AUTOPLAY
                // extra is true, as the download-and-play intent sends it.
                if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
                    if (this.podcast.audioService != null) {
                        // The service is given this playlist first, so that TRACK_INDEX, which is
                        // an index into it, refers to the right item.
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.refreshPlaylist();
                        this.podcast.audioService.setPlaylistActive(true);
                    }
                    // The play intent is sent even when the service is not bound yet, because
                    // startService creates it. bindAudioService then binds unless a bind is
                    // already held or pending.
                    final Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this.podcast, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    this.podcast.startService(playIntent);
                    this.podcast.bindAudioService();
                }
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            final String deletedUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // Only deletions of tracks in the shown playlist are announced.
            if (deletedUri != null && deletedUri.length() > 0 && this.podcast.playlist != null && this.podcast.playlist.indexOfUri(deletedUri) != -1) {
                Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            // Only a load of this podcast's own cache file starts a refresh. The new
            // CacheRefreshTask2 is stored in loadTask so that onStop can cancel it.
            if (filename != null && filename.equals("Podcast7208_cache.dat")) {
                this.podcast.loadTask = new CacheRefreshTask2(this.podcast);
                if (this.podcast.loadTask != null) {
                    this.podcast.loadTask.execute();
                }
                final BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if (!"com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(this.podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
