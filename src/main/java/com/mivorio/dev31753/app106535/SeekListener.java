/*
 * Handles user drags on the episode's seek bar. It seeks the player only when this episode is the
 * service's current track. The time text and the cached count follow the drag either way.
 */
package com.mivorio.dev31753.app106535;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	SeekListener (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set by code arrives with fromUser false and is ignored, so progress updates
		// don't turn into seeks.
		if (fromUser && episode.audioService != null) {
			boolean isCurrentItem = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			isCurrentItem = isCurrentItem && episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
			if (isCurrentItem) {
				episode.audioService.seekTo(progress);
			}
		    episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			// The position is stored against the current URL even when another track is playing.
			if (episode.audioCacheService != null) {
				episode.audioCacheService.setCount(episode.getCurrentUrl(), progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		return;
	}
	
	final Podcast7208_Episode episode;
}
