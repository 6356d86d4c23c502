package com.mivorio.dev31753.app106535;

/**
 * Recomputes the episode's cache state after a cache change. A live playing or paused state from
 * the playback service wins over the stored cache state.
 */
final class DeletedMessageRunnable implements Runnable {
	
	DeletedMessageRunnable (Podcast7208_Episode.AudioCacheServiceReceiver c) {
		receiver = c;
	}
	
	@Override
	public void run() {
        if (receiver.episode.audioService != null) {
		    if (receiver.episode.audioService.isPlaying()) {
			    receiver.episode.setCacheState(CacheState.PLAYING);
		    } else if (receiver.episode.audioService.isPaused()) {
			    receiver.episode.setCacheState(CacheState.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                CacheState state = receiver.episode.cacheService.getStateOf(receiver.episode.getAudioUrl());
                receiver.episode.setCacheState(state);
            }
        } else if (receiver.episode.cacheService != null) {
            CacheState state = receiver.episode.cacheService.getStateOf(receiver.episode.getAudioUrl());
            receiver.episode.setCacheState(state);
        }
		// Controls refresh even when neither service is bound.
		receiver.episode.refreshControls();
	}
	
	final Podcast7208_Episode.AudioCacheServiceReceiver receiver;
}
