/*
 * Binds the audio cache service into a Podcast7207_Episode. On connect it stores the service, sets
 * cacheBound and requests the cache file. When a playlist is set, it then refreshes the status of
 * the shown track, restores that track's saved position unless the playback service is on that
 * very track, and updates the cache menu items. On disconnect it clears the flag and the service.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast7207_Episode episode;

    EpisodeCacheConnection(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioCacheService = ((AudioCacheService)((ServiceBinder) binder).getService());
        this.episode.cacheBound = true;
        if(this.episode.audioCacheService != null) {
            this.episode.audioCacheService.requestCacheFile("Podcast7207_cache.dat");
            if(this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if(item != null) {
                    this.episode.refreshStatus(item.getUri());
                    if(this.episode.audioService != null) {
                        // The track counts as current only if the service holds the same playlist
                        // and its current index equals trackIndex; in that case the live position
                        // is kept instead of the cached one.
                        boolean isCurrentTrack = (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex) ? true : false;
                        if(!isCurrentTrack) {
                            this.episode.restoreCachedPosition(item.getUri());
                        }
                    }
                    else {
                        this.episode.restoreCachedPosition(item.getUri());
                    }
                }

                this.episode.updateCacheMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheBound = false;
        this.episode.audioCacheService = null;
    }
}
