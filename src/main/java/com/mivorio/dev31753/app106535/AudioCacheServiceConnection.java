/*
 * Binds Podcast7211 to the audio cache service and hands the service to the list adapter on
 * connect, then takes it back from the adapter on disconnect so the rows no longer read from it.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
	private final Podcast7211 podcast;

	AudioCacheServiceConnection(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		podcast.cacheService = ((AudioCacheService) ((ServiceBinder) serviceBinder)
				.getService());
		podcast.cacheServiceBound = true;
		podcast.cacheService.requestCacheFile("Podcast7211_cache.dat");

		podcast.getShuffleMode();
		// The service's playlist is marked active only when the shown playlist is the same one the
		// service holds.
		if ((podcast.audioService != null)
				&& (podcast.playlist != null)
				&& (podcast.playlist.isSamePlaylist(podcast.audioService
						.getPlaylist()))) {
			podcast.audioService.setPlaylistActive(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCache(podcast.cacheService);
		}

		// Rebuilds the options menu so that any items that depend on the cache reflect the new
		// binding.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		podcast.cacheServiceBound = false;
		podcast.cacheService = null;

		podcast.getShuffleMode();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCache((CacheStore) null);
		}
	}
}
