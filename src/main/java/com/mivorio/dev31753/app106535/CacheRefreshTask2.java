/*
 * A background task that reconciles Podcast7208's cache entries with the player's state, item by
 * item. doInBackground returns a Boolean that tells whether any flag or state changed.
 * onPostExecute then asks the list adapter to redraw on the UI thread.
 */
package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

	public CacheRefreshTask2(Podcast7208 p) {
		podcast = p;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without both a playlist and a cache service, the task returns false and changes nothing.
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			// Both settings are read once, before the loops.
			boolean ignoreHomeMedia = StorageUtils.isExternalStorageAvailable();
			boolean hasCacheTimeLimit = StorageUtils.isAutoDownloadEnabled();
			if (podcast.audioService != null) {
				boolean playingCurrent = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When another playlist is playing, currentTrack is AudioItem.empty(), so no item
				// here is compared with that playlist's item.
				AudioItem currentTrack = playingCurrent ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				int count = podcast.playlist.size();
				// isCancelled is checked before each item, so a cancel stops the loop between
				// items.
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String audioUrl = item.getUri();
						boolean currentTrackMatch = item.isSameItem(currentTrack);
						if (podcast.audioCacheService.isCached(audioUrl)) {
							CacheItem cachedItem = podcast.audioCacheService.getItem(audioUrl);
							// a cached entry whose file can't be confirmed is marked as not cached
							if (cachedItem.isPinned() && !(ignoreHomeMedia && podcast.isDownloaded(audioUrl))) {
								podcast.audioCacheService.setFlag(audioUrl, false);
								changed = true;
							}
							CacheState cacheState = cachedItem.getState();
							// Queued entries only request a download when the setting allows it
							// and the item is downloadable and not local; this never sets changed.
							if (hasCacheTimeLimit && cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.isLocalFile()) {
									podcast.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on any item other than this
								// playlist's current track is reset to STOPPED.
								if (!playingCurrent || !currentTrackMatch) {
									podcast.audioCacheService.setState(audioUrl, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs whether or not the item is cached. Playing and streaming gives
						// STREAMING, playing gives PLAYING, paused gives PAUSED, and any other
						// state is left as it is.
						if (playingCurrent && currentTrackMatch) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setState(audioUrl, CacheState.STREAMING);
									changed = true;
								} else {
									podcast.audioCacheService.setState(audioUrl, CacheState.PLAYING);
									changed = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.setState(audioUrl, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no player bound, only the pinned-flag check runs.
				int count = podcast.playlist.size();
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String audioUrl = item.getUri();
						if (podcast.audioCacheService.isCached(audioUrl)) {
							CacheItem cachedItem = podcast.audioCacheService.getItem(audioUrl);
							if (cachedItem.isPinned() && !(ignoreHomeMedia && podcast.isDownloaded(audioUrl))) {
								podcast.audioCacheService.setFlag(audioUrl, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A result that arrives after a cancel is dropped.
		if (!isCancelled()) {
            if (changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
	}

	@Override
	protected void onCancelled() {
		return;
	}
	
	final Podcast7208 podcast;
}
