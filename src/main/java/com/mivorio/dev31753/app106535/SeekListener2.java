/*
 * Handles user drags on the episode seek bar: it seeks the service only when this episode's track
 * is playing there, always updates the time text, and saves the position in the cache service for
 * the current file.
 */
package com.mivorio.dev31753.app106535;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
	private final Podcast7210_Episode episode;

	SeekListener2(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set in code, as ProgressUpdater2 does, arrives with fromUser false and is
		// ignored here.
		if ((fromUser) && (episode.audioService != null)) {
			boolean isCurrent = (episode.playlist != null)
					&& (episode.playlist
							.isSamePlaylist(episode.audioService.getPlaylist()))
					&& (episode.audioService.getCurrentTrackIndex() == episode.trackIndex);
			if (isCurrent) {
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setCount(episode.getCurrentFile(), progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
