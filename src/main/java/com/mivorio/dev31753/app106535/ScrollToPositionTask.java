/*
 * Scrolls the given ScrollView to the trackInfoScrollY stored on a Podcast7207, with the
 * horizontal offset kept at 0.
 */
package com.mivorio.dev31753.app106535;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Podcast7207 podcast;
    final ScrollView view;

    ScrollToPositionTask(Podcast7207 podcast, ScrollView view) {
        super();
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
