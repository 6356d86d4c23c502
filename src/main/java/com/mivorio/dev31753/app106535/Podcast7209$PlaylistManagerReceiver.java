/*
 * Applies playlist manager results to the podcast list screen. A loaded or an expanded playlist
 * replaces the screen's playlist, gets repeat off and the screen's shuffle mode, is synced with
 * the audio service, is rebound to the list adapter, and is given to the service when the service
 * had no playlist or the same one. A loaded playlist is also sent back to be saved, while an
 * expansion ends the refresh spinner. A failed load asks for an expansion instead, and an
 * expansion error only hides the spinner.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7209$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast7209 podcast;

    public Podcast7209$PlaylistManagerReceiver(Podcast7209 activity) {
        podcast = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it compares the service's
            // playlist with the old screen playlist. A bound service with no playlist also counts
            // as current, while no bound service counts as not current.
            final boolean isCurrent =
                    this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null ||
                    this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.podcast.currentShuffleMode();

            final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {

                // The order matters: the modes are set before syncPlaylist so the service's copy
                // carries them, and the adapter is updated after the sync so the rows show the
                // current index and playback state taken from the service.
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                this.podcast.syncPlaylist(this.podcast.playlist);
                this.podcast.updateListAdapter(this.podcast.getListView());
                // The loaded playlist is written back through the manager's SAVE action to the
                // same file it came from.
                this.podcast.savePlaylistToService();

                //service needs current playlist if it's playing
                if (isCurrent) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                // The menu is rebuilt so that items which depend on the playlist, such as go to
                // current track in onPrepareOptionsMenu, are computed again.
                this.podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist can be loaded, the playlist is expanded from the resource
            // arrays instead. expandPlaylist also shows the refresh spinner, which the EXPANDED or
            // ERROR branch below hides again.
            this.podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean isCurrent =
                    this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null ||
                    this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.podcast.currentShuffleMode();

            final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                this.podcast.syncPlaylist(this.podcast.playlist);
                this.podcast.updateListAdapter(this.podcast.getListView());

                //service needs current playlist if it's playing
                if (isCurrent) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.refreshPlaylist();
                }
                this.podcast.invalidateOptionsMenu();
            }
            // Hidden even when the broadcast carries no playlist, so the spinner started by
            // expandPlaylist never outlives the expansion.
            this.podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusText =
                intent.getStringExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException when the status text is not the name of
                // a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    // Only an expansion failure needs handling here, because only expansion shows
                    // the spinner; other errors are ignored.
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
