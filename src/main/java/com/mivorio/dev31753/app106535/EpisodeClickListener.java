/*
 * Pauses the episode's playback when the attached view is clicked. The byte constructor argument
 * is ignored and only forwards to the private constructor.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener
{
    final Podcast7212_Episode episode;

    private EpisodeClickListener(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    EpisodeClickListener(Podcast7212_Episode episode, byte unused)
    {
        this(episode);
    }

    public final void onClick(View v)
    {
        this.episode.pausePlayback();
        return;
    }
}
