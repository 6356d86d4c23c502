/*
 * Blinks the episode screen's current-time view: each run shows or hides it by showBlinkView, then
 * flips that flag so the next run does the opposite.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class EpisodeBlinkTask implements Runnable {
    final Podcast7207_Episode episode;

    EpisodeBlinkTask(Podcast7207_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Without the view the flag stays as it is.
        if(this.episode.timeCurrent != null) {
            if(this.episode.showBlinkView) {
                this.episode.timeCurrent.setVisibility(View.VISIBLE);
            }
            else {
                this.episode.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // Flipping after the change means a run with the flag true shows the view and the next
            // hides it.
            boolean next = this.episode.showBlinkView ? false : true;
            this.episode.showBlinkView = next;
        }
    }
}
