/*
 * Handles user drags on the episode's seek bar, where progress is a position in milliseconds. It
 * always updates the time label and the cache service's saved count for the current file. It seeks
 * the player only when the player is on this episode's playlist and track. Nothing happens for
 * changes not made by the user or when no playback service is bound, and touch start and stop do
 * nothing.
 */
package com.mivorio.dev31753.app106535;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
    final Podcast7212_Episode episode;

    EpisodeSeekBarListener3(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser)
        {
            AudioService audioService = this.episode.audioService;

            if(audioService != null)
            {
                boolean seekAllowed = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentTrackIndex() == episode.trackIndex;

                if(seekAllowed)
                    audioService.seekTo(progress);

                this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));

                AudioCacheService cacheService = this.episode.audioCache;
                if(cacheService != null)
                {
                    String cacheFile = this.episode.getCurrentFileUri();
                    cacheService.setCount(cacheFile, progress);
                }
            }
        }

        return;
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        return;
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        return;
    }
}
