/*
 * Refreshes the episode's seek bar and time label while the player is playing or paused, but only
 * when it is on this episode's playlist and track. A position of zero or less shows 0:00. While
 * the player is playing, episode.progressRunnable is posted again one second later; while it is
 * paused, nothing is rescheduled.
 */
package com.mivorio.dev31753.app106535;

final class ProgressUpdateTask implements Runnable
{
    final Podcast7212_Episode episode;

    ProgressUpdateTask(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    public final void run()
    {
        AudioService audioService = this.episode.audioService;

        if(this.episode.seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
        {
            boolean displayPlaybackStatus = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex;

            if(displayPlaybackStatus)
            {
                int progress = this.episode.audioService.getCurrentPosition();

                if(progress > 0)
                {
                    this.episode.seekBar.setProgress(progress);

                    this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
                }
                else
                {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }

            if(audioService.isPlaying())
            {
                this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000L);
            }
        }

        return;
    }
}
