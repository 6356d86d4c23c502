/*
 * Picks the state to show on the episode screen: the player's playing or paused state first,
 * otherwise the cache's recorded state for the current URL. Menu items are refreshed afterwards.
 */
package com.mivorio.dev31753.app106535;

final class EpisodeReceiverTask implements Runnable {
	final Podcast7209_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeReceiverTask(Podcast7209_Episode$AudioCacheServiceReceiver batcaveserviceBroadcastreceiver) {
		receiver = batcaveserviceBroadcastreceiver;
	}
	
	@Override
	public void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				Podcast7209_Episode.showState(receiver.episode, CacheState.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				Podcast7209_Episode.showState(receiver.episode, CacheState.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				Podcast7209_Episode.showState(receiver.episode, receiver.episode.cacheService.getStateOf(receiver.episode.getCurrentUrl()));
			}
		} else if (receiver.episode.cacheService != null) {
			Podcast7209_Episode.showState(receiver.episode, receiver.episode.cacheService.getStateOf(receiver.episode.getCurrentUrl()));
		}
		// Runs even when neither service is bound, so menu items still reflect the current state.
		receiver.episode.updateMenuItems();
	}
}
