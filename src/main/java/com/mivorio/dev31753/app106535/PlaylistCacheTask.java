/*
 * Walks the podcast's playlist on a background thread. For each entry it corrects the cache record
 * against storage and the audio service, and returns whether any record was touched. onPostExecute
 * then redraws the list on the UI thread, but only when the result is true and the task was not
 * cancelled.
 */
package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * After the cache file has loaded: unpins entries whose file is gone, asks again for queued
 * downloads, and brings PLAYING/STREAMING/PAUSED in line with the service. Redraws the list
 * only when something changed.
 */
final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean> {
	final Podcast7211 podcast;

	PlaylistCacheTask(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		final Playlist playlist = podcast.playlist;
		final AudioCacheService cache = podcast.cacheService;
		final AudioService service = podcast.audioService;
		// Without a playlist or cache service nothing is checked and the list is not redrawn.
		if ((playlist == null) || (cache == null)) {
			return changed;
		}
		boolean mounted = StorageUtils.isExternalStorageAvailable();
		boolean writable = StorageUtils.isAutoDownloadEnabled();
		// The playing item counts as current only when the service holds this same playlist;
		// otherwise isCurrent is never acted on.
		boolean samePlaylist = (service != null) && playlist.isSamePlaylist(service.getPlaylist());
		AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
		for (int i = 0; (i < playlist.size()) && !isCancelled(); i++) {
			AudioItem item = playlist.getItem(i);
			if (item == null) {
				continue;
			}
			String url = item.getUri();
			boolean isCurrent = item.isSameItem(currentItem);
			if (cache.isCached(url)) {
				CacheItem cacheItem = cache.getItem(url);
				// An unmounted card unpins every pinned entry, even one whose file still exists.
				if (cacheItem.isPinned() && (!mounted || !podcast.hasCachedFile(url))) {
					cache.setFlag(url, false);
					changed = true;
				}
				CacheState state = cacheItem.getState();
				// Without a service, no queued download is requested and no playing state is
				// reset.
				if (service == null) {
					continue;
				}
				if (writable && (state == CacheState.QUEUED)) {
					if (item.isDownloadable() && !item.isLocalFile()) {
						cache.requestDownload(url, false, false);
					}
				} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						&& (!samePlaylist || !isCurrent)) {
					cache.setState(url, CacheState.STOPPED);
					changed = true;
				}
			}
			// changed is set even when the state was already the same, so a playing or paused
			// current item redraws the list on each run.
			if (samePlaylist && isCurrent) {
				if (service.isPlaying()) {
					cache.setState(url, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				} else if (service.isPaused()) {
					cache.setState(url, CacheState.PAUSED);
					changed = true;
				}
			}
		}
		return changed;
	}

	@Override
	protected void onPostExecute(Boolean changed) {
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
