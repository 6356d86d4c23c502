package com.mivorio.dev31753.app106535;

/**
 * Re-posts progressUpdater after 1000 ms only while the service reports playing, so the updates
 * stop on pause or stop.
 */
final class RefreshRunnable implements Runnable {
	RefreshRunnable (Podcast7208 p) {
		podcast = p;
	}

	@Override
	public void run() {
		if (podcast.audioService != null) {
			if (podcast.progressBar != null) {
				int position = podcast.audioService.getPosition();
				// A position of -1 shows as 0:00 elapsed.
				if (position != -1) {
					podcast.progressBar.setProgress(position);
					podcast.setElapsedText(Podcast7208.formatTime(position));
				} else {
					podcast.progressBar.setProgress(position);
					podcast.setElapsedText("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.progressBar.postDelayed(podcast.progressUpdater, 1000);
				}
			} else {
				podcast.isModalDialogShowing();
			}
		}
	}
	
	final Podcast7208 podcast;
}
