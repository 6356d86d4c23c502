/*
 * Binds the playback service into a Podcast7207, syncs the playlist and shuffle mode with it, and
 * refreshes the options menu on every connect. Disconnect clears only audioServiceBound.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Podcast7207 podcast;

    PlaybackServiceConnection(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioService = ((AudioService)((ServiceBinder) binder).getService());
        this.podcast.audioServiceBound = true;
        // Without a playlist of its own, the activity leaves the service's playlist untouched.
        if((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // If the service has no tracks, it takes ours and prepares it. If it holds the same
            // playlist, we adopt its instance so both share one object. A different playlist is
            // left playing untouched.
            if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
            }
            else if(this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
                this.podcast.getShuffleMode();
                // After adopting the service's instance, the list adapter is pointed at that same
                // object.
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }

            this.podcast.getShuffleMode();
        }

        // This runs even when audioService is null, so the menu reflects the new binding either
        // way.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioServiceBound = false;
    }
}
