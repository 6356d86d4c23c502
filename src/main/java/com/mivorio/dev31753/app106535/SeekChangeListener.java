package com.mivorio.dev31753.app106535;

import android.widget.SeekBar;

/**
 * A drag on the episode's seek bar seeks the service when it plays this episode, and always
 * shows and stores the new position.
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast7211_Episode episode;

	SeekChangeListener(Podcast7211_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (episode.audioService != null)) {
			if ((episode.playlist != null)
					&& episode.playlist.getId().equals(episode.audioService.getPlaylistId())
					&& (episode.audioService.getCurrentTrackIndex() == episode.trackIndex)) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setCount(episode.getCurrentUrl(), progress);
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
