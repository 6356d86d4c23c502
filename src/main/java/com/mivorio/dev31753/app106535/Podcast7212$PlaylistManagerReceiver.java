/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat off and the activity's play order, is synced into
 * the audio service and shown; only a loaded one is saved back from here. When loading finds
 * nothing, the receiver asks for an expansion, whose outcome comes back here as PLAYLIST_EXPANDED
 * or as ERROR. Either outcome with status ERROR_EXPANDING stops the refresh spinner.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7212$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast7212 activity;

    public Podcast7212$PlaylistManagerReceiver(Podcast7212 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service's
            // list with the previous one. It is true when the service has no playlist yet or holds
            // the same one.
            boolean isPlayingPlaylist = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null
                        || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    isPlayingPlaylist = true;
                }
            }
            // Loaded lists always get repeat off and the activity's shuffle order, overriding
            // whatever was stored with them.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getPlayOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // The activity field is assigned first because syncServicePlaylist compares the
                // service's list against that field.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // The loaded list is written back through the manager. Expanded lists are not
                // saved here, because expandPlaylist already asks the manager to save after
                // expanding.
                this.activity.savePlaylist();
                // If the service was on the old list (or had none), the new list is set on it
                // again and refreshed; when audioService is null the flag is false, so this is not
                // reached.
                if (isPlayingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                // Rebuilding the options menu lets onPrepareOptionsMenu recompute whether the
                // go-to-current-track item is visible.
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was usable, so one is built from the track resources; the result
            // arrives later as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlayingPlaylist = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null
                        || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    isPlayingPlaylist = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getPlayOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if (isPlayingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }

            // The spinner is hidden even when the broadcast carried no playlist.
            this.activity.hideProgress();
        } else if (!"com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action gets here. STATUS holds a PlaylistStatus name.
            String statusStr = intent.getStringExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. Only ERROR_EXPANDING has an effect, ending the refresh spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
