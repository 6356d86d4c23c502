package com.mivorio.dev31753.app106535;

import android.view.View;

/**
 * Plays trackToPlay on click and logs a Play event; the byte argument is not used.
 */
final class PlayClickListener3 implements View.OnClickListener {
	private final Podcast7210_Episode episode;

	PlayClickListener3(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	PlayClickListener3(Podcast7210_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.playTrack(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7210");
	}
}
