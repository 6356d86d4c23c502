package com.mivorio.dev31753.app106535;

import android.view.View;

/** Blinks the list's elapsed-time view: each run flips it between visible and invisible. */
final class ElapsedTimeTask implements Runnable {
    final Podcast7212 podcast;

    ElapsedTimeTask(Podcast7212 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setVisibility(podcast.pendingFlag ? View.VISIBLE : View.INVISIBLE);
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }
}
