/*
 * Updates Podcast7210's seek bar and time from the audio service and reposts pendingRunnable every
 * second while it plays; nothing happens without the service or the seek bar.
 */
package com.mivorio.dev31753.app106535;

final class RefreshRunnable2 implements Runnable {
	final Podcast7210 podcast;

	RefreshRunnable2(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService == null) {
			return;
		}
		if (podcast.progressSeekBar != null) {
			int currentPosition = podcast.audioService.getCurrentPosition();
			// A position of -1 is still passed to the bar as it is, while the text shows 0:00.
			if (currentPosition != -1) {
				podcast.progressSeekBar.setProgress(currentPosition);
				podcast.currentTimeView.setText(TimeFormatter.formatMillis(currentPosition));
			} else {
				podcast.progressSeekBar.setProgress(currentPosition);
				podcast.currentTimeView.setText("0:00");
			}
			if (podcast.audioService.isPlaying()) {
				podcast.progressSeekBar.postDelayed(podcast.pendingRunnable, 1000);
			}
		}
	}
}
