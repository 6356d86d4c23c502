/*
 * Refreshes the status of a Podcast7207_Episode from its bound services, then refreshes its cache
 * menu items. Live playback state takes priority: playing, then paused, then whatever
 * audioCacheService reports for the episode's current URL.
 */
package com.mivorio.dev31753.app106535;

final class CacheReceiverRunnable implements Runnable {
    final Podcast7207_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverRunnable(Podcast7207_Episode$AudioCacheServiceReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatus(CacheState.PLAYING);
            }
            else if(this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatus(CacheState.PAUSED);
            }
            else if(this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.updateStatus(this.receiver.episode.audioCacheService.getStateOf(this.receiver.episode.getCurrentUrl()));
            }
        }
        else if(this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.updateStatus(this.receiver.episode.audioCacheService.getStateOf(this.receiver.episode.getCurrentUrl()));
        }

        // This runs even when neither service is bound.
        this.receiver.episode.updateCacheMenuItems();
    }
}
