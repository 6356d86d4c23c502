package com.mivorio.dev31753.app106535;

/**
 * Toggles the current-time label on each run between View.VISIBLE (0) and View.INVISIBLE (4), which keeps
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
				podcast.currentTimeView.setVisibility(0);
			} else {
				podcast.currentTimeView.setVisibility(4);
			}
			podcast.flagUnused = !podcast.flagUnused;
		}
	}
	
	final Podcast7208 podcast;
}
