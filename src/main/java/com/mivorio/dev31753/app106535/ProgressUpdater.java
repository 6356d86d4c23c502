/*
 * Copies the playback position of the bound service into the seek bar and time label of a
 * Podcast7207, reposting itself once a second while playing.
 */
package com.mivorio.dev31753.app106535;

final class ProgressUpdater implements Runnable {
    final Podcast7207 podcast;

    ProgressUpdater(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if(this.podcast.audioService != null) {
            if(this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if(position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText("0:00");
                }

                // Reposting stops as soon as the service is not playing.
                if(this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressRunnable, 1000);
                }
            }
        }
    }
}
