/*
 * When run, scrolls the given view to the podcast's stored trackInfoScrollY offset, with x fixed
 * at 0.
 */
package com.mivorio.dev31753.app106535;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable
{
    final Podcast7212 podcast;
    final ScrollView scrollView;

    ScrollToPositionTask2(Podcast7212 podcast, ScrollView scrollView)
    {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
        return;
    }
}
