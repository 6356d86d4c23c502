/*
 * Runs when the Podcast7212 screen binds to the audio service. It stores the service and sets the
 * bound flag. If the screen has a playlist, it either hands that playlist to an empty service or
 * adopts the service's matching one, and then it rebuilds the options menu. Disconnection only
 * clears the bound flag.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast7212 list to the audio service and reconciles the screen's playlist with the
 * one the service holds. (AudioServiceConnection is the service's own connection to the cache.)
 */
final class Podcast7212ServiceConnection implements ServiceConnection {
    final Podcast7212 podcast;

    Podcast7212ServiceConnection(Podcast7212 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.audioServiceBound = true;
        if (podcast.playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by this screen's one.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.preparePlaylist();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.preparePlaylist();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
                // The adapter is pointed at the adopted instance, so the list and the service
                // share one playlist object.
                PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
    }
}
