/*
 * Receives broadcasts from the audio cache service for the podcast list screen and turns them into
 * list redraws, playback or toasts. Status changes redraw the rows, and a load of the screen's own
 * cache file first starts a cache refresh. A finished or already cached download that carries the
 * autoplay flag hands the screen's playlist to the bound audio service and starts that track.
 * Deletes and errors only show a toast. The screen creates and registers this receiver in onStart
 * and unregisters it in onStop, so it only reacts while the screen is started.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7209$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose playlist, services, adapter and helper methods every branch reads and calls.
     */
    final Podcast7209 podcast;

    public Podcast7209$AudioCacheServiceReceiver(Podcast7209 activity) {
        podcast = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        final Podcast7209 podcast = this.podcast;

        String action = intent.getAction();

        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // A row's cache state changed, so the rows are redrawn. The adapter is null until
            // updateListAdapter has run once, and then nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        //track has been downloaded. Check if track is current
        //and needs to be started automatically
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

            String fromUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // The index stays -1 when no playlist is loaded yet, so autoplay is skipped just
                // as it is for a URI that is not in this playlist.
                int index = -1;
                if (this.podcast.playlist != null) {
                    index = this.podcast.playlist.indexOfUri(fromUri);
                }
                // Only tracks of this screen's playlist are started, and only when the download
                // was requested with autoplay (download-and-play in the context menu); a plain
                // download just finishes silently.
                if (index != -1 &&
                    intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {

                    // The service gets this playlist before the play intent is sent, so the
                    // TRACK_INDEX extra refers to this playlist. If the service is not bound yet,
                    // the intent still starts it and bindAudioService connects afterwards.
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.refreshPlaylist();
                        this.podcast.audioService.setPlaylistActive(true);
                    }
                    final Intent playIntent =
                            new Intent(
                                    "com.mivorio.dev31753.app106535.audio.action.PLAY", null, this.podcast, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", index);
                    // Same player type that bindAudioService passes when it binds.
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    this.podcast.startService(playIntent);
                    this.podcast.bindAudioService();
                }
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // The toast is shown only when the deleted URI belongs to the loaded playlist; deletes
            // of other files pass without notice.
            if (fromUri != null && fromUri.length() > 0 && this.podcast.playlist != null &&
                    this.podcast.playlist.indexOfUri(fromUri) != -1) {

                Toast.makeText(this.podcast, R.string.downloaded_file_deleted,
                    Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            // Only the load of this screen's cache file starts a refresh; loads of other cache
            // files are ignored.
            if (filename != null && filename.equals("Podcast7209_cache.dat")) {
                this.podcast.startCacheRefresh();
                final BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            final String errorMessage =
                intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
            // A missing or empty message shows no toast.
            if (errorMessage != null && errorMessage.length() > 0) {

                Toast.makeText(this.podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
