/*
 * Updates the episode's seek bar and time label from the player and reposts itself every second
 * while the player is playing, forming a polling loop.
 */
package com.mivorio.dev31753.app106535;

final class EpisodeProgressUpdater2 implements Runnable {
	final Podcast7209_Episode episode;

	EpisodeProgressUpdater2(Podcast7209_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void run() {
		// Returns without reposting when there is no seek bar or service, or the player is neither
		// playing nor paused, which ends the loop.
		if (episode.seekBar == null || episode.audioService == null || !(episode.audioService.isPlaying()  ||  episode.audioService.isPaused())) {
			return;
		}
		boolean inPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
		boolean activeTrack = inPlaylist && episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
		if (activeTrack) {
			int pos = episode.audioService.getCurrentPosition();
			// A position of zero or below shows as 0 and "0:00".
			if (pos > 0) {
				episode.seekBar.setProgress(pos);
				episode.setCurrentTimeText(TimeFormatter.formatMillis(pos));
			} else {
				episode.seekBar.setProgress(0);
				episode.setCurrentTimeText("0:00");
			}
		}
		// While paused the UI is updated once and the loop stops; play must post it again.
		if (episode.audioService.isPlaying()) {
			episode.seekBar.postDelayed(episode.positionUpdater, 1000);
		}
	}
}
