/*
 * Pauses playback of a Podcast7207_Episode on every click.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final Podcast7207_Episode episode;

    private ControlClickListener(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor just forwards to the private one.
     */
    ControlClickListener(Podcast7207_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
