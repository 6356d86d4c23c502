package com.mivorio.dev31753.app106535;

/**
 * Sets the episode's status after a cache broadcast. Live playing or paused state overrides the
 * stored cache state, whichever track is playing.
 */
final class CacheReceiverRunnable implements Runnable {
    final Podcast7207_Episode.AudioCacheServiceReceiver receiver;

    CacheReceiverRunnable(Podcast7207_Episode.AudioCacheServiceReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                Podcast7207_Episode.updateStatus(this.receiver.episode, CacheState.PLAYING);
            }
            else if(this.receiver.episode.audioService.isPaused()) {
                Podcast7207_Episode.updateStatus(this.receiver.episode, CacheState.PAUSED);
            }
            else if(this.receiver.episode.cacheService != null) {
                // When idle, or with no audio service, the cache's state for the current URL is
                // shown.
                Podcast7207_Episode.updateStatus(this.receiver.episode, this.receiver.episode.cacheService.getStateOf(this.receiver.episode.getCurrentUrl()));
            }
        }
        else if(this.receiver.episode.cacheService != null) {
            Podcast7207_Episode.updateStatus(this.receiver.episode, this.receiver.episode.cacheService.getStateOf(this.receiver.episode.getCurrentUrl()));
        }

        // Menu items refresh on every run.
        this.receiver.episode.updateCacheMenuItems();
    }
}
