/*
 * Plays the current track of a Podcast7207_Episode using its playerType, then logs a Play event
 * through Analytics.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast7207_Episode episode;

    private PlayClickListener(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only gives access to the private constructor.
     */
    PlayClickListener(Podcast7207_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.playCurrentTrack(this.episode.playerType);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast7207");
    }
}
