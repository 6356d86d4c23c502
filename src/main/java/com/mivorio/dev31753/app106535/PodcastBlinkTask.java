/*
 * Each run shows or hides the podcast screen's current-time label, using the loadingTrack flag as
 * the phase and flipping it, so repeated posting makes the label blink.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class PodcastBlinkTask implements Runnable {
	final Podcast7209 podcast;
	
	PodcastBlinkTask(Podcast7209 activity) {
		this.podcast = activity;
	}
	
	@Override
	public void run() {
		if (podcast.currentTimeText == null) return;
		if (podcast.loadingTrack) {
			podcast.currentTimeText.setVisibility(View.VISIBLE);
		} else {
			podcast.currentTimeText.setVisibility(View.INVISIBLE);
		}
		podcast.loadingTrack = !podcast.loadingTrack;
	}
}
