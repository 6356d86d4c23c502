/*
 * Connects the Podcast7209 screen to the audio cache service: loads its cache file, marks the
 * player's playlist active when it matches the screen's, and gives the cache to the list adapter.
 * Disconnect clears both.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
	final Podcast7209 podcast;
	
	PodcastServiceConnection(Podcast7209 activity) {
		this.podcast = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.cacheServiceBound = true;
		podcast.cacheService.requestCacheFile("Podcast7209_cache.dat");
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setPlaylistActive(true);
			}
		}
		PlaylistAdapter mAdapter = (PlaylistAdapter) podcast.getListAdapter();
		if (mAdapter != null) mAdapter.setCache(podcast.cacheService);
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		podcast.cacheServiceBound = false;
		podcast.cacheService = null;
		PlaylistAdapter mAdapter = (PlaylistAdapter) podcast.getListAdapter();
		if (mAdapter != null) mAdapter.setCache(null);
	}
}
