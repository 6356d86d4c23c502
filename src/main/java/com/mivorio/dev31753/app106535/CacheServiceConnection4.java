/*
 * Receives the audio cache service binding for an episode screen. On connect it stores the service
 * and bound flag on the episode and requests the cache file. When a playlist is loaded, it also
 * updates the status for the track at trackIndex and refreshes the options menu. On disconnect it
 * clears both fields.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Podcast7212_Episode episode;

    CacheServiceConnection4(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        this.episode.audioCache = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.episode.audioCacheBound = true;

        if(this.episode.audioCache != null)
        {
            this.episode.audioCache.requestCacheFile("Podcast7212_cache.dat");
            if(this.episode.playlist != null)
            {
                AudioItem currentItem = this.episode.playlist.getItem(this.episode.trackIndex);

                if(currentItem != null)
                {
                    this.episode.updateStatus(currentItem.getUri());
                    boolean differentTrack = true;

                    if(this.episode.audioService != null)
                    {
                        Playlist playlist = this.episode.audioService.getPlaylist();
                        boolean usePlaylist = this.episode.playlist.isSamePlaylist(playlist);

                        // differentTrack stays true when no playback service is bound. Otherwise
                        // it is false only when the service is on the same playlist at the same
                        // index, and saved progress is restored only in the true case.
                        differentTrack = !(usePlaylist && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex));
                    }

                    if(differentTrack)
                        this.episode.restoreProgress(currentItem.getUri());
                }

                this.episode.refreshOptionsMenu();
            }
        }

        return;
    }

    public final void onServiceDisconnected(ComponentName componentName)
    {
        this.episode.audioCacheBound = false;
        this.episode.audioCache = null;

        return;
    }
}
