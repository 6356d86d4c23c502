/*
 * Starts the episode's playback in its current playerMode when the view is clicked, then logs an
 * analytics event. The byte constructor argument is ignored.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class PlayClickListener4 implements View.OnClickListener
{
    final Podcast7212_Episode episode;

    private PlayClickListener4(Podcast7212_Episode episode)
    {
        this.episode = episode;
    }

    PlayClickListener4(Podcast7212_Episode episode, byte unused)
    {
        this(episode);
    }

    public final void onClick(View v)
    {
        this.episode.playTrack(this.episode.playerMode);

        Analytics.trackEvent("Podcast Episode", "Play", "Podcast7212");

        return;
    }
}
