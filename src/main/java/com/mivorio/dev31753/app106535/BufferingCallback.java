package com.mivorio.dev31753.app106535;

/**
 * Toggles the current-time label on each run between View.VISIBLE (0) and View.INVISIBLE (4).
 */
final class BufferingCallback implements Runnable {
	BufferingCallback (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void run() {
		if (episode.currentTimeView != null) {
			if (episode.blinkShown) {
				episode.currentTimeView.setVisibility(0);
			} else {
				episode.currentTimeView.setVisibility(4);
			}
			episode.blinkShown = !episode.blinkShown;
		}
	}
	
	final Podcast7208_Episode episode;
}
