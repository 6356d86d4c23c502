/*
 * Sets the episode's status from the audio service when it is playing or paused, and otherwise
 * from the cache service's stored state for the current file, then rebuilds the menu items. When
 * neither service is bound, the status stays unchanged. The menu is rebuilt in every case.
 */
package com.mivorio.dev31753.app106535;

final class StatusResetTask2 implements Runnable {
	private final Podcast7210_Episode$AudioCacheServiceReceiver receiver;

	StatusResetTask2(Podcast7210_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService
					.isPlaying()) {
				receiver.episode.updateStatus(CacheState.PLAYING);
			} else if (receiver.episode.audioService
					.isPaused()) {
				receiver.episode.updateStatus(CacheState.PAUSED);
			} else {
				if (receiver.episode.cacheService != null) {
					receiver.episode.updateStatus(receiver.episode.cacheService
							.getStateOf(receiver.episode.getCurrentFile()));
				}
			}
		} else {
			if (receiver.episode.cacheService != null) {
				receiver.episode.updateStatus(receiver.episode.cacheService
						.getStateOf(receiver.episode.getCurrentFile()));
			}
		}

		receiver.episode.updateMenuItems();
	}
}
