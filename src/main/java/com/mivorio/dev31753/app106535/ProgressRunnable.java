package com.mivorio.dev31753.app106535;

/**
 * Updates progress only when this episode is the service's current track. progressRunnable is
 * re-posted after 1000 ms only while playing, so a paused state updates once.
 */
final class ProgressRunnable implements Runnable {
	ProgressRunnable (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				boolean isCurrentItem = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
				isCurrentItem = isCurrentItem && episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
				if (isCurrentItem) {
					int position = episode.audioService.getCurrentPosition();
				    // Any position of 0 or below, including -1, shows as 0 and 0:00.
				    if (position > 0) {
				        episode.seekBar.setProgress(position);
				        episode.setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
				    }
                }
				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressRunnable, 1000);
				}
			}
		}
	}
	
	final Podcast7208_Episode episode;
}
