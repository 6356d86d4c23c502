package com.mivorio.dev31753.app106535;

import android.view.View;

/**
 * Toggles the current-time label on each run between View.VISIBLE and View.INVISIBLE, which keeps
 * its layout space.
 */
final class ToggleVisibilityRunnable implements Runnable {
	ToggleVisibilityRunnable (Podcast7208 p) {
		podcast = p;
	}
	
	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.flagUnused) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.flagUnused = !podcast.flagUnused;
		}
	}
	
	final Podcast7208 podcast;
}
