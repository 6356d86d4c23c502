/*
 * Connects the podcast list screen to the audio cache service: loads the screen's cache file,
 * marks the player's playlist active when it is this screen's, and hands the cache to the list
 * adapter. Disconnect clears the references and the adapter's cache.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast7210CacheConnection implements ServiceConnection {
	final Podcast7210 podcast;
	
	Podcast7210CacheConnection(Podcast7210 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCache.requestCacheFile("Podcast7210_cache.dat");
		// The playlist is marked active only when the player holds the same playlist as this
		// screen.
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setPlaylistActive(true);
			}
		}
		PlaylistAdapter mAdapter = (PlaylistAdapter) podcast.getListAdapter();
		// With the cache attached, the adapter can show each row's cache state; disconnect passes
		// null back.
		if (mAdapter != null) mAdapter.setCache(podcast.audioCache);
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		podcast.audioCacheBound = false;
		podcast.audioCache = null;
		PlaylistAdapter mAdapter = (PlaylistAdapter) podcast.getListAdapter();
		if (mAdapter != null) mAdapter.setCache(null);
	}
}
