package com.mivorio.dev31753.app106535;

import android.widget.ScrollView;

/**
 * Scrolls the view to the saved vertical offset trackInfoScrollY, with x fixed at 0.
 */
final class ScrollToPositionRunnable implements Runnable {
	ScrollToPositionRunnable (Podcast7208 p, ScrollView v) {
		podcast = p;
		scrollView = v;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
	
	final Podcast7208 podcast;
	final ScrollView scrollView;
}
