/*
 * Installs the playlists that the playlist manager service loads or expands for the Podcast7208
 * screen. A loaded or expanded playlist replaces the activity's playlist and gets repeat off and
 * the screen's shuffle mode. It is then handed to the playback service and the list adapter, and
 * the options menu is rebuilt. A missing saved playlist triggers an expansion instead, and both
 * expansion results and expansion errors hide the refresh spinner.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7208$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast7208 podcast;
    
    public Podcast7208$PlaylistManagerReceiver(final Podcast7208 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean needUpdate;
            // This is decided before the playlist is replaced. It is true when the service is
            // bound and either has no playlist or holds the activity's previous playlist; in that
            // case the service is also pointed at the new playlist below.
            if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
                needUpdate = true;
            }
            else {
                needUpdate = false;
            }
            final RepeatMode off = RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.podcast.getShuffleMode();
            final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                // A null extra leaves the current playlist untouched. The loaded copy is saved
                // back at once; the expanded branch below skips that step, as expandPlaylist
                // already sends SAVE_AFTER_EXPANDING.
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(off);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                this.podcast.updateServicePlaylist(this.podcast.playlist);
                this.podcast.restoreListAdapter(this.podcast.getListView());
                this.podcast.savePlaylist();
                if (needUpdate) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                // Rebuilding the menu makes onPrepareOptionsMenu decide the current-track item's
                // visibility again for the new playlist.
                this.podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved copy to load, the playlist is built by expansion, which also shows the
            // refresh spinner.
            this.podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needUpdate;
            if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
                needUpdate = true;
            }
            else {
                needUpdate = false;
            }
            final RepeatMode off2 = RepeatMode.OFF;
            final ShuffleMode shuffleMode2 = this.podcast.getShuffleMode();
            final Playlist playlist3 = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (playlist3 != null) {
                this.podcast.playlist = playlist3;
                this.podcast.playlist.setRepeatMode(off2);
                this.podcast.playlist.setShuffleMode(shuffleMode2);
                this.podcast.updateServicePlaylist(this.podcast.playlist);
                this.podcast.restoreListAdapter(this.podcast.getListView());
                if (needUpdate) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                this.podcast.invalidateOptionsMenu();
            }
            // The spinner is hidden even when no playlist came with the broadcast.
            this.podcast.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must be a PlaylistStatus name, or valueOf throws. Only
                // ERROR_EXPANDING changes anything, by hiding the spinner that expandPlaylist
                // showed; PLAYLIST_SAVED matches no branch and is ignored.
                switch (PlaylistStatus.valueOf(status)) {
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
