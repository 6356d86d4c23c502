/*
 * Binds the playback service into a Podcast7207_Episode and reconciles the episode's playlist with
 * the one the service holds. When the episode has a playlist, the service takes it if the service
 * is empty or idle, and the episode adopts the service's instance if the two are the same
 * playlist. A different playlist that is preparing, playing or paused is left alone. When the
 * episode has no playlist, it takes the service's playlist and shows its current track, but only
 * when the player type and activity class match. Disconnect clears serviceBound and the service
 * reference.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast7207_Episode episode;

    EpisodeServiceConnection(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioService = ((AudioService)((ServiceBinder) binder).getService());
        if(this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.refreshSeekBar();
            if(this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A service with no tracks takes the episode's playlist and starts preparing it.
                if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.preparePlaylist();
                }
                else if(this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                    // Using the service's instance means the episode and the service share one
                    // playlist object.
                    this.episode.playlist = servicePlaylist;
                }
                else if((servicePlaylist.getPlaybackState() != PlaybackState.Preparing) && (servicePlaylist.getPlaybackState() != PlaybackState.Playing) && (servicePlaylist.getPlaybackState() != PlaybackState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.preparePlaylist();
                }

                this.episode.invalidateOptionsMenu();
                // When this track is paused in the service, the time label blinks.
                if((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.playbackState == PlaybackState.Paused)) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if((currentItem != null) && (currentItem.isSameItem(this.episode.audioService.getCurrentItem()))) {
                        this.episode.startBlinking();
                    }
                }
            }
            else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if((servicePlaylist != null) && (servicePlaylist.size() > 0) && (this.episode.audioService.getPlayerType() == 2)) {
                    String className = this.episode.getClass().getName();
                    // The service's playlist belongs to this screen if its activity class name
                    // equals this class's name, or if this class's name contains its activity
                    // prefix.
                    if(className.equals(servicePlaylist.getActivityClassName()) || (className.contains(servicePlaylist.getActivityPrefix()))) {
                        this.episode.playlist = servicePlaylist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
