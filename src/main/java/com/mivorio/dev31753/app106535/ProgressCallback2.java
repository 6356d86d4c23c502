package com.mivorio.dev31753.app106535;

import android.view.View;

final class ProgressCallback2 implements Runnable {
	final Podcast7211 podcast;

	ProgressCallback2(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		// Each run flips the pulse view between visible and invisible, so posting it repeatedly
		// makes the view blink.
		if (podcast.pulseView != null) {
			if (podcast.pulseHidden) {
				podcast.pulseView.setVisibility(View.VISIBLE);
			} else {
				podcast.pulseView.setVisibility(View.INVISIBLE);
			}
			podcast.pulseHidden = !podcast.pulseHidden;
		}
	}
}
