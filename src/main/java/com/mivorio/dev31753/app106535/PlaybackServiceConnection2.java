/*
 * Receives the playback service binding for an episode screen and reconciles the two playlists. If
 * the episode has a playlist and it matches the service's, it adopts the service's playlist.
 * Otherwise it gives the service its own playlist and prepares it, unless the service is
 * preparing, playing or paused on another non-empty list. If the episode has no playlist, it takes
 * the service's playlist and shows its current track when the player type and activity name match.
 * Disconnecting clears the reference and the bound flag.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
    final Podcast7212_Episode episode;

    PlaybackServiceConnection2(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        this.episode.audioService = (AudioService)((ServiceBinder)iBinder).getService();

        if(this.episode.audioService != null)
        {
            this.episode.audioServiceBound = true;

            this.episode.updateProgress();

            if(this.episode.playlist != null)
            {
                Playlist playlist = this.episode.audioService.getPlaylist();

                if(playlist != null && playlist.size() != 0)
                {
                    if(this.episode.playlist.isSamePlaylist(playlist))
                    {
                        // The episode now shares the service's Playlist object, so its current
                        // index and playback state follow the service.
                        this.episode.playlist = playlist;
                    }
                    else if(playlist.getPlaybackState() != PlaybackState.Preparing && playlist.getPlaybackState() != PlaybackState.Playing && playlist.getPlaybackState() != PlaybackState.Paused)
                    {
                        // An idle service on another list is switched to this episode's list. A
                        // service that is preparing, playing or paused keeps its list.
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.preparePlaylist();
                    }
                }
                else
                {
                    // A null or empty service playlist is always replaced by the episode's list.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.preparePlaylist();
                }

                this.episode.invalidateOptionsMenu();

                // If the service is paused on this episode's track, the time label stops blinking.
                if(this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playbackState == PlaybackState.Paused)
                {
                    // The isSameItem check confirms that the paused item is this track and not
                    // only the same index.
                    AudioItem currentItem = episode.playlist.getCurrentItem();

                    if(currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem()))
                    {
                        episode.stopBlinking();
                    }
                }
            }
            else
            {
                Playlist playlist = this.episode.audioService.getPlaylist();

                if(playlist != null && playlist.size() > 0)
                {
                    if(this.episode.audioService.getPlayerType() == 2)
                    {
                        String className = episode.getClass().getName();

                        // The service's playlist is taken only if this activity's class name
                        // equals the recorded name or contains the recorded prefix.
                        if(className.equals(playlist.getActivityClassName()) || className.contains(playlist.getActivityPrefix()))
                        {
                            episode.playlist = playlist;
                            // The screen moves to the index the service was on.
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        return;
    }

    public final void onServiceDisconnected(ComponentName componentName)
    {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;

        return;
    }
}
