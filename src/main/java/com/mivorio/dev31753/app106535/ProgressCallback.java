/*
 * Each run flips the current time view between visible and invisible, so posting it repeatedly
 * makes the time blink; nothing happens when the view is null.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class ProgressCallback implements Runnable {
	final Podcast7210 podcast;

	ProgressCallback(Podcast7210 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.pulseHidden) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.pulseHidden = !podcast.pulseHidden;
		}
	}
}
