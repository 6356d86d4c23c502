/*
 * Scrolls the track info scroll view to the saved vertical offset trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.mivorio.dev31753.app106535;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	private final ScrollView scrollView;
	private final Podcast7210 podcast;

	ScrollRunnable(Podcast7210 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
