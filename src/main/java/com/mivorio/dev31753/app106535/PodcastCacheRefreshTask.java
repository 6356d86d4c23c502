/*
 * Background pass that reconciles the cache's per-item records with the playlist and the player.
 * For each item it may reset a flag, request a queued download, clear stale playing states, and
 * set the active item's state from the live player. Without a player only the flag pass runs. The
 * result says whether anything changed, and the adapter redraws on the UI thread only then.
 */
package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheRefreshTask extends AsyncTask<Object, Void, Boolean> {
	final Podcast7209 podcast;
	
	public PodcastCacheRefreshTask(Podcast7209 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		// Copied into locals so the whole pass uses one playlist and one cache even if the
		// screen's fields change meanwhile.
		Playlist playlist = podcast.playlist;
		AudioCacheService cache = podcast.cacheService;
		if (playlist == null || cache == null) {
			return Boolean.valueOf(false);
		}
		boolean changed = false;
		boolean cellularOn = StorageUtils.isExternalStorageAvailable();
		boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
		if (podcast.audioService != null) {
			boolean playlistActive = playlist.isSamePlaylist(podcast.audioService.getPlaylist());
			AudioItem activeItem = playlistActive ? podcast.audioService.getCurrentItem() : AudioItem.empty();
			for (int i=0, a=playlist.size(); i<a; i++) {
				// Cancellation is checked before each item; a cancelled task never reaches
				// onPostExecute's redraw.
				if (isCancelled()) break;
				AudioItem item = playlist.getItem(i);
				if (item != null) {
					String url = item.getUri();
					boolean itemActive = item.isSameItem(activeItem);
					if (cache.isCached(url)) {
						CacheItem ci = cache.getItem(url);
						// A pinned entry has its flag set to false unless cellularOn holds and the
						// file is cached.
						if (ci.isPinned() && !(cellularOn && podcast.isFileCached(url))) {
							cache.setFlag(url, false);
							changed = true;
						}
						CacheState cs = ci.getState();
						// With auto-download on, a queued item is requested only if downloadable
						// and not a local file.
						if (autoDownload && cs == CacheState.QUEUED) {
							if (item.isDownloadable() &&
								!item.isLocalFile()) {
								cache.requestDownload(item.getUri(), false, false);
							}
						} else if ((cs == CacheState.PLAYING  ||  cs == CacheState.STREAMING) &&
								(!playlistActive || !itemActive)) {
							cache.setState(url, CacheState.STOPPED);
							changed = true;
						}
					}
					// The item the player is on gets STREAMING, PLAYING or PAUSED from the live
					// player, overriding the record.
					if (playlistActive && itemActive) {
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								cache.setState(url, CacheState.STREAMING);
								changed = true;
							} else {
								cache.setState(url, CacheState.PLAYING);
								changed = true;
							}
						} else if (podcast.audioService.isPaused()) {
							cache.setState(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		} else {
			// With no player, only the pinned-flag pass runs.
			for (int i=0, a=playlist.size(); i<a; i++) {
				if (isCancelled()) break;
				AudioItem item = playlist.getItem(i);
				if (item != null) {
					String url = item.getUri();
					if (cache.isCached(url)) {
						CacheItem ci = cache.getItem(url);
						if (ci.isPinned() && !(cellularOn && podcast.isFileCached(url))) {
							cache.setFlag(url, false);
							changed = true;
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean changed) {
		if (isCancelled()) return;
		// Skips the redraw when no record changed.
		if (changed) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
