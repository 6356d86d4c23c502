/*
 * Updates the episode's seek bar and time text from the audio service, reposting itself every
 * second while the service plays and updating once without a repost while it is paused.
 */
package com.mivorio.dev31753.app106535;

final class ProgressUpdater2 implements Runnable {
	final Podcast7210_Episode episode;

	ProgressUpdater2(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if ((episode.seekBar != null) && (episode.audioService != null)
				&& ((episode.audioService.isPlaying())
						|| (episode.audioService.isPaused()))) {
			boolean isCurrent = (episode.playlist != null)
					&& (episode.playlist
							.isSamePlaylist(episode.audioService.getPlaylist()))
					&& (episode.audioService.getCurrentTrackIndex() == episode.trackIndex);
			// The bar moves only when the service plays this episode's track from the same
			// playlist, and a position of 0 or below shows 0:00.
			if (isCurrent) {
				int currentPosition = episode.audioService.getCurrentPosition();
				if (currentPosition > 0) {
					episode.seekBar.setProgress(currentPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}

			}

			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}
