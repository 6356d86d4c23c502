package com.mivorio.dev31753.app106535;

import android.view.View;

final class PulseTask implements Runnable {
	final Podcast7210_Episode episode;

	PulseTask(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		// Each run flips the pulse view between visible and invisible, so posting it repeatedly
		// makes the view blink.
		if (episode.currentTimeText != null) {
			if (episode.pulseHidden) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.pulseHidden = !episode.pulseHidden;
		}
	}
}
