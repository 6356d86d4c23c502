/*
 * Binds Podcast7210_Episode to the audio cache service: on connect it stores the service, requests
 * this screen's cache file and, when a playlist is loaded, refreshes the current track's status,
 * progress and menu, and on disconnect it drops the reference.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection2 implements ServiceConnection {
	private final Podcast7210_Episode episode;

	AudioCacheConnection2(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder)
				.getService();
		episode.cacheBound = true;
		// cacheBound is set even when getService returns null, so any later use of cacheService
		// still needs its own null check.
		if (episode.cacheService != null) {
			episode.cacheService
					.requestCacheFile("Podcast7210_cache.dat");

			if (episode.playlist != null) {
				AudioItem currentItem = episode.playlist
						.getItem(episode.trackIndex);
				if (currentItem != null) {
					String url = currentItem.getUri();

					episode.refreshStatus(url);

					// Progress comes from the cache only when the audio service is not playing
					// this same track, because in that case ProgressUpdater2 drives the seek bar
					// from the live position.
					if (episode.audioService != null) {
						boolean isCurrent = (episode.playlist
								.isSamePlaylist(episode.audioService.getPlaylist()))
								&& (episode.audioService.getCurrentTrackIndex() == episode.trackIndex);
						if (!isCurrent) {
							episode.updateProgressFromCache(url);
						}
					} else {
						episode.updateProgressFromCache(url);
					}
				}

				episode.updateMenuItems();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
