/*
 * Connects Podcast7208 to its AudioCacheService. On connect it stores the service and requests the
 * cache file. It marks the player's playlist active if it is this activity's own, gives the
 * adapter the cache and rebuilds the menu. Disconnect clears the flag and the service and removes
 * the cache from the adapter.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	CacheServiceConnection2 (Podcast7208 p) {
		podcast = p;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestCacheFile("Podcast7208_cache.dat");
		if (podcast.audioService != null && podcast.playlist != null) {
			// Activation happens only when the player is bound and holds this activity's playlist.
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setPlaylistActive(true);
			}
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache(podcast.audioCacheService);
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache((CacheStore) null);
		}
	}
	
	final Podcast7208 podcast;
}
