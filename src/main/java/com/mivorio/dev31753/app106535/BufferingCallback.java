package com.mivorio.dev31753.app106535;

import android.view.View;

/**
 * Toggles the current-time label on each run between View.VISIBLE and View.INVISIBLE.
 */
final class BufferingCallback implements Runnable {
	BufferingCallback (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void run() {
		if (episode.currentTimeView != null) {
			if (episode.blinkShown) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}
			episode.blinkShown = !episode.blinkShown;
		}
	}
	
	final Podcast7208_Episode episode;
}
