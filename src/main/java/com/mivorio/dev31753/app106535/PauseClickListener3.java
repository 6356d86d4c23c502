/*
 * Pauses playback on the episode screen when the view is clicked; the byte argument is ignored and
 * only selects a constructor.
 */
package com.mivorio.dev31753.app106535;

import android.view.View;

final class PauseClickListener3 implements View.OnClickListener {
	private final Podcast7210_Episode episode;

	PauseClickListener3(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	PauseClickListener3(Podcast7210_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
