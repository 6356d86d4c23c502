/*
 * Binds the audio cache service into a Podcast7207. On connect it stores the service, sets
 * audioCacheBound, requests the cache file, hands the service to the PlaylistAdapter and rebuilds
 * the options menu. On disconnect it clears the flag and the reference and gives the adapter null.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast7207 podcast;

    CacheServiceConnection(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder) binder).getService());
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCacheFile("Podcast7207_cache.dat");
        this.podcast.getShuffleMode();
        // The service's playlist is marked active only when the playback service is already bound
        // and holds the same playlist as the activity.
        if((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setPlaylistActive(true);
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if(listAdapter != null) {
            listAdapter.setCache(this.podcast.audioCacheService);
        }

        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
        this.podcast.getShuffleMode();
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if(listAdapter != null) {
            listAdapter.setCache(null);
        }
    }
}
