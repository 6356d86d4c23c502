package com.mivorio.dev31753.app106535;

import android.view.View;

/** Each run flips the episode's current-time label between visible and invisible (blinks). */
final class TickerCallback implements Runnable {
	final Podcast7211_Episode episode;
	private boolean hidden;

	TickerCallback(Podcast7211_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
			hidden = !hidden;
		}
	}
}
