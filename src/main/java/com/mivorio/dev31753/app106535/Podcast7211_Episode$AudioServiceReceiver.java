/*
 * Keeps the episode screen in step with audio-service broadcasts. A state change is applied only
 * when the player type is 2 and the playlist's current index and item both match the track on
 * screen. Any other state change resets the play/pause button, progress and blinking. Position
 * broadcasts move the seek bar and store the position in the cache service. Track changes reload
 * the screen on the new index, and errors set the ERROR status while the audio service is bound.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7211_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7211_Episode episode;

    public Podcast7211_Episode$AudioServiceReceiver(Podcast7211_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");

            int type = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
            // The broadcast item is checked with isSameItem in addition to the index, so a
            // different item at the same index does not drive this screen.
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev31753.app106535.extra.CURRENT_ITEM");

            // Update the activity only if it is playing this audio
    		if ((type == 2) && (this.episode.playlist != null && currentItem != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && currentItem.isSameItem(this.episode.playlist.getCurrentItem()))) {
                // valueOf throws if the STATE extra is missing or does not name a PlaybackState
                // constant.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                episode.setPlayPauseVisible(playbackState == PlaybackState.Playing);
                
                if (playbackState == PlaybackState.Playing) {
                    episode.updateProgress();
                    episode.stopBlinking();
                    // resolveStatus prefers the cache's own state for the URL, such as DOWNLOADED,
                    // and uses PLAYING only when the cache reports NONE or is unbound.
                    episode.updateStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
                } else if (playbackState == PlaybackState.Paused) {
                	// Paused is the only state that starts the blinking ticker on the elapsed
                	// time; Playing, Stopped and Preparing all stop it.
                	episode.startBlinking();
                	episode.updateStatus(CacheState.PAUSED);
                } else if (playbackState == PlaybackState.Stopped){
                    episode.resetProgress();
                    episode.stopBlinking();
                    episode.updateStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
                } else if (playbackState == PlaybackState.Preparing) {
                	 episode.stopBlinking();
                	 if (this.episode.playlist != null) {
                		 AudioItem currentItem2 = this.episode.playlist.getItem(this.episode.trackIndex);
                		 if (currentItem2 != null && currentItem2.isRemote()) {
                     		// With no cache service bound every remote item counts as unpinned, so
                     		// buffering is shown.
                     		if (this.episode.cacheService == null || !this.episode.cacheService.isPinned(currentItem2.getUri())) {
                     			this.episode.setStatusText(this.episode.getString(R.string.buffering));
                     		}
                		 }
                	 }
                }
    			
                // Update menu item
                if (playbackState == PlaybackState.Playing) {
                    episode.updateGotoTrackItem();
                }
            } else {
                // Audio of another player type, track or item leaves this screen looking idle:
                // zero progress, play button shown, no blinking.
                episode.resetProgress();    
                episode.setPlayPauseVisible(false);    
                episode.stopBlinking();    
            }
        } else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
        	String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
        	// isCurrentFile returns false for a null or empty name, so a broadcast without FILE is
        	// ignored.
        	if (this.episode.isCurrentFile(uri)) {
	            int seekPosition = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
	            if (episode.getSeekBar() != null) {
	            	// Positions are in milliseconds, the same unit as the seek bar max that
	            	// loadTrack sets from duration * 1000.
	            	episode.seekBar.setProgress(seekPosition);
	                episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
	            }
	        
		        if (this.episode.cacheService != null) {
		        	// Stored per URI so updateCacheProgress can restore the seek bar the next time
		        	// this track is loaded.
		        	this.episode.cacheService.setCount(uri, seekPosition);
		        }
        	}

        } else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	
        } else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
            // Track has changed. If different update it
            
            int trackIndex = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", -1);
            
            // The index defaults to -1 when the extra is absent; any value that differs from the
            // shown track is passed to loadTrack, which does nothing if the playlist has no item
            // there.
            if (trackIndex != episode.trackIndex) {
                episode.loadTrack(trackIndex);
            }
        } else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
            
            // The ERROR status is set only while the audio service is bound.
            if (this.episode.audioService != null) {
                this.episode.updateStatus(CacheState.ERROR);                
            }
        }
    }
}
