package com.mivorio.dev31753.app106535;

import android.view.View;

/** The episode's pause button: each click pauses playback. */
final class PauseClickListener implements View.OnClickListener {
	final Podcast7211_Episode episode;

	PauseClickListener(Podcast7211_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}
}
