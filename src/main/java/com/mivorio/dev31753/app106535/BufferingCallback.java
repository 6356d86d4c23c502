package com.mivorio.dev31753.app106535;

/**
 * Toggles blinkingView on each run between View.VISIBLE (0) and View.INVISIBLE (4).
 */
final class BufferingCallback implements Runnable {
	BufferingCallback (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void run() {
		if (episode.blinkingView != null) {
			if (episode.blinkShown) {
				episode.blinkingView.setVisibility(0);
			} else {
				episode.blinkingView.setVisibility(4);
			}
			episode.blinkShown = !episode.blinkShown;
		}
	}
	
	final Podcast7208_Episode episode;
}
