/*
 * Copies the player's position into the podcast's seek bar and time label, showing 0:00 when the
 * position is -1. While the player is playing, it posts podcast.progressTask to run again one
 * second later. Nothing happens without a bound playback service and a seek bar.
 */
package com.mivorio.dev31753.app106535;

final class PlaybackProgressTask implements Runnable
{
    final Podcast7212 podcast;

    PlaybackProgressTask(Podcast7212 podcast)
    {
        this.podcast = podcast;
    }

    public final void run()
    {
        if(this.podcast.audioService != null)
        {
            if(this.podcast.seekBar != null)
            {
                int position = podcast.audioService.getCurrentPosition();

                if(position != -1)
                {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else
                {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }

                if(this.podcast.audioService.isPlaying())
                {
                    this.podcast.seekBar.postDelayed(this.podcast.progressTask, 1000L);
                }
            }
        }

        return;
    }
}
