/*
 * Walks a Podcast7210 playlist in the background and reconciles each item's cache entry with the
 * storage settings and with playback. It unpins entries, queues downloads for QUEUED items and,
 * when the audio service is bound, sets PLAYING, STREAMING, PAUSED or STOPPED. doInBackground
 * returns whether any entry changed, and onPostExecute then refreshes the list adapter on the UI
 * thread unless the task was cancelled.
 */
package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask3 extends AsyncTask {
	private final Podcast7210 podcast;

	public CacheLoadTask3(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		boolean refresh = false;

		if ((podcast.playlist != null) && (podcast.audioCache != null)) {
			final boolean enableCleanup = StorageUtils.isExternalStorageAvailable();
			final boolean enableDownloads = StorageUtils.isAutoDownloadEnabled();

			if (podcast.audioService != null) {
				// currentItem comes from the service only when this playlist is active, and every
				// later use of it also checks playlistActive.
				final boolean playlistActive = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				final AudioItem currentItem = playlistActive
						? podcast.audioService.getCurrentItem()
						: AudioItem.empty();
				final int c = podcast.playlist.size();
				for (int i = 0; i < c; ++i) {
					// Checking before each item lets a cancel stop the pass early, and a cancelled
					// task never refreshes the list.
					if (isCancelled()) {
						break;
					}

					final AudioItem audioItem = podcast.playlist.getItem(i);
					if (audioItem != null) {
						final String url = audioItem.getUri();
						final boolean isCurrentItem = audioItem
								.isSameItem(currentItem);

						if (podcast.audioCache.isCached(url)) {
							final CacheItem cacheItem = podcast.audioCache
									.getItem(url);

							// The pin is kept only while cleanup is enabled and the cached file exists.
							if (cacheItem.isPinned()) {
								if (!(enableCleanup
										&& podcast.isFileCached(url))) {
									podcast.audioCache.setFlag(url, false);
									refresh = true;
								}
							}

							final CacheState state = cacheItem
									.getState();

							// A QUEUED item is requested only when auto-download is on and the
							// item is a downloadable remote file, and the request does not set
							// refresh.
							if (enableDownloads && state == CacheState.QUEUED) {
								if (audioItem.isDownloadable()
										&& !audioItem.isLocalFile()) {
									podcast.audioCache.requestDownload(
											audioItem.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING)
									|| (state == CacheState.STREAMING)) {
								// A PLAYING or STREAMING mark on any item other than the service's
								// current one is stale and goes to STOPPED. For example, if the
								// service moved from row 2 to row 3, row 2 becomes STOPPED and row
								// 3 gets its new state below.
								if (!playlistActive || !isCurrentItem) {
									podcast.audioCache.setState(url,
											CacheState.STOPPED);
									refresh = true;
								}
							}
						}

						if (playlistActive && isCurrentItem) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCache.setState(url,
											CacheState.STREAMING);
									refresh = true;
								} else {
									podcast.audioCache.setState(url,
											CacheState.PLAYING);
									refresh = true;
								}
							} else if (podcast.audioService
									.isPaused()) {
								podcast.audioCache.setState(url,
										CacheState.PAUSED);
								refresh = true;
							}
						}
					}
				}
			} else {
				final int c = podcast.playlist.size();
				for (int i = 0; i < c; ++i) {
					if (isCancelled()) {
						break;
					}

					AudioItem audioItem = podcast.playlist.getItem(i);
					if (audioItem != null) {
						final String url = audioItem.getUri();
						if (podcast.audioCache.isCached(url)) {
							final CacheItem cacheItem = podcast.audioCache
									.getItem(url);
							if (cacheItem.isPinned()) {
								if (!(enableCleanup
										&& podcast.isFileCached(url))) {
									podcast.audioCache.setFlag(url, false);
									refresh = true;
								}
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(refresh);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(final Object r) {
		if (!isCancelled()) {
			final boolean refresh = ((Boolean) r).booleanValue();
			if (refresh) {
				final BaseAdapter adapter = (BaseAdapter) podcast
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
