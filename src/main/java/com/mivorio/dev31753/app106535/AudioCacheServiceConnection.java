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
		podcast.cacheBound = true;
		// Each screen asks for its own cache file name.
		podcast.cacheService.requestCacheFile("Podcast7211_cache.dat");

		Podcast7211.currentRepeatMode();
		// Repeat mode is switched on only when the service holds this screen's playlist.
		if ((podcast.audioService != null)
				&& (podcast.playlist != null)
				&& (podcast.playlist.isSameAs(podcast.audioService
						.getPlaylist()))) {
			podcast.audioService.setRepeatMode(true);
		}

		AudioLibraryListAdapter2 adapter = (AudioLibraryListAdapter2) podcast
				.getListAdapter();
		if (adapter != null) {
			// The adapter reads cache state for its rows from this service.
			adapter.setCache(podcast.cacheService);
		}

		Podcast7211.refreshPlaylistView(podcast);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		podcast.cacheBound = false;
		Podcast7211.releaseCache(podcast);

		Podcast7211.currentRepeatMode();
		AudioLibraryListAdapter2 adapter = (AudioLibraryListAdapter2) podcast
				.getListAdapter();
		if (adapter != null) {
			// The adapter is detached on disconnect so its rows stop reading the released cache.
			adapter.setCache((CacheStore) null);
		}
	}
}
