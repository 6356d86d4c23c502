package com.mivorio.dev31753.app106535;

/**
 * Moves the seek bar and time label with the service's position while it plays this episode,
 * and re-posts itself every second while playing.
 */
final class ProgressUpdateRunnable2 implements Runnable {
	final Podcast7211_Episode episode;

	ProgressUpdateRunnable2(Podcast7211_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		AudioService service = episode.audioService;
		if ((episode.seekBar != null) && (service != null) && (service.isPlaying() || service.isPaused())) {
			if ((episode.playlist != null) && episode.playlist.getId().equals(service.getPlaylistId())
					&& (service.getCurrentTrackIndex() == episode.trackIndex)) {
				int position = service.getCurrentPosition();
				episode.seekBar.setProgress(Math.max(position, 0));
				episode.setCurrentTime((position > 0) ? TimeFormatter.formatMillis(position) : "0:00");
			}
			if (service.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}
