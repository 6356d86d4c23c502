/*
 * Connects a Podcast7208_Episode to its AudioCacheService. On connect it stores the service, marks
 * it bound and requests the cache file, then refreshes the state of the track at trackIndex and
 * the menu. On disconnect it clears the bound flag and the service.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
	CacheConnection (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheBound = true;
		// Nothing after this runs when getService returns null, though cacheBound is already true.
		if (episode.audioCacheService != null) {
			episode.audioCacheService.requestCacheFile("Podcast7208_cache.dat");
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateState(item.getUri());
                    if (episode.audioService != null) {
                        boolean isCurrentItem = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        isCurrentItem = isCurrentItem && episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
                        // Progress is read from the cache only when no player is bound, or when
                        // the player holds another playlist or track; for the player's current
                        // track the cache value is skipped.
                        if (!isCurrentItem) {
                            episode.updateProgress(item.getUri());
                        }
                    } else {
                        episode.updateProgress(item.getUri());
                    }
				}
				// Runs even when no item exists at trackIndex.
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Nulled so later null checks on audioCacheService see the loss.
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}
	
	final Podcast7208_Episode episode;
}
