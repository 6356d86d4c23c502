/*
 * Keeps the seek bar and time label of a Podcast7207_Episode in step with the playback service,
 * reposting itself while playing.
 */
package com.mivorio.dev31753.app106535;

final class EpisodeProgressUpdater implements Runnable {
    final Podcast7207_Episode episode;

    EpisodeProgressUpdater(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public final void run() {
        // This needs a seek bar and a bound service that is playing or paused; otherwise nothing
        // is updated and no repost happens, so the chain of posts stops.
        if(((this.episode.seekBar != null) && (this.episode.audioService != null)) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {
            boolean isCurrentTrack = false;
            boolean samePlaylist = (this.episode.playlist == null) || (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) ? false : true;
            if(samePlaylist && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex)) {
                isCurrentTrack = true;
            }

            // When the service is on another track the bar is left alone, but the loop still
            // continues while the service is playing.
            if(isCurrentTrack) {
                int position = this.episode.audioService.getCurrentPosition();
                // A position of zero or less shows as progress 0 with the label 0:00.
                if(position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }

            if(this.episode.audioService.isPlaying()) {
                // Reposts every 1000 ms only while playing, so a pause ends the loop after one
                // last update.
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
            }
        }
    }
}
