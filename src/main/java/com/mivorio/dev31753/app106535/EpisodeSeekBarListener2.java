/*
 * Turns user drags of the episode seek bar into seeks on the player and into a stored progress
 * value in the cache.
 */
package com.mivorio.dev31753.app106535;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast7209_Episode episode;
	
	EpisodeSeekBarListener2(Podcast7209_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores programmatic progress changes, such as those from the progress updater, so they
		// never turn into seeks.
		if (!fromUser || episode.audioService == null) return;
		boolean inPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
		boolean activeTrack = inPlaylist && episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
		// Seeks only when the player is on this exact track; otherwise the position is still shown
		// and stored.
		if (activeTrack) {
			episode.audioService.seekTo(progress);
		}
		episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
		if (episode.cacheService != null) {
			// Keyed by the current URL, so syncProgressFromCache can later restore this position.
			episode.cacheService.setCount(episode.getCurrentUrl(), progress);
		}
	}
}
