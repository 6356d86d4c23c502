/*
 * Makes the current time label of a Podcast7207 blink: each run shows or hides currentTimeView
 * according to pendingPlaylistLoad and then flips that flag.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class BlinkTask implements Runnable {
    final Podcast7207 podcast;

    BlinkTask(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if(this.podcast.currentTimeView != null) {
            if(this.podcast.pendingPlaylistLoad) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag is flipped, so a run that shows the label sets up the next run to hide it;
            // with no view, the flag stays as it is.
            boolean next = this.podcast.pendingPlaylistLoad ? false : true;
            this.podcast.pendingPlaylistLoad = next;
        }
    }
}
