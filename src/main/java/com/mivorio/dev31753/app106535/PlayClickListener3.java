package com.mivorio.dev31753.app106535;

import android.view.View;

/**
 * Plays the shown track in the screen's play mode on click and logs a Play event; the byte argument
 * is not used.
 */
final class PlayClickListener3 implements View.OnClickListener {
	private final Podcast7210_Episode episode;
	private Podcast7211_Episode episode7211;

	PlayClickListener3(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	PlayClickListener3(Podcast7211_Episode episode) {
		this((Podcast7210_Episode) null);
		this.episode7211 = episode;
	}

	PlayClickListener3(Podcast7210_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		if (episode7211 != null) {
			episode7211.startPlayback(episode7211.playbackMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7211");
			return;
		}
		episode.playTrack(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7210");
	}
}
