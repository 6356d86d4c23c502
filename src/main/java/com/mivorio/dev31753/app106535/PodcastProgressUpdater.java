/*
 * Updates the podcast seek bar and time label from the player, reposting itself every second while
 * playing.
 */
package com.mivorio.dev31753.app106535;

final class PodcastProgressUpdater implements Runnable {
	final Podcast7209 podcast;

	PodcastProgressUpdater(Podcast7209 activity) {
		this.podcast = activity;
	}
	
	@Override
	public void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int pos = podcast.audioService.getCurrentPosition();
				// A position of -1 is passed to the seek bar as is, with the label showing "0:00".
				if (pos != -1) {
					podcast.seekBar.setProgress(pos);
					podcast.showCurrentTime(TimeFormatter.formatMillis(pos));
				} else {
					podcast.seekBar.setProgress(pos);
					podcast.showCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
				}
			}
		}
	}
}
