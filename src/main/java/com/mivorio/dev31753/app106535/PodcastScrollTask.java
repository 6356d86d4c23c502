/*
 * Scrolls the track info view back to the saved trackInfoScrollY, so it is posted after layout.
 */
package com.mivorio.dev31753.app106535;

import android.widget.ScrollView;

final class PodcastScrollTask implements Runnable {
	final Podcast7209 podcast;
	final ScrollView scrollView;
	
	PodcastScrollTask(Podcast7209 activity, ScrollView scrollView) {
		this.podcast = activity;
		this.scrollView = scrollView;
	}
    @Override
    public void run() {
    	scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
