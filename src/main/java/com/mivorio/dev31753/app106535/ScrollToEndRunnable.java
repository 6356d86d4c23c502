package com.mivorio.dev31753.app106535;

import android.widget.ScrollView;

/** Scrolls the track info dialog back to its saved offset. */
final class ScrollToEndRunnable implements Runnable {
	final Podcast7211 podcast;
	final ScrollView scrollView;

	ScrollToEndRunnable(Podcast7211 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
