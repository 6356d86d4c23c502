/*
 * Connection to the audio cache service for the Podcast7212 list screen. On connect it stores the
 * service on the screen and asks for this podcast's cache file. It marks the shared playlist
 * active when the audio service is playing that same playlist, hands the cache to the list adapter
 * and rebuilds the options menu. Disconnect undoes the service reference and the adapter's cache.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the Podcast7212 list to the cache service and loads this podcast's cache file. */
final class AudioCacheConnection implements ServiceConnection {
    final Podcast7212 podcast;

    AudioCacheConnection(Podcast7212 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be the app's ServiceBinder wrapping an AudioCacheService.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCacheFile("Podcast7212_cache.dat");
        // Both the audio service and the screen's playlist can still be null here, so each is
        // checked before the playlist comparison.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setPlaylistActive(true);
        }
        // The adapter may not be set yet; it is then given the cache when it is created.
        PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCache(podcast.audioCacheService);
        }
        // Menu items that depend on the cache are rebuilt now that it is available.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
        PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCache(null);
        }
    }
}
