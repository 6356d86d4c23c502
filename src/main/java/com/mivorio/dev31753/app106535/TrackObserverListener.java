package com.mivorio.dev31753.app106535;

/**
 * Toggles blinkingView on each run between View.VISIBLE (0) and View.INVISIBLE (4), which keeps
 * its layout space.
 */
final class TrackObserverListener implements Runnable {
	TrackObserverListener (Podcast7208 p) {
		podcast = p;
	}
	
	@Override
	public void run() {
		if (podcast.blinkingView != null) {
			if (podcast.blinkShown) {
				podcast.blinkingView.setVisibility(0);
			} else {
				podcast.blinkingView.setVisibility(4);
			}
			podcast.blinkShown = !podcast.blinkShown;
		}
	}
	
	final Podcast7208 podcast;
}
