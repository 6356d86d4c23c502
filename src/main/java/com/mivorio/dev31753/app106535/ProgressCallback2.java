/*
 * Each run inverts the visibility of Podcast7211's time view and records the new state in
 * pulseHidden, which makes the time blink.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class ProgressCallback2 implements Runnable {
	final Podcast7211 podcast;

	ProgressCallback2(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeView != null) {
			if (podcast.pulseHidden) {
				podcast.timeView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeView.setVisibility(View.INVISIBLE);
			}
			podcast.pulseHidden = !podcast.pulseHidden;
		}
	}
}
