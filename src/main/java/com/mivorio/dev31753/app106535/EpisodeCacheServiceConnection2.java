/*
 * Binds the episode screen to the audio cache service and, once connected, loads the episode's
 * cache file, refreshes the shown cache state and menu, and restores saved progress for the
 * current track. On disconnect the reference and bound flag are cleared.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {
	final Podcast7209_Episode episode;
	
	EpisodeCacheServiceConnection2(Podcast7209_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheServiceBound = true;
		// The bound flag is already true here even when getService returned null.
		if (episode.cacheService == null) return;
		episode.cacheService.requestCacheFile("Podcast7209_cache.dat");
		if (episode.playlist != null) {
			AudioItem item = episode.playlist.getItem(episode.trackIndex);
			if (item != null) {
				episode.updateCacheState(item.getUri());
				// When the player is on this exact track its live position drives the UI, so
				// progress is only restored from the cache for a track the player is not on.
				boolean inPlaylist = episode.audioService == null ? false : episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
				boolean activeTrack = inPlaylist && episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
				if (!activeTrack) {
					episode.syncProgressFromCache(item.getUri());
				}
			}
			// Runs only when the episode has a playlist, even if the item at trackIndex is null.
			episode.updateMenuItems();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
