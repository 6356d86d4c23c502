/*
 * Each run shows or hides the episode's current-time label, using the episode's audioBound flag as
 * the phase and flipping it, so posting this repeatedly makes the label blink.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class EpisodeBlinkTask2 implements Runnable {
	final Podcast7209_Episode episode;
	
	EpisodeBlinkTask2(Podcast7209_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void run() {
		if (episode.currentTimeText == null) return;
		if (episode.audioBound) {
			episode.currentTimeText.setVisibility(View.VISIBLE);
		} else {
			episode.currentTimeText.setVisibility(View.INVISIBLE);
		}
		episode.audioBound = !episode.audioBound;
	}
}
