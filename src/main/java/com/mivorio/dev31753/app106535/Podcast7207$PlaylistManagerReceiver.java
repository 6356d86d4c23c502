/*
 * Applies the results of the background playlist manager to the list activity. A loaded or
 * expanded playlist replaces the activity's list, gets repeat off and the activity's shuffle mode,
 * is handed to the audio service and is rebound to the list adapter. A failed load falls back to a
 * full expansion, and both a finished expansion and an expansion error hide the refresh spinner.
 * Whether the service's own list must be replaced is decided before the playlist field is
 * overwritten, because that test compares against the old playlist.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7207$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast7207 podcast;

    public Podcast7207$PlaylistManagerReceiver(Podcast7207 context) {
        this.podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Playlist loaded;
        if ("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean needUpdate = false;
            // Computed against the old playlist: the service needs the new list when it has none
            // yet or is holding the list being replaced.
            if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
                needUpdate = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffle = this.podcast.getShuffleMode();
            loaded = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (loaded != null) {
                this.podcast.playlist = loaded;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffle);
                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.bindListAdapter(this.podcast.getListView());
                // Only the loaded path saves here; expandPlaylist asks the manager to save after
                // expanding.
                this.podcast.savePlaylist();
                if (needUpdate) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                // Rebuilds the options menu so the go-to-current-track item is recomputed for the
                // new list.
                this.podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the activity expands it from its resources,
            // which also shows the refresh spinner.
            this.podcast.expandPlaylist();
        } else if ("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needUpdate = false;
            if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
                needUpdate = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffle = this.podcast.getShuffleMode();
            loaded = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (loaded != null) {
                this.podcast.playlist = loaded;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffle);
                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.bindListAdapter(this.podcast.getListView());
                if (needUpdate) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                this.podcast.invalidateOptionsMenu();
            }
            // Hidden whether or not the broadcast carried a playlist, so the spinner stops once
            // expansion ends.
            this.podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name the enum lacks; only
                // ERROR_EXPANDING has an effect here, and other statuses are ignored.
                switch (PlaylistStatus.valueOf(statusString)) {
                    case ERROR_EXPANDING:
                        this.podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
