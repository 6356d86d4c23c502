/*
 * Applies user drags on the seek bar of a Podcast7207_Episode. It seeks the service when the shown
 * track is the one playing, updates the time label and stores the position as the cache count for
 * the current URL.
 */
package com.mivorio.dev31753.app106535;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast7207_Episode episode;

    EpisodeSeekListener(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as setProgress from the progress updater, have fromUser false
        // and are ignored.
        if((fromUser) && (this.episode.audioService != null)) {
            boolean isCurrentTrack = false;
            boolean samePlaylist = (this.episode.playlist == null) || (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) ? false : true;
            if(samePlaylist && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex)) {
                isCurrentTrack = true;
            }

            if(isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }

            // The label and the cache count update even when the shown track is not the one
            // playing; only the seek is skipped.
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if(this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setCount(this.episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
