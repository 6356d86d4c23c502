package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service (the list's cache file), then shows the
 * episode's cache state and, unless the service plays this episode, its saved position.
 */
final class CacheServiceConnection3 implements ServiceConnection {
	final Podcast7211_Episode episode;

	CacheServiceConnection3(Podcast7211_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.requestCacheFile("Podcast7211_cache.dat");
		}
		if ((episode.cacheService != null) && (episode.playlist != null)) {
			AudioItem item = episode.playlist.getItem(episode.trackIndex);
			if (item != null) {
				episode.updateStatusFor(item.getUri());
				AudioService service = episode.audioService;
				if ((service == null) || !episode.playlist.getId().equals(service.getPlaylistId())
						|| (service.getCurrentTrackIndex() != episode.trackIndex)) {
					episode.updateCacheProgress(item.getUri());
				}
			}
			episode.updateMenuItems();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
