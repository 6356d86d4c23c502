package com.mivorio.dev31753.app106535;

/**
 * Shows the playing position on the seek bar and time label, and re-posts itself every second
 * while the service plays.
 */
final class RefreshRunnable implements Runnable {
	final Podcast7211 podcast;

	RefreshRunnable(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		if ((podcast.audioService != null) && (podcast.seekBar != null)) {
			int position = podcast.audioService.getCurrentPosition();
			podcast.seekBar.setProgress(position);
			podcast.setTimeText((position != -1) ? TimeFormatter.formatMillis(position) : "0:00");
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
			}
		}
	}
}
