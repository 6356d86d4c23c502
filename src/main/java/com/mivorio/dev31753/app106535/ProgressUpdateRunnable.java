package com.mivorio.dev31753.app106535;

/**
 * Re-posts refreshRunnable after 1000 ms only while the service reports playing, so the updates
 * stop on pause or stop.
 */
final class ProgressUpdateRunnable implements Runnable {
	ProgressUpdateRunnable (Podcast7208 p) {
		podcast = p;
	}

	@Override
	public void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int position = podcast.audioService.getCurrentPosition();
				// A position of -1 shows as 0:00 elapsed.
				if (position != -1) {
					podcast.seekBar.setProgress(position);
					if (podcast.currentTimeView != null) podcast.currentTimeView.setText(TimeFormatter.formatMillis(position));
				} else {
					podcast.seekBar.setProgress(position);
					if (podcast.currentTimeView != null) podcast.currentTimeView.setText("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			}
		}
	}
	
	final Podcast7208 podcast;
}
