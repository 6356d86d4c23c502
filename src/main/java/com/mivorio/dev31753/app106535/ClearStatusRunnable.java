package com.mivorio.dev31753.app106535;

/**
 * Replaces the "deleted" message on the episode screen with the current status: the playing or
 * paused state, otherwise the cache's state of the episode.
 */
final class ClearStatusRunnable implements Runnable {
	final Podcast7211_Episode$AudioCacheServiceReceiver receiver;

	ClearStatusRunnable(Podcast7211_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Podcast7211_Episode episode = receiver.episode;
		if ((episode.audioService != null) && episode.audioService.isPlaying()) {
			episode.updateStatus(CacheState.PLAYING);
		} else if ((episode.audioService != null) && episode.audioService.isPaused()) {
			episode.updateStatus(CacheState.PAUSED);
		} else {
			episode.updateStatusFor(episode.getCurrentUrl());
		}
		episode.updateMenuItems();
	}
}
