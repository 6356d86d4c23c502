/*
 * Refreshes the episode screen reached through receiver.activity. The player's playing or paused
 * state takes priority. Otherwise the cache service's state for the current URL is shown, and the
 * menu is refreshed in every case.
 */
package com.mivorio.dev31753.app106535;

final class DeletedMessageRunnable implements Runnable {
	
	DeletedMessageRunnable (Podcast7208_Episode$AudioCacheServiceReceiver c) {
		receiver = c;
	}
	
	@Override
	public void run() {
        if (receiver.activity.audioService != null) {
		    if (receiver.activity.audioService.isPlaying()) {
			    receiver.activity.showState(CacheState.PLAYING);
		    } else if (receiver.activity.audioService.isPaused()) {
			    receiver.activity.showState(CacheState.PAUSED);
            } else if (receiver.activity.audioCacheService != null) {
                CacheState state = receiver.activity.audioCacheService.getStateOf(receiver.activity.getCurrentUrl());
                receiver.activity.showState(state);
            }
        } else if (receiver.activity.audioCacheService != null) {
            CacheState state = receiver.activity.audioCacheService.getStateOf(receiver.activity.getCurrentUrl());
            receiver.activity.showState(state);
        }
		receiver.activity.updateMenuItems();
	}
	
	final Podcast7208_Episode$AudioCacheServiceReceiver receiver;
}
