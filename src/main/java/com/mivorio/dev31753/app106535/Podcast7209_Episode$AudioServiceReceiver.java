/*
 * Turns audio-service broadcasts into updates of the episode screen: play and pause buttons,
 * blinking time, seek bar and status text. State changes are applied only when the service reports
 * player type 2 and its current item is the item at this screen's track index. Any other state
 * change resets the screen to an idle play button. Position updates also store the position as the
 * cache count for the file, which a later loadTrack reads back to place the seek bar.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7209_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity updated by every branch; the activity unregisters this receiver in onStop.
	 */
	final Podcast7209_Episode episode;

	public Podcast7209_Episode$AudioServiceReceiver(Podcast7209_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
			// Defaults to 0 when absent, which fails the player type 2 test below and takes the
			// reset branch.
			int playerType = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
			AudioItem audio = intent.getParcelableExtra("com.mivorio.dev31753.app106535.extra.CURRENT_ITEM");

			// Only care about changes that correspond to the item being shown on this activity.
			if (playerType == 2 && episode.playlist != null && audio != null
					&& episode.playlist.getCurrentIndex() == episode.trackIndex
					&& audio.isSameItem(episode.playlist.getCurrentItem())) {
				// PlaybackState.valueOf needs STATE to name a constant exactly; a null STATE makes
				// it throw NullPointerException.
				Podcast7209_Episode.applyPlaybackState(episode, PlaybackState.valueOf(state));
				// Only Playing re-checks whether the go-to-current menu item should be shown.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
	    			episode.updateMenuVisibility();
				}
			} else {
				// An event for another item or player type shows this screen as idle: progress at
				// 0:00, play button visible, no blinking.
				episode.resetProgress();
				Podcast7209_Episode.showPlayButton(episode);
				episode.stopBlinking();
			}
		} else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
			// isCurrentFile rejects null or empty names, so a broadcast without FILE changes
			// nothing.
			if (episode.isCurrentFile(filename)) {
	        	int position = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
	        	// getSeekBar fills the seekBar field on first use, which is why the field can be
	        	// used directly inside the check.
	        	if (episode.getSeekBar() != null) {
	        		episode.seekBar.setProgress(position);
	        		episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
	        	}
    			if (episode.cacheService != null) {
    				// Stored as the cache count for this URL, in the same milliseconds the seek
    				// bar uses.
    				episode.cacheService.setCount(filename, position);
    			}
			}
		} else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", -1);
			// A missing extra gives -1. Any index different from the shown one reloads the whole
			// track view through loadTrack; the same index does nothing.
			if (trackIndex != episode.trackIndex) {
				Podcast7209_Episode.showTrack(episode, trackIndex);
			}
		} else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
			// The error is shown only while an audio service is bound.
			if (episode.audioService != null) {
				Podcast7209_Episode.showState(episode, CacheState.ERROR);
			}
		}
    }
}
